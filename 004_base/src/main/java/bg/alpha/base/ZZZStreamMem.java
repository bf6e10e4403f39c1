/*
 * Keeps whole files in memory behind integer handles. sopen loads the disk file into a byte buffer
 * through a ZZZStreamFile, read, write, lseek, tell, eof and chsize then work only on that buffer,
 * and close writes the buffer back to disk if it was modified. Handles index the FileElements
 * array: closing a handle below the top pushes it on the FreeFileHandles stack for the next sopen
 * to reuse, while closing the top handle shrinks the array. Both arrays are kept at exactly their
 * recorded sizes by copying on every change. access and remove go straight to the disk through
 * java.io.File.
 */
package bg.alpha.base;

import java.io.File;

class ZZZStreamMem extends ZZZStream {

    private String ZZZStreamMemClassName="ZZZStreamMem";
    
    /**
     * Default buffer growth step of 65536 bytes, used by the no-argument constructor.
     */
    private long DefaultChunkSize = 64*1024;

    /**
     * Growth step for write buffers: write rounds each needed size up to a multiple of it, and a
     * value of zero or less makes the buffer grow to the exact end of the write.
     */
    long zptChunkSize;

    /**
     * Disk backend, used only by ReadOnOpen and WriteOnClose to load and save whole files.
     */
    ZZZStream                m_IOFile;

    /**
     * Open-file table indexed by handle; its length always equals zptFileElementsSize, and it is
     * null when that size is zero.
     */
    FileElementType[] FileElements;
    int zptFileElementsSize;
    /**
     * Stack of closed handles below the top of the table; sopen pops the last entry first, and the
     * array is null when zptFreeFileHandlesSize is zero.
     */
    int[] FreeFileHandles;
    int zptFreeFileHandlesSize;

    /**
     * Error number set through SetErrNo and read through ErrNo; the stream methods here throw
     * ZZZException instead of setting it.
     */
    int m_errno;

        /* This is the constructor of the class. */
    public ZZZStreamMem(){
        super();
        ZZZStreamMemInit();
    }
    
    /**
     * Uses the given chunk size for buffer growth; see zptChunkSize for what zero or negative
     * values do.
     */
    public ZZZStreamMem(long zptChunkSize){
        super();
        ZZZStreamMemInit(zptChunkSize);
   }
    
    private void ZZZStreamMemInit(){
        ZZZStreamMemInit(DefaultChunkSize);
    }
    
    /**
     * Every table starts empty, so the first sopen gets handle 0.
     */
    private void ZZZStreamMemInit(long zptChunkSize){
        SetClassName(ZZZStreamMemClassName);
        this.zptChunkSize=zptChunkSize;
        m_IOFile=new ZZZStreamFile();

        FileElements = null;
        zptFileElementsSize = 0;
        FreeFileHandles = null;
        zptFreeFileHandlesSize = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees each element's buffer and path before dropping the arrays; WriteOnClose is not
        // called, so data written to handles that are still open is not saved here.
        try {
            //release the in-memory file buffers
            if (FileElements != null) {
                for (int i = 0; i < zptFileElementsSize; i++)
                    FreeFileElementFields(i);
                FileElements = null;
            }
            if (FreeFileHandles != null)
                FreeFileHandles = null;
        } finally {
            super.finalize();
        }
    }
    
