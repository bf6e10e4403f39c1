/*
 * Holds the program version as compile-time constants: 1.0.0, build 76.
 */
package bg.alpha.base;

public class ProgramVersion {

	public static final int iMajor = 1;

	public static final int iMinor = 0;
	public static final int iRelease = 0;
	public static final int iBuild = 76;

}
