package bg.alpha.base;

import java.io.File;

//----------------------------------------------------------------------------------------------------------------------
abstract class ZZZStream extends ZZZObject
{
	
	String ZZZStreamClassName = "ZZZStream";
	File[] files;
	
	// -----------------------------------------------------------------------------------------------------------------
	public ZZZStream()
	{
		ZZZStreamInit();
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	@Override protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	private void ZZZStreamInit()
	{
		SetClassName(ZZZStreamClassName);
	}
	
	// -----------------------------------------------------------------------------------------------------------------
	//	Declaration of public platform dependent and independent methods
	// -----------------------------------------------------------------------------------------------------------------
	// public methods (can be called by the user)
	public static final int SEEK_CUR        = 1;
	public static final int SEEK_END        = 2;
	public static final int SEEK_SET        = 0;

	/**
	 * Access flags are bit values combined with |. O_RDONLY is zero, so read-only can only be
	 * detected as neither write bit being set.
	 */
	public static final int O_RDONLY        = 0;     // open for reading only
	public static final int O_WRONLY        = 1;     // open for writing only
	public static final int O_RDWR          = 2;     // open for reading and writing
	public static final int O_APPEND        = 8;     // open for writing at end of file
	public static final int O_CREAT         = 256;     // create the file if it does not exist
	public static final int O_TRUNC         = 512;
	public static final int O_EXCL          = 1024;    // fail if it already exists.
	/**
	 * O_TEXT shares the value 16384 with S_IFDIR and O_BINARY shares 32768 with S_IFREG, so access
	 * flags and mode bits must not be mixed in one argument.
	 */
	public static final int O_TEXT          = 16384;    //carriage return/line feed (CR-LF) combinations
	public static final int O_BINARY        = 32768;    //no carriage return/line feed (CR-LF) translation
	
	/**
	 * Share flags go in the shflag argument of sopen, kept apart from the access flags.
	 */
	public static final int SH_DENYRW       = 16;    // to prevent read or write access to the file
	public static final int SH_DENYWR       = 32;    // to prevent write access to the file
	public static final int SH_DENYRD       = 48;    //to prevent read access to the file
	public static final int SH_DENYNO       = 64;
	
	/**
	 * Mode bits for the mode argument of sopen; S_IFMT masks the file type bits, which are 4096
	 * through 32768.
	 */
	public static final int S_IFMT          = 61440;    //	file type mask
	public static final int S_IFDIR         = 16384;    //	directory
	public static final int S_IFCHR         = 8192;    //	character special
	public static final int S_IFIFO         = 4096;    //	pipe
	public static final int S_IFREG         = 32768;    //	regular
	public static final int S_IREAD         = 256;    //	read permission, owner
	public static final int S_IWRITE        = 128;    //	write permission, owner
	public static final int S_IEXEC         = 64;    //	execute/search permission, owner
	
	/**
	 * Returns an integer handle that every other per-file method takes.
	 */
	public abstract int sopen(String path,int fAccess,int shflag,int mode, String szComment)       throws ZZZException;
	public abstract int close(int handle, String szComment)                                        throws ZZZException;
	public abstract long tell(int handle, String szComment)                                        throws ZZZException;
	public abstract long lseek(int handle, long offset,int fromwhere,String szComment)             throws ZZZException;
	/**
	 * Comment is a format string filled from args.
	 */
	public abstract int write(int handle, byte[] buf, int off,int len, String Comment, Object... args)     throws ZZZException;
	public abstract int read (int handle, byte[] buf, int off,int len, String szComment)           throws ZZZException;
	public abstract int access(String path,int mode, String szComment);
	public abstract int remove(String path,String szComment);
	public abstract boolean eof(int handle, String szComment);
	public abstract int chsize(int handle,long size, String szComment)                             throws ZZZException;
	public abstract long filelength(int handle,String szComment);
}
//----------------------------------------------------------------------------------------------------------------------