    @Override
    public int sopen(String path,int fAccess,int shflag,int mode,String szComment) throws ZZZException{
        
        int zptResultHandle=-1;

        // Reuses the most recently freed handle; for example, with free stack [1,3] the call
        // returns 3 and leaves [1].
        if (zptFreeFileHandlesSize > 0) {
            //use old file handle
            zptFreeFileHandlesSize--;
            zptResultHandle = FreeFileHandles[zptFreeFileHandlesSize];
            if (zptFreeFileHandlesSize > 0) {
                int[] temp = new int[zptFreeFileHandlesSize];
                System.arraycopy(FreeFileHandles, 0, temp, 0, zptFreeFileHandlesSize);
                FreeFileHandles = temp;
            } else
                FreeFileHandles = null;
        } else {
            //use new file handle
            zptResultHandle = zptFileElementsSize;
            // A new handle is always the old table size, so the table grows by one slot that holds
            // a fresh FileElementType.
            zptFileElementsSize++;
            FileElementType[] temp = new FileElementType[zptFileElementsSize];
            if (FileElements != null)
               System.arraycopy(FileElements, 0, temp, 0, zptFileElementsSize - 1);
            FileElements = temp;
            if (FileElements == null)
                zptResultHandle = -1;
            else
                FileElements[zptResultHandle] = new FileElementType();
        }

        if (zptResultHandle >= 0) {
            
            long zptPathBufLen = path.length() +1;

            FileElements[zptResultHandle].path=path;
            FileElements[zptResultHandle].fAccess=fAccess;
            FileElements[zptResultHandle].shflag=shflag;
            FileElements[zptResultHandle].mode=mode;
            
            // Loads the disk contents now; if the path does not exist on disk, the element starts
            // without a buffer.
            ReadOnOpen(zptResultHandle);
        }
        return zptResultHandle;
    }

    @Override
    public int close(int handle,String szComment) throws ZZZException{
        int zptResult=-1;
        
        if ((handle >= 0) && (handle < zptFileElementsSize)){
            // Saves to disk first, while the element still holds its path and buffer, because
            // FreeFileElementFields clears both afterwards.
            WriteOnClose(handle);
            // Closing the top handle shrinks the table instead of pushing the handle on the free
            // stack.
            if (handle == zptFileElementsSize - 1) {
                zptFileElementsSize--;
                if (zptFileElementsSize > 0) {
                    FreeFileElementFields(handle);
                    FileElementType[] temp = new FileElementType[zptFileElementsSize];
                    System.arraycopy(FileElements, 0, temp, 0, zptFileElementsSize);
                    FileElements = temp;
                } else {
                    FreeFileElementFields(handle);
                    FileElements = null;
                }
                if (FreeFileHandles != null) {
                    // Pops trailing free handles while the stack top equals the new last index.
                    // Example: table size 4 with free stack [1,2]; closing 3 drops slot 3, then
                    // slots 2 and 1, leaving size 1 and a null stack. Only the top is checked, so
                    // the loop stops at the first top that is not the last index.
                    while (FreeFileHandles[zptFreeFileHandlesSize - 1] == zptFileElementsSize - 1) {
                        zptFileElementsSize--;
                        if (zptFileElementsSize > 0) {
                            FreeFileElementFields(zptFileElementsSize);
                            FileElementType[] temp = new FileElementType[zptFileElementsSize];
                            System.arraycopy(FileElements, 0, temp, 0, zptFileElementsSize);
                            FileElements = temp;
                        } else {
                            FreeFileElementFields(zptFileElementsSize);
                            FileElements = null;
                        }
                        zptFreeFileHandlesSize--;
                        if (zptFreeFileHandlesSize > 0) {
                            int[] temp = new int[zptFreeFileHandlesSize];
                            System.arraycopy(FreeFileHandles, 0, temp, 0, zptFreeFileHandlesSize);
                            FreeFileHandles = temp;
                        } else {
                            FreeFileHandles = null;
                            break;
                        }
                    }
                }
            } else {
                // Any other handle is pushed on the free stack for sopen to reuse; its slot stays
                // in the table with cleared fields.
                zptFreeFileHandlesSize++;
                int[] temp = new int[zptFreeFileHandlesSize];
                if (FreeFileHandles != null)
                    System.arraycopy(FreeFileHandles, 0, temp, 0, zptFreeFileHandlesSize - 1);
                FreeFileHandles = temp;
                FreeFileHandles[zptFreeFileHandlesSize - 1] = handle;
                FreeFileElementFields(handle);
            }
            zptResult = 0;
        } else {
            throw new ZZZException("EBADF");
        }
            
        return zptResult;
    }

    @Override
    public long tell(int handle,String szComment) throws ZZZException{
        long zptPosition=-1;
        
        if ((handle >= 0) && (handle < zptFileElementsSize))
            zptPosition = FileElements[handle].Position;
        else {
            zptPosition = -1L;
            throw new ZZZException("EBADF");
        }
        
        return zptPosition;
    }

