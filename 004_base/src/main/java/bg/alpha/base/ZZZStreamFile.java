/*
 * Provides integer-handle file I/O on top of RandomAccessFile: sopen turns a path and flag bits
 * into a handle that indexes fHandles, and every other method looks the handle up there.
 * File-system errors are printed and returned as -1, 0 or false, except in write, which throws
 * ZZZException. Between StartSaveWrite and StopSaveWrite, write and chsize also append a record of
 * each change to a sidecar file named after the path plus ".sw". When
 * ZZZDefs.__H_TEST_STREAM_FILE__ is set, the constructor opens _test.txt and write puts a text
 * trace before each data block.
 */
package bg.alpha.base;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

//----------------------------------------------------------------------------------------------------------------------
class ZZZStreamFile extends ZZZStream
{
	private String ZZZStreamFileClassName = "ZZZStreamFile";
	
	/**
	 * Handle of _test.txt, opened by the constructor and closed by finalize only when the test
	 * flag is set.
	 */
	int hTest;
	
	/**
	 * Per-handle state: the open file, its path, and the optional save-write sidecar file with the
	 * flag that enables it.
	 */
	class RAF
	{
		RandomAccessFile fH;
		boolean bSaveWrite;
		String path;
		RandomAccessFile fHSW;
		
		
		
		
		RAF(File f, String sMode) throws FileNotFoundException
		{
			fH = new RandomAccessFile(f, sMode);
			bSaveWrite = false;
		}
		
		RandomAccessFile GetFH()
		{
			return fH;
		}
		
		
	}
	
