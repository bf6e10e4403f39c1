package bg.alpha.base;

public class ProgramVersion {
	public static final int iMajor = 1; // program major
	public static final int iMinor = 0; // program minor

	public static final int iRelease = 0; // release
	public static final int iBuild = 229; // build
}
