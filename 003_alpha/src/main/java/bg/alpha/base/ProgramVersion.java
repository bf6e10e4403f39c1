package bg.alpha.base;

/**
 * Each field is one part of the dotted version, printed in this order by the client banner.
 */
public class ProgramVersion {
// Program Version
// The usual format is:
// <major>.<minor>.<release>.<build>
// e.g. 1.34.251.1085

	public final static int iMajor = 1;
	public final static int iMinor = 0;
	public final static int iRelease = 0;
	public final static int iBuild = 218;

}