    @Override
    public long lseek(int handle,long offset,int fromwhere,String szComment) throws ZZZException{
        long zptPosition=-1;
        
        long zptNewPosition=-1;
        
        if ((handle >= 0) && (handle < zptFileElementsSize)) {
            // fromwhere uses the C seek origins: 0 from the start, 1 from the current position, 2
            // from the end (Size). Example: with Size 100, lseek(h, -10, 2) moves to 90.
            switch (fromwhere) {
                case 0:
                    zptNewPosition = offset;
                    break;
                case 1:
                    zptNewPosition = FileElements[handle].Position + offset;
                    break;
                case 2:
                    zptNewPosition = FileElements[handle].Size + offset;
                    break;
                default:
                    zptPosition = -1L;
                    throw new ZZZException("EINVAL");
            }
            // Positions past Size are allowed, and a later write extends the file up to them; only
            // negative results are rejected.
            if (zptNewPosition >= 0) {
                FileElements[handle].Position = zptNewPosition;
                zptPosition = FileElements[handle].Position;
            } else {
                zptPosition = -1L;
                throw new ZZZException("EINVAL");
            }
        } else {
            zptPosition = -1L;
            throw new ZZZException("EBADF");
        }

        return zptPosition;
    }

    @Override
    public int write(int handle,byte[] buf, int off, int len,String Comment/* Format*/,Object... args) throws ZZZException{
        
        String szComment="";
        
        // A null Locale makes String.format apply no localization.
        szComment=String.format(null, Comment, args);
        
        int zptWritedBytes=-1;
        
        if ((handle >= 0) && (handle < zptFileElementsSize)) {
            // The buffer is touched only when the write ends beyond Size; a write inside the
            // current data overwrites it in place.
            long zptEndOfWrite = FileElements[handle].Position + len;
            if (zptEndOfWrite > FileElements[handle].Size) {
                byte[] NewMem = FileElements[handle].FileMem;
                if (zptChunkSize > 0) {
                    // round the needed size up to a whole number of chunks
                    long zptTempEndOfWrite = (zptEndOfWrite / zptChunkSize + ((zptEndOfWrite % zptChunkSize) > 0 ? 1
                            : 0))* zptChunkSize;
                    // Example: with chunk size 65536, a write ending at 70000 rounds up to 131072.
                    // The buffer is reallocated only if that exceeds zptFileMemSize, so later
                    // writes that end at or below 131072 reuse it.
                    if (zptTempEndOfWrite > FileElements[handle].zptFileMemSize) {
                        NewMem = ZMem.zrealloc(NewMem, (int) zptTempEndOfWrite);
                        if (NewMem != null)
                            FileElements[handle].zptFileMemSize = zptTempEndOfWrite;
                    }
                } else
                    NewMem = ZMem.zrealloc(NewMem, (int) zptEndOfWrite);
                if (NewMem != null) {
                    // When a seek past Size left a gap, bytes starting at the old Size are set to
                    // 0 before the data is placed.
                    if (FileElements[handle].Position > FileElements[handle].Size) {
                        for (long i = FileElements[handle].Size; i <= (FileElements[handle].Position - FileElements[handle].Size); i++)
                            NewMem[(int) i] = 0;
                    }
                    FileElements[handle].FileMem = NewMem;
                    // Size becomes the end of this write, which is the new logical length even
                    // when the buffer holds more bytes.
                    FileElements[handle].Size = zptEndOfWrite;
                } else {
                    len = (int) (FileElements[handle].Size - FileElements[handle].Position);
                    throw new ZZZException("ENOSPC");
                }
            }
            // A write of zero or fewer bytes throws ENOSPC rather than returning 0; otherwise all
            // len bytes are written and len is returned.
            if (len > 0) {
                System.arraycopy(buf, off, FileElements[handle].FileMem, (int) FileElements[handle].Position, len);
                FileElements[handle].Position += len;
                zptWritedBytes = len;
                FileElements[handle].bWrite = true;
            } else
                throw new ZZZException("ENOSPC");
        } else{
            throw new ZZZException("EBADF");
        }
        
        return zptWritedBytes;
    }