	/**
	 * Indexed by handle; the array grows by one slot for each new handle that sopen does not take
	 * from ilDeletedHandles.
	 */
	RAF[] fHandles;
	/**
	 * Handles available for reuse; sopen takes the last entry first and sets the field to null
	 * when the list empties.
	 */
	int[] ilDeletedHandles;
	//----------------------------------------------------------------------------------------------------------------
	void SetPath(int iHandle, String path)
	{
		fHandles[iHandle].path = path;
	}
	//----------------------------------------------------------------------------------------------------------------
	String GetPath(int iHandle)
	{
		return fHandles[iHandle].path;
	}
	//----------------------------------------------------------------------------------------------------------------
	public void StartSaveWrite(int iHandle)
	{
		// Any earlier sidecar for this path is deleted, so each session starts an empty log; the
		// handle must already come from sopen so its path is set.
		File f = new File(fHandles[iHandle].path + ".sw"); // open or create the file
		if (f.exists()) f.delete();
		try{fHandles[iHandle].fHSW = new RandomAccessFile(f, "rw");}catch (FileNotFoundException ex){ ex.printStackTrace();}
		fHandles[iHandle].bSaveWrite = true;
	}
	//----------------------------------------------------------------------------------------------------------------
	public void StopSaveWrite(int iHandle)
	{
		// The flag is cleared before closing so write and chsize stop logging to the sidecar.
		fHandles[iHandle].bSaveWrite = false;
      try{fHandles[iHandle].fHSW.close();}catch (IOException ex){ ex.printStackTrace();}
	}
	//----------------------------------------------------------------------------------------------------------------
	public ZZZStreamFile()
	{
		SetClassName(ZZZStreamFileClassName);
		fHandles = null;
		ilDeletedHandles = null;
		// The test handle comes from the same handle table, so in test mode the first user file
		// opened gets handle 1 rather than 0.
		if (ZZZDefs.__H_TEST_STREAM_FILE__) // open or create the file
			hTest = sopen("_test.txt",O_RDWR | O_CREAT | O_BINARY, SH_DENYNO,S_IREAD| S_IWRITE,"");
		
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override protected void finalize() throws Throwable
	{
		try
		{
			if (ZZZDefs.__H_TEST_STREAM_FILE__)close(hTest, "");
		}
		finally
		{
			super.finalize();
		}
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public int sopen(String path,int fAccess,int shflag,int mode, String szComment)
	{
		int iResult = -1;
		// Example: with ilDeletedHandles [3, 5] the call returns 5 and leaves [3]; with [3] it
		// returns 3 and leaves null.
		if (ilDeletedHandles != null)
		{
			int iLastDH = ilDeletedHandles.length - 1;
			iResult = ilDeletedHandles[iLastDH];
			if (iLastDH > 0)
			{
				int[] temp  = new int[iLastDH];
            System.arraycopy( ilDeletedHandles, 0, temp, 0, iLastDH);
            ilDeletedHandles = temp;
			}
			else
			{
				ilDeletedHandles = null;
			}

		}
		else
		{
			// Example: the first call finds fHandles null and returns handle 0 in a one-slot
			// array; the next returns 1 in a two-slot array.
			int iHandles = 1;
			if (fHandles != null)
				iHandles = fHandles.length + 1;
			RAF[] temp;
			temp = new     RAF[iHandles];
			if (fHandles != null) System.arraycopy(fHandles, 0, temp, 0, fHandles.length);
			fHandles = temp;
			iResult = iHandles - 1;

		}
		File f = new File(path); // open or create the file
		// Creating the file first lets a read-only open with O_CREAT succeed, since mode "r" fails
		// on a missing file. The shflag and mode arguments are not consulted.
		if ((fAccess & O_CREAT) != 0)
		{
			try
			{
				if (!f.exists()) f.createNewFile();
			}
			catch (IOException ex)
			{ ex.printStackTrace();}
		}


		String sMode = "";
		// O_RDONLY is zero, so read-only means neither write flag is set; a file has no write-only
		// mode, so O_WRONLY opens it for reading and writing
		if ((fAccess & (O_WRONLY | O_RDWR)) == 0)
			sMode = "r";
		else
			sMode = "rw";
		// If opening fails, -1 is returned.
		try{fHandles[iResult] = new RAF(f,sMode);SetPath(iResult,path);
			// O_TRUNC empties the file right after opening; on any failure here -1 is returned and
			// the slot chosen above is not released.
			if ((fAccess & O_TRUNC) != 0) fHandles[iResult].GetFH().setLength(0);}
		catch (IOException ex){ ex.printStackTrace(); iResult = -1;}
		return iResult;
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public int close(int handle, String szComment)
	{
		int iResult = -1;
		// Only the main file is closed; the slot and any sidecar stay as they are, and the handle
		// is not added to ilDeletedHandles.
		try{fHandles[handle].GetFH().close(); iResult = 0;}catch (IOException ex){ ex.printStackTrace();}
		return iResult;
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public long tell(int handle, String szComment)
	{
		long iPos = -1;
		try{iPos = fHandles[handle].GetFH().getFilePointer();}catch (IOException ex){ ex.printStackTrace();}
		return iPos;
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public long lseek(int handle, long offset,int fromwhere,String szComment)
	{
		// Returns 0 whatever position is reached, so tell gives the new position. A fromwhere
		// other than the three SEEK constants leaves the pointer where it was. Example: with
		// length 100, SEEK_END and offset -10 move to 90.
		int iPos = 0;
		try
		{
			switch (fromwhere)
			{
				case SEEK_SET:{
					fHandles[handle].GetFH().seek(offset);}break;
				case SEEK_CUR: {
					fHandles[handle].GetFH().seek(fHandles[handle].GetFH().getFilePointer() + offset);}break;
				case SEEK_END: {
					fHandles[handle].GetFH().seek(fHandles[handle].GetFH().length() + offset);}break;
			}
		}
		catch (IOException ex)
		{ ex.printStackTrace();}
		return iPos;
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public int write(int handle, byte[] buf, int off,int len,String Comment,Object...args) throws ZZZException
	{
		try
		{
			// In test mode a text line is written into this same file at the current position,
			// before the data, in the form hex-handle(position,len)>bytes;comment; followed by a
			// newline.
			if (ZZZDefs.__H_TEST_STREAM_FILE__)
			{
				String szComment="";
				// A null Locale means no localization is applied while formatting the comment with
				// args.
				szComment = String.format(null, Comment,args);
				String szNum="";
				szNum = Integer.toHexString(handle);
				fHandles[handle].GetFH().write(szNum.getBytes("windows-1251"));
				fHandles[handle].GetFH().write("(".getBytes("windows-1251"));
				fHandles[handle].GetFH().write(Long.toString(fHandles[handle].GetFH().getFilePointer()).getBytes("windows-1251"));
				fHandles[handle].GetFH().write((",").getBytes("windows-1251"));
				fHandles[handle].GetFH().write(Long.toString(len).getBytes("windows-1251"));
				fHandles[handle].GetFH().write(")".getBytes("windows-1251"));
				fHandles[handle].GetFH().write(">".getBytes("windows-1251"));
				for (int i=0;i<len;i++)
				{
					// Each byte is sign-extended to int before hex formatting, so 10 prints 0a but
					// -1 prints ffffffff.
					fHandles[handle].GetFH().write(String.format("%02x",(int)buf[i]).getBytes("windows-1251"));
					fHandles[handle].GetFH().write(";".getBytes("windows-1251"));
				}
				fHandles[handle].GetFH().write(szComment.getBytes("windows-1251"));
				fHandles[handle].GetFH().write(";".getBytes("windows-1251"));
				fHandles[handle].GetFH().write("\n".getBytes("windows-1251"));
			}
			// Sidecar record for a write: command byte 1, the main file position before the write,
			// the length, then the bytes. The position is read here because the main write below
			// moves the pointer.
			if (fHandles[handle].bSaveWrite)
			{
				byte[] bCommand = new byte[1];
				bCommand[0] = 1;
				fHandles[handle].fHSW.write(bCommand);
				fHandles[handle].fHSW.write(ZMem._LongToByteArray(fHandles[handle].GetFH().getFilePointer()));
				fHandles[handle].fHSW.write(ZMem._LongToByteArray(len));
				fHandles[handle].fHSW.write(buf,off,len);
			}
			fHandles[handle].GetFH().write(buf,off,len);
		}
		catch (IOException ex)
		{ ex.printStackTrace(); throw new ZZZException(ex.getMessage());}
		// Returns len as requested; a failed write throws instead of returning a short count.
		return len;
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public int read (int handle, byte[] buf, int off,int len,String szComment)
	{
		int iLen=0;
		// Returns -1 at end of file, as RandomAccessFile.read does, and 0 if an IOException
		// occurs.
		try{iLen = fHandles[handle].GetFH().read(buf,off,len);}catch (IOException ex){ ex.printStackTrace();}
		return iLen;
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public int access(String path,int mode,String szComment)
	{
		int iResult=-1;

		File f = new File(path);
		// Mode 0 checks existence, 2 write, 4 read and 6 both; any other value returns -1.
		// Example: mode 6 on a file that is readable but not writable returns -1.
		if (mode == 0 && f.exists()) iResult = 0;
		if (mode == 2  && f.canWrite()) iResult = 0;
		if (mode == 4  && f.canRead()) iResult = 0;
		if (mode == 6 && (f.canRead() && f.canWrite())) iResult = 0;

		return iResult;
	}
	// -------------------------------------------------------------------------------------------------------------
	@Override
	public int remove(String path,String szComment)
	{
		int iResult=-1;
		File f = new File(path); // delete file
		// Returns 0 only if File.delete succeeds; a missing file or a non-empty directory gives
		// -1.
		if (f.delete()) iResult = 0;
		return iResult;

	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public boolean eof(int handle, String szComment)
	{
		boolean bResult = false;
		// True once the pointer is at or past the length; false if either call fails.
		try{bResult = fHandles[handle].GetFH().getFilePointer() >= fHandles[handle].GetFH().length();}catch (IOException ex){ ex.printStackTrace();}
		return bResult;
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public int chsize(int handle,long size, String szComment)
	{
		int iResult=-1;

		try{fHandles[handle].GetFH().setLength(size);

			// Sidecar record for a resize: command byte 2 followed by the new size, with no
			// position field.
			if (fHandles[handle].bSaveWrite)
			{
				byte[] bCommand = new byte[1];
				bCommand[0] = 2;
				fHandles[handle].fHSW.write(bCommand);
				fHandles[handle].fHSW.write(ZMem._LongToByteArray(size));
			}
			iResult=0;

			// Keeps the pointer inside the file after shrinking. Example: pointer 100 and size 40
			// move it to 40; growing the file leaves the pointer unchanged.
			long lPos = tell(handle, "");
			if ((iResult ==0) && lPos > size)
				lseek(handle,size,SEEK_SET,"");
		}
		catch (IOException ex){ ex.printStackTrace();}

		return iResult;
	}
	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public long filelength(int handle,String szComment)
	{
		// Returns 0 both for an empty file and when the length cannot be read.
		long liResult=0;
		try{liResult = fHandles[handle].GetFH().length();}catch (IOException ex){ ex.printStackTrace();}
		return liResult;
	}
	// -----------------------------------------------------------------------------------------------------------------
}
//----------------------------------------------------------------------------------------------------------------------