    @Override
    public int read(int handle,byte[] buf, int off, int len,String szComment) throws ZZZException{
        int zptReadedBytes=-1;
        
        if ((handle >= 0) && (handle < zptFileElementsSize)) {
            // Reads at most Size minus Position bytes; for example, Size 10, Position 7 and len 5
            // copy 3 bytes. At or past the end, including after a seek beyond Size, it throws
            // EBADF instead of returning 0, so callers can test eof first.
            if ((FileElements[handle].Position >= 0) && (FileElements[handle].Position <FileElements[handle].Size)) {
                zptReadedBytes = (int) (FileElements[handle].Size - FileElements[handle].Position);
                if (len < zptReadedBytes) zptReadedBytes = len;
                System.arraycopy(FileElements[handle].FileMem, (int) FileElements[handle].Position, buf, off, zptReadedBytes);
                FileElements[handle].Position += zptReadedBytes;
            } else 
                throw new ZZZException("EBADF");
        } else 
            throw new ZZZException("EBADF");

        return zptReadedBytes;
    }

    @Override
    public int access(String path,int mode,String szComment){
        int iReturn = -1;
        File f =new File(path);
        
        // Checks the disk file, not any in-memory copy: mode 0 tests existence, bit 2 readability
        // and bit 4 writability. Later checks overwrite the result, so mode 6 reports only
        // writability, and a mode with none of these bits, such as 1, returns -1.
        if (mode==0) {
            if(f.exists())
               iReturn=0;
        }
        
        if ((mode & 2) == 2) {
            if (f.canRead())
                iReturn=0;
            else
                iReturn=-1;
        }

        if ((mode & 4) == 4) {
            if (f.canWrite())
                iReturn=0;
            else
                iReturn=-1;
        }
        
        return iReturn;
    }
    
    @Override
    public int remove(String path,String szComment){
        int iResult=-1;
        
        File f=new File(path);
        // Deletes only the disk file; an open in-memory copy stays, and close writes it back if it
        // was modified.
        if(f.delete()) iResult=0;
        
        return iResult;
    }
    
    @Override
    public boolean eof(int handle,String szComment) {
        long Pos=0L;
        long Size=0L;
        
        // An invalid handle leaves both values at 0, so eof reports true rather than throwing.
        if ((handle >= 0) && (handle < zptFileElementsSize)) {
            Pos = FileElements[handle].Position;
            Size = FileElements[handle].Size;
        }
        return (Pos >= Size);
    }
    
    /**
     * Releases the buffer through ZMem and clears the element with SetNull; the slot itself stays
     * in FileElements, so callers resize the table themselves.
     */
    void FreeFileElementFields(int handle) {
        if (FileElements[handle].FileMem != null) {
            ZMem.zfree(FileElements[handle].FileMem);
            FileElements[handle].FileMem = null;
        }
        if (FileElements[handle].path != null) {
            FileElements[handle].path = null;
        }
        FileElements[handle].SetNull();
    }
    
    void SetErrNo(int iErrNo){
        m_errno=iErrNo;
    }
    
    int ErrNo(){
        return m_errno;
    }
    
    /**
     * Fills the element from disk using the flags stored by sopen; the disk handle is closed
     * before returning, so no disk file stays open while the memory handle is in use.
     */
    void ReadOnOpen(int handle) throws ZZZException {
        String path=FileElements[handle].path;
        int fAccess=FileElements[handle].fAccess;
        int shflag=FileElements[handle].shflag;
        int mode=FileElements[handle].mode;
        int zptFileHandle = -1;
        long zptFileSize = 0;
        int zptReadedBytes = 0;
        
        // A missing file is not opened, which leaves the element without a buffer.
        if (m_IOFile.access(path, 0,"") == 0){
            zptFileHandle = m_IOFile.sopen(path, fAccess, shflag, mode,"");
    } else
            zptFileHandle = -1;

        if (zptFileHandle >= 0) {
            // The size is found by seeking to the end and reading the position back, then the file
            // is rewound for the read; failures are printed, and a failure in the first seek
            // leaves the size at 0, so nothing is loaded.
            try {
            // How big is the file?
            m_IOFile.lseek(zptFileHandle, 0L,2,"");
            zptFileSize = m_IOFile.tell(zptFileHandle, "");
            m_IOFile.lseek(zptFileHandle, 0L, 0, "");
            } catch (ZZZException ex) {
                ex.printStackTrace();
            }
            if (zptFileSize > 0) {
                // Allocate buffer for file contents
                FileElements[handle].FileMem = ZMem.zmalloc((int) zptFileSize);
                if (FileElements[handle].FileMem != null) {
                    FileElements[handle].zptFileMemSize = zptFileSize;
                    try {
                        // Read file contents
                        zptReadedBytes = m_IOFile.read(zptFileHandle, FileElements[handle].FileMem,0, (int) zptFileSize,"");
                    } catch (ZZZException ex) {
                        ex.printStackTrace();
                    }
                    // Size is the count actually read, which can be less than the allocated
                    // buffer; if read throws, it stays 0.
                    FileElements[handle].Size = zptReadedBytes;
                }
            }
            // Close the file.
            try {
                m_IOFile.close(zptFileHandle,"");
            } catch (ZZZException ex) {
                ex.printStackTrace();
            }
        }
    }

    void WriteOnClose(int handle) throws ZZZException {
        // Only elements marked by write or chsize are saved; the whole buffer from offset 0 up to
        // Size is written, whatever the Position.
        if (FileElements[handle].bWrite) {
            String path = FileElements[handle].path;
            int fAccess = FileElements[handle].fAccess;
            int shflag = FileElements[handle].shflag;
            int mode = FileElements[handle].mode;
            int zptFileHandle = -1;

          // If this open succeeds, the file is closed, removed and opened again so that the write
          // starts afresh; if it fails, the path is not removed and nothing is written.
          zptFileHandle=m_IOFile.sopen(path, fAccess, shflag, mode,"");

           if (zptFileHandle >= 0) {
                try {
                  m_IOFile.close(zptFileHandle,"");
                } catch (ZZZException ex) {
                    ex.printStackTrace();
                }
                m_IOFile.remove(path,"");
                zptFileHandle=m_IOFile.sopen(path, fAccess, shflag, mode,"");
           }
            if (zptFileHandle >= 0) {
                // With Size 0, no bytes are written after the removal.
                if (FileElements[handle].Size > 0) {
                    // Write file contents back to the file
                    try {
                        m_IOFile.write(zptFileHandle, FileElements[handle].FileMem,0, (int) FileElements[handle].Size,"");
                    } catch (ZZZException ex) {
                        // The old file is gone already, so the failure goes to the caller.
                        m_IOFile.close(zptFileHandle,"");
                        throw ex;
                    }
                }
                // Close the file
               try {
                   m_IOFile.close(zptFileHandle,"");
               } catch (ZZZException ex) {
                   ex.printStackTrace();
               }
            }
        }
    }

    @Override
    public int chsize(int handle,long size,String szComment){
        int iResult=-1;
        if ((handle >= 0) && (handle < zptFileElementsSize)) {
            // Works only while Position lies inside the current data; otherwise, including at end
            // of file, it returns -1 and changes nothing. Growing reallocates the buffer to the
            // new size; shrinking only lowers Size, so bytes past it stay in the buffer but are
            // not saved on close.
            if ((FileElements[handle].Position >= 0) && (FileElements[handle].Position < FileElements[handle].Size)) {
                FileElements[handle].Size = size;
                if (size > FileElements[handle].FileMem.length) {
                    FileElements[handle].FileMem = ZMem.zrealloc(FileElements[handle].FileMem, (int) size);
                }
                // The new size reaches the disk file on close.
                FileElements[handle].bWrite = true;
                iResult = 0;
            }
        }
        
        return iResult;
    }

    @Override
    public long filelength(int handle,String szComment){
        // Returns the in-memory logical length, which after writes can differ from the disk file
        // until close.
        return FileElements[handle].Size;
    }
}
