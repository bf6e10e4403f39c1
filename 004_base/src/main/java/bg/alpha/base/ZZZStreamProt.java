/*
 * Adds transactions to file I/O over another ZZZStream. While iTr > 0, write keeps data in the
 * ZZZProtection set, keyed by handle and an 8-digit hex position, instead of writing the file, and
 * read, tell and lseek answer from that set and from the positions and sizes kept per handle in
 * FilesPosition. endTr creates the PROTECTIONEND marker, replays every buffered record into the
 * real files, then deletes the marker and the protection file, so TrCheck can redo a replay that
 * stopped part way. The ZZZFileOpen registry, valid while FILEOPENEND exists, records each open
 * file's path, handle and flags for that recovery.
 */
package bg.alpha.base;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Each caller handle indexes the 100-slot FilesPosition table, so handles must lie in 0..99. A
 * slot holds the tracked position and size, the real handle the slot maps to, and the path and
 * flags needed to reopen the file after a commit.
 */
class ZZZStreamProt extends ZZZStream {

    // Set names used in the protection and file open registries
    String cszSetNames = "Names";
    String cszSetHandles = "Handles";
    String cszSetFiles = "Files";
    String cszSetFileAccess = "Access";
    String cszSetFileShFlag = "ShFlag";
    String cszSetFileMode = "Mode";
    String cszSetFilePos = "Pos";
    String cszSetFileSize = "Size";

    /**
     * Length of the scratch buffers for hex keys. Keys are written with 8 digits, and readers
     * store a terminating zero at index length, so any key read back must be shorter than 10
     * bytes, which is the range TestPtrLen checks.
     */
    int czptPtrLen = 10;

    final boolean __PROT_COPY_DIRS__ = false;
    /**
     * Prefix for the copy directories. MakeProtectEndFN and sopenProtCopyDirs append a 4-digit
     * number, so copy 2 lives in PROT0002.
     */
    String PROTCOPYDIR = "PROT";
    final int ciMaxProtCopyDirs = 5;
    final int ciDefaultProtCopyDirs = 3;
    /**
     * Number of copy directories the ProtCopyDirs methods loop over; it starts at the default of
     * 3.
     */
    int iProtCopyDirs = 3;
    /**
     * Both widths are 8. Positions (ui8Nums) and handles (ui4Nums) are stored as 8-digit uppercase
     * hex keys, so position 255 becomes 000000FF.
     */
    final int ui8Nums = 8;
    final int ui4Nums = 8;
    final boolean __CLOSE_TANSACT_FILES__ = true;

    // Copy state for copyTo()
    boolean bCopy;
    /**
     * Set by copyTo once it has copied up to the file's length. From then on endTr mirrors every
     * committed record into ZZZCopyFile; before that it mirrors only the bytes below
     * zptZZZCopyedBytes.
     */
    boolean bCopyFileEnd;
    String ZZZCopyFileName;
    /**
     * Handle of the copy target opened by copyTo; TrInit sets it to -1.
     */
    int ZZZCopyFile;
    /**
     * Number of bytes already copied by copyTo. It is also the copy file's resume offset, which
     * endTr seeks back to after each mirrored record.
     */
    long zptZZZCopyedBytes;

    /**
     * Records which underlying handle serves a caller's handle. endTr changes this mapping when it
     * closes and reopens a committed file.
     */
    void setRealHandle(int handle, int rlHandle) {
        SetFileOpenRealHandle(handle, rlHandle);
    }

    /**
     * Translates a caller's handle into the handle passed to IO. The mapping is identity after
     * TrInit and sopen, but not after a commit reopens the file in endTr.
     */
    int getRealHandle(int handle) {
        return GetFileOpenRealHandle(handle);
    }

    // ZZZStreamProt class
    String szDontShow = "don't show";
    String ZZZStreamProtClassName = "ZZZStreamProt";
    // FILE * Handles start
    private ZZZStream IO;		      //Link to the object of the ZZZStream class
    private ZZZStream IOProt;             //Link to the object of the ZZZStreamProt or ZZZCoding class
    private ZZZStream IOFile;             //Link to the object of the ZZZFile class

    //Protection files and File open names start
    private ZC66 ZZZFileOpen;		//Internal structure for open files register (name, handle, access, share flags, open mode, position, size)
    String PROTECTIONZZZ;	//File name for saving random of previous zzz file content
    String PROTECTIONEND;	//File name for end of protection mark
    String FILEOPENZZZ;		//File name for saving open files status
    String FILEOPENEND;		//File name for end of sopen/close status saving

    long ZZZFileSizeBeforeTr;		//ZZZ file size before begin of Transaction
    long ZZZDSQPBeforeTr;		//ZZZ data sequence pointer before begin of Transaction
    long ZCPtrBeforeTr;		//ZC pointer before begin of Transaction
    long PreviousSetBeforeTr;		//Previous set before begin of Transaction
    long ZZZRealFileSizeBeforeTr;	//ZZZ file real size before begin of Transaction
    long ZZZRealFilePosBeforeTr;	//ZZZ file real position before begin of Transaction
    //Transaction nesting level
    volatile int iTr;
    // The thread that opened the outermost transaction
    volatile Thread trThread;
    //File open positions and sizes
    FilePosition_C[] FilesPosition;
    /**
     * When false, closeFileOpen keeps the tracked position and size of the handle it closes. endTr
     * clears it around its close and reopen so those values survive, and TrInit sets it true.
     */
    boolean bInitHandleParams;
    //Temp data collections: 
    ZC66 ZZZProtection;	//Data set for previous write or read operations

    /**
     * Context set by SetZC. Most methods cast it to ZC66, so the context must be a ZC66 for them
     * to work.
     */
    ZC m_ZC;
    /**
     * Returns the IO link. It is null unless the ZC constructor set it.
     */
    ZZZStream GetIO() {
            return IO;
        }


    //Public methods : 
    ZZZStreamProt() {
        // Leaves ZC and the three stream links null. The links are private and only the ZC
        // constructor sets them, so here bNotIO stays true and the guarded methods return early.
        ZZZStreamProtInit();
    }

    /**
     * ZZZStreamProtInit runs first because it resets ZC and all links to null; they are filled in
     * afterwards. IOProt points back to this object, so the marker checks and the close/sopen
     * calls in endTr go through this class's own overrides.
     */
    ZZZStreamProt(ZC zc) {
        ZZZStreamProtInit();
        SetZC(zc);
        if (zc != null) {
            IO = zc.GetIO();
            IOProt = this;
            IOFile = zc.GetIOFile();
        }
    }

    void ZZZStreamProtInit() {
        SetClassName(ZZZStreamProtClassName);
        // One slot for each possible handle 0..99. All slots are created up front so the accessors
        // never meet a null slot.
        FilesPosition = new FilePosition_C[100];
        int n = FilesPosition.length;
        for (int i = 0; i < n; i++) {
            FilesPosition[i] = new FilePosition_C();
        }
        // The registry set is opened later, on first use, by sopenFileOpen, closeFileOpen,
        // TrCheck, ReadFilesParamsBeforeTr or closeTransactFilesFileOpen.
        ZZZFileOpen = null;
        SetZC(null);
        IO = null;
        IOProt = null;
        IOFile = null;
    }

    /**
     * On garbage collection, ZC is cleared. If a registry set is still held, it is dropped and the
     * FILEOPENEND marker is deleted.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            SetZC(null);
            //Close and remove ZZZ file open file if only current program not breaked 
            if (ZZZFileOpen != null) {
                ZZZFileOpen = null;
                // Without the FILEOPENEND marker, TrCheck on a later start removes the registry
                // files instead of replaying through them.
                if (IOProt.access(FILEOPENEND, 0, "") == 0) {
                    IOProt.remove(FILEOPENEND, "");
                }
            }
        } finally {
            super.finalize();
        }
    }

    ZC GetZC() {
        return m_ZC;
    }

    void SetZC(ZC zc) {
        m_ZC = zc;
    }

    /**
     * True when ZC or any of IO, IOProt or IOFile is missing. The guarded methods then return at
     * once with their default result (-1, false, 0, or true for ReadFilesParamsBeforeTr) and touch
     * no file.
     */
    boolean bNotIO() {
        if (GetZC() == null || IO == null || IOProt == null || IOFile == null) {
            return true;
        }
        return false;
    }

    void sopenError(int iFileHandle, String path, int fAccess, int shflag, int mode, String szComment) throws ZZZException {
        // Only the -1 failure value throws, with the open parameters in the message; any other
        // handle passes through unchanged.
        if (iFileHandle == -1) {
            String szTemp1 = "";
            szTemp1 = String.format("path=%s, iFileHandle=%d, fAccess=%d, shflag=%d, mode=%d", path, iFileHandle, fAccess, shflag, mode);
            throw new ZZZException(szTemp1);
        }
    }

    //Sopen trans check - realy call to off sopen.
    //ERROR conditions:
    // retval=-1,
    @Override
    public int sopen(String path, int fAccess, int shflag, int mode, String szComment) throws ZZZException {
        if (bNotIO()) {
            return -1;
        }
        // The handle from IO becomes the caller's handle as well. The slot records it as its own
        // real handle, so the mapping starts out as identity.
        int iFileHandle = IO.sopen(path, fAccess, shflag, mode, szComment); //Access denied if file exists and share flags bad on another open !!!
        //Throws if the open failed
        sopenError(iFileHandle, path, fAccess, shflag, mode, szComment);
        //Open Tr File Open for this open file with this handle (only)
        if (iFileHandle > -1) {
            long[] zptFilePos = new long[1];
            long[] zptFileSize = new long[1];
            // Reads the real position and size without moving the file, because
            // GetFilePositionAndSize seeks back. Storing them in the slot lets transactional tell,
            // lseek and write start from the file's actual state.
            GetFilePositionAndSize(iFileHandle, zptFilePos, zptFileSize);
            SetFileOpenPosition(iFileHandle, zptFilePos[0]);
            SetFileOpenSize(iFileHandle, zptFileSize[0]);
            // Stores the path, access, share flag and mode so that endTr can close the file and
            // reopen it with the same flags after a commit.
            SetFileOpenCloseTransactFilesParams(iFileHandle, path, fAccess, shflag, mode, iFileHandle);
            // Registration is required. If it fails, this throws even though the file is already
            // open.
            if (!sopenFileOpen(iFileHandle)) {
                throw new ZZZException(path + ", " + "Tr system error - sopen");
            }
        }
        return iFileHandle;
    }

    //Close file handle, if file opened for access
    //ERROR conditions:
    // retval=-1,
    @Override
    public int close(int handle, String szComment) throws ZZZException {
        int iResult = -1;
        if (bNotIO()) {
            return iResult;
        }
        // closeFileOpen clears the real handle, so it is taken first. The real close runs here only
        // when closeFileOpen did not close the file itself.
        int iRealHandle = getRealHandle(handle);
        // When the FILEOPENEND marker is absent, closeFileOpen closes nothing and returns false,
        // so the real handle saved above is closed here.
        if (!closeFileOpen(handle)) {
            iResult = IO.close(iRealHandle, "");
        } else {
            iResult = 0;
        }
        return iResult;
    }

    boolean GetPosAndSize(int handle, long[] Pos, long[] Size) {
        // Both outputs start at -1 and are filled only inside a transaction and for handles 0..99.
        // Outside a transaction, callers get -1 and false; endTr raises iTr for a moment to read
        // them.
        Pos[0] = -1;
        Size[0] = -1;
        if (iTr > 0 && handle > -1 && handle < 100) {
            Pos[0] = FilesPosition[handle].GetPosition();
            Size[0] = FilesPosition[handle].GetSize();
            return true;
        }
        return false;
    }

    boolean SetPosAndSize(int handle, long Pos, long Size, String szComment) {
        // Outside a transaction this does nothing and returns false, so position updates in read
        // and write take effect only while iTr > 0. Handles outside 0..99 are ignored in the same
        // way.
        if (iTr > 0 && handle > -1 && handle < 100) {
            FilesPosition[handle].SetPosition(Pos);
            FilesPosition[handle].SetSize(Size);
            return true;
        }
        return false;
    }

    //Get file pointer position
    @Override
    public long tell(int handle, String szComment) throws ZZZException {
        long zptFilePos = -1;
        if (bNotIO()) {
            return zptFilePos;
        }
        // Buffered writes have not moved the real file, so inside a transaction the tracked
        // position is the one to use. Outside a transaction, the real handle is asked.
        if (iTr > 0) {
            return GetFileOpenPosition(handle);
        } else {
            zptFilePos = IO.tell(getRealHandle(handle), "");
        }
        return zptFilePos;
    }

    //Move file pointer
    //ERROR conditions:
    // retval=-1
    @Override
    public long lseek(int handle, long offset, int fromwhere, String szComment) throws ZZZException {
        long zptPos = -1;
        if (bNotIO()) {
            return zptPos;
        }
        // Inside a transaction only the tracked position moves; nothing is seeked on disk.
        // fromwhere 0 sets the position, 1 adds to the current position, 2 adds to the tracked
        // size, and any other value leaves it as it is. Example: with size 500, lseek(h, -10, 2)
        // gives 490.
        if (iTr > 0) {
            switch (fromwhere) {
                case 0:
                    SetFileOpenPosition(handle, offset);
                    break;
                case 1:
                    SetFileOpenPosition(handle, GetFileOpenPosition(handle) + offset);
                    break;
                case 2:
                    SetFileOpenPosition(handle, GetFileOpenSize(handle) + offset);
                    break;
                default:
                    break;
            }
            return GetFileOpenPosition(handle);
        } else {
            // Outside a transaction the seek goes to the real handle, and its result is returned
            // as is.
            zptPos = IO.lseek(getRealHandle(handle), offset, fromwhere, "");
        }
        return zptPos;
    }
	////PRIVATE ZZZStreamProt methods :

    //Test for Pointer Len
    void TestPtrLen(String szSrcFile, int iSrcLine, long zptLength, String szComment) throws ZZZException {
        String szTemp = "";
        // Valid lengths are 1..9. The key buffers are czptPtrLen (10) bytes long and get a
        // terminating zero at index zptLength, so a length of 10 or more throws, and so does 0.
        if (zptLength >= czptPtrLen) {
            szTemp = String.format("In file '%s' on line (%d) zptLength=%d >= czptPtrLen=%d", szSrcFile, iSrcLine, zptLength, czptPtrLen);
            throw new ZZZException(szTemp + ", " + szComment);
        } else if (zptLength == 0) {
            szTemp = String.format("In file '%s' on line (%d) zptLength=%d == 0", szSrcFile, iSrcLine, zptLength, czptPtrLen);
            throw new ZZZException(szTemp + ", " + szComment);
        }
    }

    //Reads the next adress after [Ptr .. Ptr+iLen) area. If any element added in Tr registry after this position, then he is return as NextElPtr and NextElLen.
    //Else FALSE is returned. Called only from write function !
    boolean FindNextPtr(long Ptr, long len, long[] NextElPtr, long[] NextElLen) throws ZZZException {
        boolean bResult = false;
        if (bNotIO()) {
            return bResult;
        }
        //Seach end next element
        byte[] szNum = new byte[czptPtrLen];
        long zptLen = czptPtrLen;
        // Starts from the element the caller's lookup left under the protection cursor. A zero
        // length means there is no current element, so the cursor steps forward, or back when
        // there is no next element.
        zptLen = ZZZProtection.getZZZElementLength();
        if (zptLen == 0) {
            if (!ZZZProtection.moveToNextElement()) {
                ZZZProtection.moveToPreviousElement();
            }
            zptLen = ZZZProtection.getZZZElementLength();
        }
        // A handle set with no element of positive length has nothing after Ptr, so the result is
        // false.
        if (zptLen <= 0) {
            return false;
        }
        // The first key read decides whether the cursor still sits before Ptr. If it does, the
        // cursor steps forward once, so the loop starts on the first element after Ptr.
        if ((zptLen = ZZZProtection.getElement(szNum, zptLen)) > 0) {
            szNum[(int) zptLen] = 0;
            // Keys are 8-digit hex text. trim() removes the terminating zero bytes before parsing
            // with radix 16.
            long zptNextElPtr = Long.parseLong(new String(szNum).trim(), 16);
            if (zptNextElPtr < Ptr) {
                if (!ZZZProtection.moveToNextElement()) {
                    return false;
                }
            }
        }
        zptLen = ZZZProtection.getZZZElementLength();
        for (; (zptLen = ZZZProtection.getElement(szNum, zptLen)) > 0; zptLen = ZZZProtection.getZZZElementLength()) {
            szNum[(int) zptLen] = 0;
            long zptNextElPtr = Long.parseLong(new String(szNum).trim(), 16);
            // At this point every key must lie after Ptr: the caller has already removed any
            // record starting exactly at Ptr, and the cursor has been moved past earlier keys. An
            // earlier or equal key therefore throws.
            if (zptNextElPtr < Ptr) {
                String szTemp = "";
                szTemp = String.format("zptNextElPtr[%d]<Ptr[%d]", zptNextElPtr, Ptr);
                throw new ZZZException(szTemp);
            }
            if (zptNextElPtr == Ptr) {
                String szTemp = "";
                szTemp = String.format("zptNextElPtr[%d]==Ptr[%d]", zptNextElPtr, Ptr);
                throw new ZZZException(szTemp);
            }
            //Test for overlapping intervals
            if (!ZZZProtection.moveToSubSet()) {
                break;
            }
            long zptNextElLen = ZZZProtection.getZZZElementLength();
            // Only elements that start inside [Ptr, Ptr+len) are handled. The first element that
            // starts at or after Ptr+len ends the walk with false.
            if (Ptr <= zptNextElPtr && Ptr + len > zptNextElPtr) {
                // An element that reaches past Ptr+len is returned, and the cursor is left inside
                // its subset so the caller can read its data. Example: Ptr 100, len 10 and an
                // element at 107 with 5 bytes (107..112) give NextElPtr 107 and NextElLen 5.
                if (Ptr + len < zptNextElPtr + zptNextElLen) {
                    NextElPtr[0] = zptNextElPtr;	//We need value after protected operation
                    NextElLen[0] = zptNextElLen;	//We need value after protected operation 
                    return true;
                }
                // An element fully covered by the write is removed because the new bytes replace
                // it, and the walk goes on. Examples for Ptr 100, len 10: an element at 103..105,
                // or one ending exactly at 110.
                ZZZProtection.moveToSuperSet();
                if (!ZZZProtection.RemoveRecordAndMoveToNext()) {
                    break;
                }
                continue;
            } else if (!ZZZProtection.moveToSuperSet()) {
                break;
            }
            break;
        }
        // Returning false leaves NextElPtr and NextElLen untouched, so callers preset them to Ptr
        // and len and use those values as the default end of the record.
        return false;
    }

    //ERROR conditions:
    // retval=-1,
    @Override
    public int write(int handle, byte[] buf, int off, int len, String Comment, Object... args) throws ZZZException {
        String.format(null, Comment, args);
        int iBytesWritten = -1;
        long[] Ptr = new long[1];
        long[] FileSize = new long[1];
        if (bNotIO()) {
            return iBytesWritten;
        }
        ZC66 ZC = (ZC66) GetZC();
        // Transactional path: nothing reaches the file. The bytes go into ZZZProtection under
        // Files, then the 8-digit handle key, then a position key, and they are merged with any
        // stored records they overlap.
        if (iTr > 0) {
            //1. Get file open params (position, size)
            GetPosAndSize(handle, Ptr, FileSize);
            IO.tell(handle, "");

            byte[] memBuf = null;
            byte[] szNum = new byte[czptPtrLen];
            long memBufLen = 0;
            // These defaults describe a record holding only the new bytes at Ptr. The branches
            // below widen it to cover neighbouring records that the write overlaps.
            long PrevElPtr = Ptr[0];
            long PrevElLen = len;
            long[] NextElPtr = new long[1];
            NextElPtr[0] = Ptr[0];
            long[] NextElLen = new long[1];
            NextElLen[0] = len;

            //2. Moves to Tr ZZZ file
            if (ZZZProtection.addElement(cszSetFiles.getBytes(), cszSetFiles.length(), (short) 0)
                    && ZZZProtection.moveToSubSet()) {
                // The handle key has 8 hex digits, so handle 5 becomes 00000005. The Files key and
                // the handle key are added and entered on every write; the position key is looked
                // up under them.
                TrInt2Hex(szNum, ui4Nums, handle);
                long zptLen = ui4Nums;
                if (ZZZProtection.addElement(szNum, zptLen, (short) 0)) {
                    if (ZZZProtection.moveToSubSet()) {
                        TrNum2Hex(szNum, ui8Nums, Ptr[0]);
                        zptLen = ui8Nums;
                        //3. Seeks for exact position match
                        if (ZZZProtection.moveToElement(szNum, zptLen)) {
                            //Exact match - we need SIZE from it
                            if (ZZZProtection.moveToSubSet()) {
                                // Exact match: a record already starts at Ptr. Its stored length
                                // decides how to merge, and the old record is then removed so that
                                // step 4 can add the merged record under the same key.
                                PrevElLen = ZZZProtection.getZZZElementLength();
                                // A longer old record is kept whole in memBuf, and the new bytes
                                // overwrite its start. Example: old record of 20 bytes at 100 and
                                // a write of 8 bytes, so memBuf keeps the old bytes for 108..119.
                                if (PrevElLen > len) {
                                    memBufLen = PrevElLen;
                                    memBuf = mallocTr(memBufLen);
                                    if (memBuf == null) {
                                        String szTemp = "";
                                        szTemp = String.format("write - mallocTr(%d)", memBufLen);
                                        throw new ZZZException(szTemp);
                                    }
                                    memBufLen = ZZZProtection.getElement(memBuf, memBufLen);
                                }
                                ZZZProtection.moveToSuperSet();
                                ZZZProtection.RemoveRecordAndMoveToNext();
                            }
                            if (PrevElLen > len) {
                                System.arraycopy(buf, off, memBuf, 0, len);
                            } else if (PrevElLen < len && FindNextPtr(Ptr[0], len, NextElPtr, NextElLen)) {
                                // A shorter old record is replaced entirely. If a later record
                                // starts inside the new range and reaches past it, the buffer
                                // spans up to that record's end. Example: Ptr 100, len 10, next
                                // record at 106 with 8 bytes gives memBufLen 106-100+8 = 14.
                                memBufLen = NextElPtr[0] - Ptr[0] + NextElLen[0];
                                memBuf = mallocTr(memBufLen);
                                if (memBuf == null) {
                                    String szTemp = "";
                                    szTemp = String.format("write - mallocTr(%d)", memBufLen);
                                    throw new ZZZException(szTemp);
                                }
                                // The next record's bytes are placed at offset NextElPtr-Ptr, and
                                // the new bytes are copied over the start afterwards, so the new
                                // data wins where the two overlap.
                                NextElLen[0] = ZZZProtection.getElement(memBuf, (int) (NextElPtr[0] - Ptr[0]), NextElLen[0]);
                                ZZZProtection.moveToSuperSet();
                                ZZZProtection.RemoveRecordAndMoveToNext();
                                System.arraycopy(buf, off, memBuf, 0, len);
                            }
                        } else //3.2		If seek not successfull MUST move to previous element (PrevElPtr)
                        {
                            // No record starts at Ptr. The nearest record before Ptr must be
                            // found, because it may run into the new range and then has to be
                            // merged.
                            boolean bPrev = false;
                            zptLen = ui8Nums;
                            //Read end of file position as previous possible position - to change to FilePos
                            szNum[(int) zptLen] = 0;
                            // moveToEndElement is given the Ptr key still held in szNum, and the
                            // key of the element it lands on is read. If that key is not below
                            // Ptr, the cursor steps back one element and tries again.
                            if (ZZZProtection.moveToEndElement(szNum, zptLen)) {
                                zptLen = ZZZProtection.getZZZElementLength();
                            }
                            if ((zptLen = ZZZProtection.getElement(szNum, zptLen)) > 0) {
                                szNum[(int) zptLen] = 0;
                                PrevElPtr = Long.parseLong(new String(szNum).trim(), 16);
                                bPrev = (PrevElPtr < Ptr[0]);
                                // If neither the current key nor the previous key is below Ptr,
                                // PrevElPtr falls back to Ptr. Later code reads that as "no
                                // previous record".
                                if (!bPrev && (bPrev = ZZZProtection.moveToPreviousElement()) == true) {
                                    zptLen = ZZZProtection.getZZZElementLength();
                                    if ((zptLen = ZZZProtection.getElement(szNum, zptLen)) <= 0) {
                                        if (memBuf != null) {
                                            freeTr(memBuf);
                                        }
                                        // A previous element that exists but returns no key is
                                        // treated as a damaged protection set, and the write is
                                        // refused.
                                        throw new ZZZException("Imposible write operation, " + "Tr system error - write");
                                    }
                                    szNum[(int) zptLen] = 0;
                                    PrevElPtr = Long.parseLong(new String(szNum).trim(), 16);
                                    bPrev = (PrevElPtr < Ptr[0]);
                                }
                                if (!bPrev) {
                                    PrevElPtr = Ptr[0];
                                }
                            }
                            //Check change possibility - PrevElPtr
                            if (bPrev && ZZZProtection.moveToSubSet()) {
                                // A previous record that ends after Ptr overlaps the write, so it
                                // is moved whole into memBuf and removed. Example: record 90..110
                                // (PrevElLen 20) and Ptr 100, since 90+20 > 100.
                                PrevElLen = ZZZProtection.getZZZElementLength();
                                //GET PrevEl = [ptr .. ptr+len)
                                if (PrevElPtr + PrevElLen > Ptr[0]) {
                                    memBufLen = PrevElLen;
                                    memBuf = mallocTr(memBufLen);
                                    if (memBuf == null) {
                                        String szTemp = "";
                                        szTemp = String.format("write - mallocTr(%d)", memBufLen);
                                        throw new ZZZException(szTemp);
                                    }
                                    memBufLen = ZZZProtection.getElement(memBuf, memBufLen);
                                    ZZZProtection.moveToSuperSet();
                                    ZZZProtection.RemoveRecordAndMoveToNext();
                                }//ELSE continue without previous element to small for change 
                                else {
                                    // A previous record that ends at or before Ptr stays as it is.
                                    // The defaults are restored, so the new record starts at Ptr.
                                    PrevElPtr = Ptr[0];
                                    PrevElLen = len;
                                    ZZZProtection.moveToSuperSet();
                                    ZZZProtection.moveToNextElement();
                                }
                            }
                            //3.2.2		PrevEl MUST reach (include) Ptr. If it is not, check required additionaly elements and overlapping intervals test.
                            if (PrevElPtr == Ptr[0] || PrevElPtr + PrevElLen < Ptr[0] + len) {
                                //We need protect operation from Ptr - to [Ptr+len. Check for additionals elements:
                                boolean bRemoveNext = FindNextPtr(Ptr[0], len, NextElPtr, NextElLen);
                                //Resize memBuf and get it AS [PrevElPtr .. ] - because of PrevEl reaches Ptr or additional FOUND
                                memBufLen = NextElPtr[0] - PrevElPtr + NextElLen[0];
                                // The buffer runs from PrevElPtr to the end of the next record
                                // found, or to Ptr+len when FindNextPtr kept the defaults.
                                // Example: previous record 90..110, write at 100 with len 15, no
                                // next record: 100-90+15 = 25 bytes. reallocTr keeps the 20
                                // previous bytes at the front.
                                memBuf = reallocTr(memBuf, memBufLen);
                                if (memBuf == null) {
                                    String szTemp = "";
                                    szTemp = String.format("write - reallocTr(%d)", memBufLen);
                                    throw new ZZZException(szTemp);
                                }
                                // Only a next record that was actually found is copied in, at
                                // offset NextElPtr-PrevElPtr, and then removed. Otherwise the new
                                // bytes below fill the tail.
                                if (bRemoveNext) {
                                    NextElLen[0] = ZZZProtection.getElement(memBuf, (int) (NextElPtr[0] - PrevElPtr), NextElLen[0]);
                                    ZZZProtection.moveToSuperSet();
                                    ZZZProtection.RemoveRecordAndMoveToNext();
                                }
                                //ELSE change present stored value only
                            }
                            if (memBuf != null) {
                                // The new bytes go at their own offset inside the merged record
                                // (10 when PrevElPtr is 90 and Ptr is 100), so they override
                                // whatever the previous or next record held there.
                                System.arraycopy(buf, off, memBuf, (int) (Ptr[0] - PrevElPtr), len);
                            }
                        }
                    }
                    //4. Add the new position and move to next
                    TrNum2Hex(szNum, ui8Nums, PrevElPtr);
                    // Step 4 stores the merged record under the PrevElPtr key, or the caller's
                    // bytes when nothing was merged. Only a successful add makes the write count
                    // as done.
                    zptLen = ui8Nums;
                    if (ZZZProtection.addElement(szNum, zptLen, (short) 0)) {
                        ZZZProtection.moveToSubSet();
                        if (memBuf == null) {
                            ZZZProtection.addElement(buf, len, (short) 0);
                        } else {
                            ZZZProtection.addElement(memBuf, memBufLen, (short) 0);
                        }
                        ZZZProtection.moveToSuperSet();
                        iBytesWritten = len;
                    }
                    // Each moveToSuperSet climbs one level back, undoing the descents into the
                    // handle and Files sets made above.
                    ZZZProtection.moveToSuperSet();
                }
                ZZZProtection.moveToSuperSet();
            }
            if (memBuf != null) {
                freeTr(memBuf);
                memBuf = null;
            }
            // Only a stored write moves the tracked position, and it may grow the tracked size.
            // Example: Ptr 480, 40 bytes, size 500, so the size becomes 520 and the position 520.
            if (iBytesWritten > -1) {
                if (Ptr[0] + iBytesWritten > FileSize[0]) {
                    FileSize[0] = Ptr[0] + iBytesWritten;
                }
                SetPosAndSize(handle, Ptr[0] + iBytesWritten, FileSize[0], "write 1"); //Call after File Write Operation
            }
        } else {
            // Outside a transaction, the real file is written directly. If IsItHasTr() is true and
            // iErrorLevel is not 0, nothing is written and the result stays -1.
            if (!ZC.IsItHasTr() || ZC.iErrorLevel == 0) {
                iBytesWritten = IO.write(getRealHandle(handle), buf, off, len, "");
            }
            // When IsItHasTr() is true, a direct write is unbuffered. With write warnings enabled,
            // level 0 only beeps and level 3 throws.
            if (ZZZDefs.__SHOW_WRITE_WARNINGS__ && ZC.IsItHasTr()) {
                if (ZC.iErrorLevel == 0) {
                    if (ZZZDefs.__PLAY_BEEPS__) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                } else if (ZC.iErrorLevel == 3) {
                    throw new ZZZException("Not protected for writing !!!, Tr warning");
                }
            }
        }
        // A failed direct write throws here when IsItHasTr() is true at level 0, so the retry
        // dialog below is reached only when IsItHasTr() is false.
        if (iBytesWritten < 0 && ZC.IsItHasTr() && ZC.iErrorLevel == 0) {
            if (ZZZDefs.__PLAY_BEEPS__) {
                Toolkit.getDefaultToolkit().beep();
            }
            throw new ZZZException("Write not succesful !!!, Error");
        }
        if (iBytesWritten < 0) {
            // A failure inside a transaction, meaning the record could not be added, throws a
            // user-facing message at once and does not retry.
            if (iTr > 0) {
                throw new ZZZException("Внимание поради технически проблем структурата на ZZZ базата\nможе да е нарушена, моля възстановете от архив !!!");
            }

            if (ZC.iErrorLevel == 0) {
                // At level 0 a MsgBox asks the user, and the direct write is retried until it
                // succeeds; declining throws. At other levels the method returns -1.
                do {
                    MsgBox message = new MsgBox(null, "Не мога да извърша запис в ZZZ базата. Желаете, ли да опитам отново?", true);
                    if (!message.isOk) {
                        throw new ZZZException("Внимание поради технически проблем структурата на ZZZ базата\nе нарушена, моля възстановете от архив !!!");
                    }
                    iBytesWritten = IO.write(getRealHandle(handle), buf, off, len, "");
                } while (iBytesWritten < 0);
            }
        }
        return iBytesWritten;
    }

    //Reads the next elements in one read operation.
    //Reads from buf+off to len returned from previous "while" step
    //buf - must be in the same buffer where first reading for this element see in previous step
    //off - offset in buffer who must be used for last reading step (to continue interrupted reading operation)
    //len - length which must be readed (or greater if after this position not exist any elements)
    boolean ReadNextPtr(long Ptr, long len, int handle, byte[] buf, int off, long[] zptReaded) throws ZZZException {
        byte[] szNum = null;
        byte[] memBuf = null;		//Memory buffer for ZZZProtection data set operation
        boolean bResult = false;
        if (bNotIO()) {
            return bResult;
        }
        // Starts at the element under the protection cursor. As in FindNextPtr, the cursor steps
        // forward once if that element begins before Ptr, and the method returns false if there is
        // no element to step to.
        long zptLen = ZZZProtection.getZZZElementLength();

        // Key buffers are one byte longer than the element length, to hold the terminating zero.
        szNum = ZMem.zmalloc((int) zptLen + 1);
        if ((zptLen = ZZZProtection.getElement(szNum, zptLen)) > 0) {
            szNum[(int) zptLen] = 0;
            long zptNextElPtr = Long.parseLong(new String(szNum).trim(), 16);
            if (zptNextElPtr < Ptr) {
                if (!ZZZProtection.moveToNextElement()) {
                    return false;
                }
            }
        }
        zptLen = ZZZProtection.getZZZElementLength();
        szNum = ZMem.zrealloc(szNum, (int) zptLen + 1);
        // Walks the elements and copies each one that starts inside [Ptr, Ptr+len) into buf at off
        // plus its distance from Ptr. zptReaded[0], shared with the caller, counts the bytes of
        // the range already filled.
        for (; (zptLen = ZZZProtection.getElement(szNum, zptLen)) > 0; zptLen = ZZZProtection.getZZZElementLength()) {
            szNum[(int) zptLen] = 0;
            long zptNextElPtr = Long.parseLong(new String(szNum).trim(), 16);
            if (ZZZProtection.moveToSubSet()) {
                long zptNextElLen = ZZZProtection.getZZZElementLength();
                //Element outside of [Ptr .. Ptr+len)
                if (Ptr > zptNextElPtr || Ptr + len <= zptNextElPtr) {
                    // The first element beyond the range ends the walk with false. Any part of the
                    // range after the last copied element is not filled here.
                    ZZZProtection.moveToSuperSet();
                    return false;
                }
                // A gap before the element is read from the real file. Example: Ptr 100, zptReaded
                // 4, element at 110, so the 6 bytes 104..109 are read into buf at off+4 and
                // zptReaded becomes 10.
                if (Ptr + zptReaded[0] < zptNextElPtr) {
                    IO.lseek(getRealHandle(handle), Ptr + zptReaded[0], 0, "");
                    IO.read(getRealHandle(handle), buf, (int) (off + zptReaded[0]), (int) (zptNextElPtr - (Ptr + zptReaded[0])), "");
                    //GetPosAndSize call in read() before seek() and after read() call !!! !!!
                    long[] zptPos = new long[1];
                    long[] zptSize = new long[1];
                    GetPosAndSize(handle, zptPos, zptSize);
                    // The gap was read from the real file, so the tracked position is set to the
                    // element start; the tracked size is kept.
                    SetPosAndSize(handle, zptNextElPtr, zptSize[0], "readNextPtr 1");
                    zptReaded[0] = zptNextElPtr - Ptr;
                }
                // An element running past Ptr+len is copied only up to the end of the range, which
                // completes the read and returns true. Example: Ptr 100, len 20, element at 115
                // with 10 bytes, so 5 bytes are copied and zptReaded grows by 5.
                if (Ptr + len < zptNextElPtr + zptNextElLen) {
                    memBuf = mallocTr(zptNextElLen);
                    if (memBuf == null) {
                        String szTemp = "";
                        szTemp = String.format("readNextPtr - mallocTr(%d)", zptNextElLen);
                        throw new ZZZException(szTemp);
                    }
                    zptNextElLen = ZZZProtection.getElement(memBuf, zptNextElLen);
                    System.arraycopy(memBuf, 0, buf, (int) (off + zptReaded[0]), (int) ((Ptr + len) - zptNextElPtr));
                    zptReaded[0] += ((Ptr + len) - zptNextElPtr);
                    freeTr(memBuf);
                    memBuf = null;
                    ZZZProtection.moveToSuperSet();
                    return true;
                }
                // An element fully inside the range is copied whole at the current offset, and the
                // walk moves on to the next element. Running out of elements returns false.
                zptNextElLen = ZZZProtection.getElement(buf, (int) (off + zptReaded[0]), zptNextElLen);
                zptReaded[0] += (zptNextElLen);
                ZZZProtection.moveToSuperSet();
                if (!ZZZProtection.moveToNextElement()) {
                    return false;
                }
            }
        }
        return false;
    }

    //ERROR conditions:
    // retval=-1,
    @Override
    public int read(int handle, byte[] buf, int off, int len, String szComment) throws ZZZException {
        int iBytesReaded = -1;
        if (bNotIO()) {
            return iBytesReaded;
        }
        long[] Ptr = new long[1];
        // The start comes from this object's own tell, so it is the tracked position inside a
        // transaction and the real position outside one.
        Ptr[0] = IOProt.tell(handle, szDontShow);
        long[] FileSize = new long[1];
        FileSize[0] = -1;
        if (iTr > 0) {
            // Inside a transaction this replaces Ptr and FileSize with the slot's tracked values.
            GetPosAndSize(handle, Ptr, FileSize);
            byte[] memBuf = null;		//Memory buffer for ZZZProtection data set operation
            byte[] szNum = new byte[czptPtrLen];		//Hex text of handle or position used as element key
            long zptLen;
            long[] PrevElPtr = new long[1];
            PrevElPtr[0] = Ptr[0];
            long[] PrevElLen = new long[1];
            PrevElLen[0] = len;
            boolean bReadNext = false;
            // Unlike write, the Files key and the handle key are only looked up here. A handle
            // with nothing buffered skips to the real read at the end.
            if (ZZZProtection.moveToElement(cszSetFiles.getBytes(), cszSetFiles.length())
                    && ZZZProtection.moveToSubSet()) {
                TrInt2Hex(szNum, ui4Nums, handle);
                zptLen = ui4Nums;
                if (ZZZProtection.moveToElement(szNum, zptLen) && ZZZProtection.moveToSubSet()) {
                    TrNum2Hex(szNum, ui8Nums, Ptr[0]);
                    zptLen = ui8Nums;
                    //Seek for exact match
                    if (ZZZProtection.moveToElement(szNum, zptLen)) {
                        //exact match - we need SIZE from it
                        if (ZZZProtection.moveToSubSet()) {
                            // Exact match: the record that starts at Ptr is read whole into
                            // memBuf.
                            PrevElLen[0] = ZZZProtection.getZZZElementLength();
                            long memBufLen = PrevElLen[0];
                            memBuf = mallocTr(memBufLen);
                            if (memBuf == null) {
                                String szTemp = "";
                                szTemp = String.format("read - mallocTr(%d)", memBufLen);
                                throw new ZZZException(szTemp);
                            }
                            memBufLen = ZZZProtection.getElement(memBuf, memBufLen);
                            ZZZProtection.moveToSuperSet();
                        }
                        // A record at least len bytes long answers the whole read. A shorter
                        // record fills its own length, and ReadNextPtr continues after it, reusing
                        // PrevElLen as its zptReaded counter. Example: a 6-byte record and len 10,
                        // so 6 bytes are copied and ReadNextPtr starts at offset 6.
                        if (PrevElLen[0] >= len) {
                            System.arraycopy(memBuf, 0, buf, off, len);
                        } else //Part from memBuf, the rest from the next elements
                        if (PrevElLen[0] < len) {
                            System.arraycopy(memBuf, 0, buf, off, (int) PrevElLen[0]);
                            if (ZZZProtection.moveToNextElement()) {
                                ReadNextPtr(Ptr[0], len, handle, buf, off, PrevElLen);
                            }
                        }
                        // The read is reported as len bytes whenever an exact record is found.
                        iBytesReaded = len;
                    } else //3.2		If seek not successfull MUST move to previous element (PrevElPtr)
                    {
                        // No record starts at Ptr. The previous record is located the same way as
                        // in write, but here it is only read, never removed.
                        boolean bPrev = false;
                        zptLen = ui8Nums;
                        //Read end of file position as previous possible position - to change to FilePos
                        szNum[(int) zptLen] = 0;
                        if (ZZZProtection.moveToEndElement(szNum, zptLen)) {
                            zptLen = ZZZProtection.getZZZElementLength();
                        }
                        if ((zptLen = ZZZProtection.getElement(szNum, zptLen)) > 0) {
                            szNum[(int) zptLen] = 0;
                            PrevElPtr[0] = Long.parseLong(new String(szNum).trim(), 16);
                            bPrev = (PrevElPtr[0] < Ptr[0]);
                            if (!bPrev && (bPrev = ZZZProtection.moveToPreviousElement()) == true) {
                                zptLen = ZZZProtection.getZZZElementLength();
                                if ((zptLen = ZZZProtection.getElement(szNum, zptLen)) <= 0) {
                                    if (memBuf != null) {
                                        freeTr(memBuf);
                                    }
                                    throw new ZZZException("Imposible read operation" + "Tr system error - read");
                                }
                                szNum[(int) zptLen] = 0;
                                PrevElPtr[0] = Long.parseLong(new String(szNum).trim(), 16);
                                bPrev = (PrevElPtr[0] < Ptr[0]);
                            }
                            if (!bPrev) {
                                // Assigning the array makes PrevElPtr and Ptr the same object, so
                                // PrevElPtr[0] equals Ptr[0]. Below, that selects the "no previous
                                // record" case.
                                PrevElPtr = Ptr;
                            }
                        }
                        if (bPrev) {
                            if (ZZZProtection.moveToSubSet()) {
                                PrevElLen[0] = ZZZProtection.getZZZElementLength();
                                //GET PrevEl = [ptr .. ptr+len)
                                if (PrevElPtr[0] + PrevElLen[0] > Ptr[0]) {
                                    // A previous record that reaches past Ptr is copied into
                                    // memBuf. The part from Ptr onward is copied into buf later,
                                    // after ReadNextPtr has filled the rest.
                                    long memBufLen = PrevElLen[0];
                                    memBuf = mallocTr(memBufLen);
                                    if (memBuf == null) {
                                        String szTemp = "";
                                        szTemp = String.format("read - mallocTr(%d)", memBufLen);
                                        throw new ZZZException(szTemp + "ZZZStreamProt");
                                    }
                                    memBufLen = ZZZProtection.getElement(memBuf, memBufLen);
                                }//ELSE continue without previous element to small for change
                                else {
                                    PrevElPtr = Ptr;
                                    PrevElLen[0] = len;
                                }
                                ZZZProtection.moveToSuperSet();
                            }
                            // Stepping past the previous record leaves the cursor on the first
                            // candidate after Ptr for ReadNextPtr. bReadNext records that such an
                            // element exists.
                            if (ZZZProtection.moveToNextElement()) {
                                bReadNext = true;
                            }
                        }
                        //3.2.2		PrevEl MUST reach (include) Ptr. If it is not, check required additionaly elements and overlapping intervals test.
                        if (PrevElPtr[0] == Ptr[0] || PrevElPtr[0] + PrevElLen[0] < Ptr[0] + len) {
                            long[] zptReaded = new long[1];
                            // Counts the bytes, from Ptr onward, that the previous record already
                            // supplies. Example: record 90..110 and Ptr 100 give 20-(100-90) = 10,
                            // so ReadNextPtr fills from buf offset 10. With no previous record the
                            // count is 0.
                            zptReaded[0] = PrevElLen[0] - (Ptr[0] - PrevElPtr[0]);
                            if (PrevElPtr[0] == Ptr[0]) {
                                zptReaded[0] = 0;
                            }
                            // The result of ReadNextPtr replaces bReadNext, so a range with no
                            // completing element gives false.
                            bReadNext = ReadNextPtr(Ptr[0], len, handle, buf, off, zptReaded);
                        }
                        if (memBuf != null) {
                            // Copies the overlap of the previous record with [Ptr, Ptr+len): the
                            // rest of the record when it ends inside the range, otherwise exactly
                            // len bytes. It runs after ReadNextPtr but writes only below the
                            // starting zptReaded offset, so it does not overwrite what ReadNextPtr
                            // filled.
                            if (PrevElPtr[0] + PrevElLen[0] < Ptr[0] + len) {
                                System.arraycopy(memBuf, (int) (Ptr[0] - PrevElPtr[0]), buf, off, (int) (PrevElLen[0] - (Ptr[0] - PrevElPtr[0])));
                            } else {
                                System.arraycopy(memBuf, (int) (Ptr[0] - PrevElPtr[0]), buf, off, len);
                            }
                            iBytesReaded = len;
                        } else if (bReadNext) {
                            iBytesReaded = len;
                        }
                    }
                    ZZZProtection.moveToSuperSet();
                }
                ZZZProtection.moveToSuperSet();
            }
            if (memBuf != null) {
                freeTr(memBuf);
                memBuf = null;
            }
        }
        // An answer from the buffer moves the tracked position past the read. Otherwise the real
        // file is read starting at Ptr.
        if (iBytesReaded > -1) {
            SetPosAndSize(handle, Ptr[0] + iBytesReaded, FileSize[0], ""); //Call after File Read Operation
        } else {
            // Outside a transaction Ptr is the real position, so this seek leaves the file where
            // it is. Inside one, it moves the real file to the tracked position first.
            IO.lseek(getRealHandle(handle), Ptr[0], 0, "");
            iBytesReaded = IO.read(getRealHandle(handle), buf, off, len, "");
            //GetPosAndSize call in read() before seek() and after read() call !!! !!!
            long[] zptPos = new long[1];
            long[] zptSize = new long[1];
            GetPosAndSize(handle, zptPos, zptSize);
            // Advances the tracked position by the bytes read and keeps the tracked size. Both
            // updates take effect only inside a transaction.
            SetPosAndSize(handle, Ptr[0] + iBytesReaded, zptSize[0], ""); //Call after File Read Operation
        }
        return iBytesReaded;
    }

    //Checks file for access.
    //ERROR conditions:
    // retval=-1
    //szPath format: text "a:\dir\\file.zzz"
    @Override
    public int access(String path, int mode, String szComment) {
        // Mode 0 checks that the file exists, 2 write access, 4 read access, 6 both; any other
        // mode gives -1. The result is 0 on success, which is what the marker checks in this class
        // test for.
        int iResult = -1;
        File f = new File(path);
        if (mode == 0) {
            if (f.exists()) {
                iResult = 0;
            }
        } else if (mode == 0x0002) {
            if (f.canWrite()) {
                iResult = 0;
            }
        } else if (mode == 0x0004) {
            if (f.canRead()) {
                iResult = 0;
            }
        } else if (mode == 0x0006) {
            if (f.canRead() && f.canWrite()) {
                iResult = 0;
            }
        }
        return iResult;
    }

    //Deletes a file specified by szPath exist.
    //ERROR conditions:
    // retval=-1,
    @Override
    public int remove(String path, String szComment) {
        // Returns 0 only when File.delete succeeds; a missing file gives -1.
        int iResult = -1;
        File f = new File(path);
        if (f.delete()) {
            iResult = 0;
        }
        return iResult;
    }

    //Determine end of file position 
    @Override
    public boolean eof(int handle, String szComment) {
        // Compares tracked values, so the result is meaningful only inside a transaction. Outside
        // one, GetPosAndSize gives -1 for both values and the result is true.
        long[] Pos = new long[1];
        long[] Size = new long[1];
        GetPosAndSize(handle, Pos, Size);
        return Pos[0] >= Size[0];
    }
	///////////////////////////////////////////////////
    //////////////////////////////////////////////////

    //Hex converter for a pointer, zero padded to len digits, into the caller's buffer
    int TrNum2Hex(byte[] buffer, int len, long ptr) {
        // Formats ptr as uppercase hex, zero-padded to at least len digits, and copies it without
        // a terminator; 255 with len 8 gives 000000FF. A value needing more digits than the buffer
        // holds makes arraycopy throw.
        byte[] hex = String.format("%0" + len + "X", ptr).getBytes();
        System.arraycopy(hex, 0, buffer, 0, hex.length);
        return hex.length;
    }

    //Hex converter for an int, zero padded to len digits, into the caller's buffer
    int TrInt2Hex(byte[] buffer, int len, int ptr) {
        // Works like TrNum2Hex for an int. A negative value is formatted as its 8-digit two's
        // complement, so -1 gives FFFFFFFF.
        byte[] hex = String.format("%0" + len + "X", ptr).getBytes();
        System.arraycopy(hex, 0, buffer, 0, hex.length);
        return hex.length;
    }

    //Tr Begin and End methods
    void Tr() {
        // Only resets state through TrInit. The file names are built separately by
        // InitTrFileNames.
        TrInit();
    }

    //BASEPATHNAME..(mask)..+(iLevel), returned
    String MakeTrFileName(String szBaseFileName, String szTrFileName, String szMask, int iLevel) {
        // The szTrFileName argument is overwritten, so only the return value matters. Example:
        // base data.zzz, mask FP and level 0 give data.zzz.FP0.
        String szExt = String.format("%s%d", szMask, iLevel);
        szTrFileName = szBaseFileName + "." + szExt;
        return szTrFileName;
    }

    /**
     * Nulls the four marker and registry names. They must be rebuilt by InitTrFileNames before any
     * marker check, because access on a null path fails inside new File.
     */
    void InitTrFileNamePointers() {
        PROTECTIONZZZ = null;
        PROTECTIONEND = null;
        FILEOPENZZZ = null;
        FILEOPENEND = null;
    }

    /**
     * Builds the four names from ZC.GetZFN() with masks FP, EP, FO and EO at level 0. It does this
     * only when IsItHasTr() is true; otherwise the names keep their current values.
     */
    void InitTrFileNames() throws ZZZException {
        ZC66 ZC = (ZC66) GetZC();
        if (ZC == null) {
            return;
        }
        if (ZC.IsItHasTr()) {
            InitTrFileNamePointers();
            PROTECTIONZZZ = new String("");
            PROTECTIONEND = new String("");
            FILEOPENZZZ = new String("");
            FILEOPENEND = new String("");
            if (PROTECTIONZZZ == null || PROTECTIONEND == null || FILEOPENZZZ == null || FILEOPENEND == null) {
                throw new ZZZException("No memory for InitTrFileNames!, " + "Tr system error");
            }
            PROTECTIONZZZ = MakeTrFileName(ZC.GetZFN(), PROTECTIONZZZ, "FP", 0);
            PROTECTIONEND = MakeTrFileName(ZC.GetZFN(), PROTECTIONEND, "EP", 0);
            FILEOPENZZZ = MakeTrFileName(ZC.GetZFN(), FILEOPENZZZ, "FO", 0);
            FILEOPENEND = MakeTrFileName(ZC.GetZFN(), FILEOPENEND, "EO", 0);
        }
    }

    /**
     * Drops the four names, which leaves them null until InitTrFileNames runs again.
     */
    void FreeTrFileNames() {
        if (PROTECTIONZZZ != null) {
            PROTECTIONZZZ = null;
        }
        if (PROTECTIONEND != null) {
            PROTECTIONEND = null;
        }
        if (FILEOPENZZZ != null) {
            FILEOPENZZZ = null;
        }
        if (FILEOPENEND != null) {
            FILEOPENEND = null;
        }
        InitTrFileNamePointers();
    }

    //Tr System initialisation
    boolean TrInit()
    {
        boolean bResult = false;
        if (bNotIO()) {
            return bResult;
        }

        // Resets the state shared by the transaction and copy code: the values saved before a
        // transaction, the copy flags, the identity handle mapping, the nesting level and the
        // protection set. The file names are cleared too, so InitTrFileNames must run after this.
        ZZZFileSizeBeforeTr = 0;//All TPR start
        ZCPtrBeforeTr = 0;		//All TPR start
        ZZZDSQPBeforeTr = 0;//All TPR start
        PreviousSetBeforeTr = 0;//All TPR start
        //For copy and delete bad writens
        bCopy = false;		//All TPR start
        bCopyFileEnd = false;
        ZZZCopyFileName = "";
        ZZZCopyFile = -1;
        zptZZZCopyedBytes = 0;	//All TPR start

        //Prot Handles initialization
        bInitHandleParams = true;	//All TPR start
        InitFileOpenRealHandle(); //After bInitHandleParams

        //Nesting level TPR begin\end
        iTr = 0;//All TPR start	
        ZZZProtection = null;

        //Initialyze Tr file Names
        InitTrFileNamePointers();

        return true;
    }

    /**
     * Startup form: recovery runs with bBreakTr false, so registered files are reopened by their
     * paths.
     */
    int TrCheck(boolean bTr) throws ZZZException {
        return TrCheck(bTr, false);
    }

    //Begin Check File Operations
    int TrCheck(boolean bTr, boolean bBreakTr) throws ZZZException {
        int iResult = 0; //Not changed
        if (bNotIO()) {
            return iResult;
        }
        if (bTr) {
            // PROTECTIONEND exists only while endTr replays buffered records into the files, so
            // finding it means a commit stopped part way. The whole protection file is replayed
            // again, which rewrites the same bytes at the same positions, and the result 1 reports
            // that.
            if (IOProt.access(PROTECTIONEND, 0, "") == 0) //If PROTECTIONEND exists, breaked write operation detected
            {
                iResult = 1;
                // The replay also needs the registry to know which file each handle belongs to,
                // and the registry counts only while FILEOPENEND exists. Without it, only the
                // marker and protection files are removed.
                if (IOProt.access(FILEOPENEND, 0, "") == 0) //If FILEOPENEND exists, breaked write operation detected
                {
                    // The registry set is opened from FILEOPENZZZ if it is not already held, and
                    // it is shared with the other registry methods.
                    if (ZZZFileOpen == null) {
                        ZZZFileOpen = new ZC66(4);
                        ZZZFileOpen.open(FILEOPENZZZ);
                    }
                    // Each registry walk starts at the main set and enters its subset, the level
                    // that holds the Names and Handles indexes.
                    ZZZFileOpen.ZZZSetPtr(ZZZFileOpen.mainSetPtr);
                    ZZZFileOpen.moveToSubSet();
                    // Path names are read up to 1000 bytes and the four hex fields up to
                    // czptPtrLen (10) bytes.
                    long zptFileNameLen = 1000;
                    int ciMaxTempTextLen = czptPtrLen;
                    // One byte more than each limit, for the terminating zero.
                    byte[] szFileName = new byte[(int) zptFileNameLen + 1];
                    byte[] szFileHandle = new byte[ciMaxTempTextLen + 1];
                    byte[] szFileAccess = new byte[ciMaxTempTextLen + 1];
                    byte[] szFileShFlag = new byte[ciMaxTempTextLen + 1];
                    byte[] szFileMode = new byte[ciMaxTempTextLen + 1];
                    if (ZZZFileOpen.moveToElement(cszSetNames.getBytes(), cszSetNames.length())) {
                        if (ZZZFileOpen.moveToSubSet()) {
                            if (ZZZFileOpen.moveToFirstElement()) {
                                // One pass for each registered path. The condition below descends
                                // into its Handles, Access, ShFlag and Mode sets in turn, reads
                                // each value and climbs back to the path level; if any step fails,
                                // that path is skipped.
                                do {	//Loop over all names
                                    long zptMaxFileHandle = ciMaxTempTextLen;
                                    long zptMaxFileAccess = ciMaxTempTextLen;
                                    long zptMaxFileShFlag = ciMaxTempTextLen;
                                    long zptMaxFileMode = ciMaxTempTextLen;
                                    zptFileNameLen = 1000;
                                    if ((zptFileNameLen = ZZZFileOpen.getElement(szFileName, zptFileNameLen)) > 0) {
                                        if (ZZZFileOpen.moveToSubSet()
                                                && ZZZFileOpen.moveToElement(cszSetHandles.getBytes(), cszSetHandles.length())
                                                && ZZZFileOpen.moveToSubSet()
                                                && (zptMaxFileHandle = ZZZFileOpen.getElement(szFileHandle, zptMaxFileHandle)) > 0
                                                && ZZZFileOpen.moveToSuperSet()
                                                && ZZZFileOpen.moveToElement(cszSetFileAccess.getBytes(), cszSetFileAccess.length())
                                                && ZZZFileOpen.moveToSubSet()
                                                && (zptMaxFileAccess = ZZZFileOpen.getElement(szFileAccess, zptMaxFileAccess)) > 0
                                                && ZZZFileOpen.moveToSuperSet()
                                                && ZZZFileOpen.moveToElement(cszSetFileShFlag.getBytes(), cszSetFileShFlag.length())
                                                && ZZZFileOpen.moveToSubSet()
                                                && (zptMaxFileShFlag = ZZZFileOpen.getElement(szFileShFlag, zptMaxFileShFlag)) > 0
                                                && ZZZFileOpen.moveToSuperSet()
                                                && ZZZFileOpen.moveToElement(cszSetFileMode.getBytes(), cszSetFileMode.length())
                                                && ZZZFileOpen.moveToSubSet()
                                                && (zptMaxFileMode = ZZZFileOpen.getElement(szFileMode, zptMaxFileMode)) > 0
                                                && ZZZFileOpen.moveToSuperSet()
                                                && ZZZFileOpen.moveToSuperSet()) {
                                            // Recovery must not run while a transaction's
                                            // protection set is held; that case throws.
                                            if (this.ZZZProtection != null) {
                                                throw new ZZZException("ZZZProtection!=NULL, " + "TrCheck");
                                            }
                                            //Local protection set, the field stays untouched
                                            ZC66 ZZZProtection = new ZC66(4);
                                            ZZZProtection.open(PROTECTIONZZZ);
                                            //Open the file[i]
                                            szFileHandle[(int) zptMaxFileHandle] = 0;
                                            szFileAccess[(int) zptMaxFileAccess] = 0;
                                            szFileShFlag[(int) zptMaxFileShFlag] = 0;
                                            szFileMode[(int) zptMaxFileMode] = 0;
                                            // The flags were stored as hex text and are parsed
                                            // back with radix 16. trim() removes the terminating
                                            // zero bytes.
                                            int iFileAccess = Integer.parseInt(new String(szFileAccess).trim(), 16);
                                            int iFileShFlag = Integer.parseInt(new String(szFileShFlag).trim(), 16);
                                            int iFileMode = Integer.parseInt(new String(szFileMode).trim(), 16);
                                            szFileName[(int) zptFileNameLen] = 0;
                                            int iFileHandle = -1;
                                            // During breakTr the files are still open, so the
                                            // recorded handle is mapped to its real handle. At
                                            // startup, each file is opened again by path with its
                                            // recorded flags.
                                            if (bBreakTr) {
                                                iFileHandle = getRealHandle(Integer.parseInt(new String(szFileHandle).trim(), 16)); //Must be already openned
                                            } else {
                                                iFileHandle = IO.sopen(new String(szFileName, 0, (int) zptFileNameLen), iFileAccess, iFileShFlag, iFileMode, "");
                                            }
                                            byte[] szNum = new byte[czptPtrLen];
                                            if (ZZZProtection.moveToElement(cszSetFiles.getBytes(), cszSetFiles.length())) {
                                                ZZZProtection.moveToSubSet();
                                                if (ZZZProtection.moveToElement(szFileHandle, zptMaxFileHandle)) {
                                                    ZZZProtection.moveToSubSet();
                                                    if (ZZZProtection.moveToFirstElement()) {
                                                        byte[] Element = null;
                                                        // Every stored position/data pair for this handle is
                                                        // written back at its position in the file, which
                                                        // redoes the transaction's writes.
                                                        do {	//Loop among all pos\len pairs
                                                            long pLength = ZZZProtection.getZZZElementLength();
                                                            pLength = ZZZProtection.getElement(szNum, pLength);		//Get Pos from record
                                                            szNum[(int) pLength] = 0;
                                                            long Position = Long.parseLong(new String(szNum).trim(), 16);
                                                            ZZZProtection.moveToSubSet();
                                                            //Get pos element
                                                            long eLength = ZZZProtection.getZZZElementLength();
                                                            // The element buffer grows as needed, is reused
                                                            // across pairs, and is freed after the loop.
                                                            Element = reallocTr(Element, eLength);
                                                            if (Element == null) {
                                                                throw new ZZZException("Element==NULL, endTr");
                                                            }
                                                            //Reading ZZZ from ZC at this position
                                                            eLength = ZZZProtection.getElement(Element, eLength);
                                                            //Writes at position same value (from sopen)
                                                            IO.lseek(iFileHandle, Position, 0, "");
                                                            IO.write(iFileHandle, Element, 0, (int) eLength, "");
                                                            //Greeby, and for other file in the copyTo() array
                                                            if (bCopy && szFileName.equals(ZZZCopyFileName)) {
                                                                if (bCopyFileEnd) {
                                                                    IO.lseek(ZZZCopyFile, Position, 0, "");
                                                                    IO.write(ZZZCopyFile, Element, 0, (int) eLength, "");
                                                                    IO.lseek(ZZZCopyFile, zptZZZCopyedBytes, 0, "");
                                                                } else {
                                                                    if (Position < zptZZZCopyedBytes) {
                                                                        IO.lseek(ZZZCopyFile, Position, 0, "");
                                                                        IO.write(ZZZCopyFile, Element, 0, (int) Math.min(eLength, zptZZZCopyedBytes - Position), "");
                                                                        IO.lseek(ZZZCopyFile, zptZZZCopyedBytes, 0, "");
                                                                    }
                                                                }
                                                            }
                                                            //Next pair in same set
                                                            ZZZProtection.moveToSuperSet();
                                                            if (ZZZDefs.__PLAY_BEEPS__) {
                                                                Toolkit.getDefaultToolkit().beep();
                                                            }
                                                        } while (ZZZProtection.moveToNextElement());	//Loop over all pos\len pairs
                                                        freeTr(Element);
                                                        Element = null;
                                                    }
                                                    ZZZProtection.moveToSuperSet();
                                                }
                                                ZZZProtection.moveToSuperSet();
                                            }
                                            //Remove previous protections
                                            ZZZProtection = null;
                                            // The file handle is closed after its records are
                                            // replayed, in both the startup case and the break
                                            // case.
                                            IO.close(iFileHandle, "");
                                        }
                                    } //Loop over all names
                                } while (ZZZFileOpen.moveToNextElement());
                            }
                        }
                    }
                    // After all paths are replayed the registry set is dropped. The files removed
                    // below make sure recovery does not run again.
                    ZZZFileOpen = null;
                }
                // At the end cleaning, IO interface
                if (IOProt.access(PROTECTIONEND, 0, "") == 0) {
                    IOProt.remove(PROTECTIONEND, "");
                }
                if (IOProt.access(PROTECTIONZZZ, 0, "") == 0) {
                    IOProt.remove(PROTECTIONZZZ, "");
                }
                if (IOProt.access(FILEOPENEND, 0, "") == 0) {
                    IOProt.remove(FILEOPENEND, "");
                }
                if (IOProt.access(FILEOPENZZZ, 0, "") == 0) {
                    IOProt.remove(FILEOPENZZZ, "");
                }
            } else //In case of PROTECTIONZZZ file staye in file system, PROTECTIONEND was removed in previous step 
            {
                // No commit was interrupted. Protection and registry files left over from an
                // earlier session are removed, and 0 is returned.
                if (IOProt.access(PROTECTIONZZZ, 0, "") == 0) {
                    IOProt.remove(PROTECTIONZZZ, "");
                }
                if (IOProt.access(FILEOPENEND, 0, "") == 0) {
                    IOProt.remove(FILEOPENEND, "");
                }
                if (IOProt.access(FILEOPENZZZ, 0, "") == 0) {
                    IOProt.remove(FILEOPENZZZ, "");
                }
            }
        }
        return iResult;
    }

    //Read params for open files below the very first TPR in this session.
    //Params are:
    //		(file name must be open) for realy close and open for Tr 
    //		position 
    //		size (or realy size)
    boolean ReadFilesParamsBeforeTr() throws ZZZException {
        boolean bResult = true;
        if (bNotIO()) {
            return bResult;
        }
        ZC66 ZC = (ZC66) GetZC();
        // Works only when FILEOPENEND marks the registry as valid. The marker is removed while the
        // registry is read and recreated afterwards, so an interruption leaves the registry marked
        // invalid.
        if (IOFile.access(FILEOPENEND, 0, "") == 0) //If FILEOPENEND exists, this is first TPR in session
        {
            IOFile.remove(FILEOPENEND, "");
            if (ZZZFileOpen == null) {
                ZZZFileOpen = new ZC66(4);
                ZZZFileOpen.open(FILEOPENZZZ);
            }
            ZZZFileOpen.ZZZSetPtr(ZZZFileOpen.mainSetPtr);
            ZZZFileOpen.moveToSubSet();
            long zptFileNameLen = 1000;
            int ciMaxTempTextLen = czptPtrLen;
            long zptMaxFileHandle = ciMaxTempTextLen;
            long zptMaxFilePos = ciMaxTempTextLen;
            long zptMaxFileSize = ciMaxTempTextLen;
            byte[] szFileName = new byte[1000];
            szFileName[0] = 0;
            byte[] szFileHandle = new byte[ciMaxTempTextLen];
            szFileHandle[0] = 0;
            byte[] szFilePos = new byte[ciMaxTempTextLen];
            szFilePos[0] = 0;
            byte[] szFileSize = new byte[ciMaxTempTextLen];
            szFileSize[0] = 0;
            if (ZZZFileOpen.moveToElement(cszSetNames.getBytes(), cszSetNames.length())) {
                if (ZZZFileOpen.moveToSubSet()) {
                    if (ZZZFileOpen.moveToFirstElement()) {
                        // For each registered path, the first handle is read and the file's real
                        // position and size become the tracked values, so transactional writes
                        // start from the current state of the file.
                        do {	//Seek for handle
                            bResult = false;
                            zptMaxFileHandle = ciMaxTempTextLen; //Init it because if modified in previous runs !!! 
                            zptMaxFilePos = ciMaxTempTextLen; //Init it because if modified in previous runs !!! 
                            zptMaxFileSize = ciMaxTempTextLen; //Init it because if modified in previous runs !!! 
                            zptFileNameLen = 1000;
                            //MUST READ FILE NAME FROM FILE OPEN FILE....
                            zptFileNameLen = ZZZFileOpen.getElement(szFileName, zptFileNameLen);
                            szFileName[(int) zptFileNameLen] = 0;
                            if (ZZZFileOpen.moveToSubSet()
                                    && ZZZFileOpen.moveToElement(cszSetHandles.getBytes(), cszSetHandles.length())
                                    && ZZZFileOpen.moveToSubSet()
                                    && (zptMaxFileHandle = ZZZFileOpen.getElement(szFileHandle, zptMaxFileHandle)) > 0) {
                                szFileHandle[(int) zptMaxFileHandle] = 0;
                                int iFileHandle = Integer.parseInt(new String(szFileHandle).trim(), 16);
                                //get file open params and file position and size
                                long[] zptPos = new long[1];
                                long[] zptSize = new long[1];
                                GetFilePositionAndSize(getRealHandle(iFileHandle), zptPos, zptSize);
                                //Sets file size to the TrParamsBefore file open
                                SetFileOpenPosition(iFileHandle, zptPos[0]);
                                SetFileOpenSize(iFileHandle, zptSize[0]);
                                // For the ZZZ file handle ZC.GetZFH(), the same values are saved
                                // as the pre-transaction size and position that breakTr restores.
                                if (iFileHandle == ZC.GetZFH()) {
                                    ZZZRealFileSizeBeforeTr = zptSize[0];
                                    ZZZRealFilePosBeforeTr = zptPos[0];
                                }
                                // bResult becomes true only if the cursor climbs back to the path
                                // level. The loop stops at the first path where that fails, and
                                // the failure throws below.
                                if (ZZZFileOpen.moveToSuperSet()//present at least one handle
                                        && ZZZFileOpen.moveToSuperSet()) {
                                    bResult = true;
                                }
                            }
                        } while (ZZZFileOpen.moveToNextElement() && bResult);
                    }
                    if (!bResult) {
                        throw new ZZZException("END !bOK, beginTr");
                    }
                }
            }
            //Does not save ZZZFileOpen - see later. This is "ZZZ" file for marking end tpr position.
            int iFileOpenEnd = IO.sopen(FILEOPENEND, 33026, 64, 384, "");
            // The marker file is recreated holding the 3 bytes END, using the same open flags as
            // every other marker file in this class.
            IO.write(iFileOpenEnd, "END".getBytes(), 0, 3, "");
            IO.close(iFileOpenEnd, "");
        }
        return bResult;
    }

    //If iTr==0, iTr++ and open ZZZProtection
    boolean beginTr() throws ZZZException {
        boolean bResult = false;
        if (bNotIO()) {
            return bResult;
        }
        ZC66 ZC = (ZC66) GetZC();
        // Only the outermost call with IsItHasTr() true starts a transaction. It captures file
        // positions and ZC state for breakTr, deletes any old PROTECTIONZZZ file and opens a fresh
        // protection set on it.
        if (iTr == 0 && ZC.IsItHasTr()) {
            if (!ReadFilesParamsBeforeTr()) {
                return false;
            }
            ZZZFileSizeBeforeTr = ZC.GetZZZFileSize();
            ZZZDSQPBeforeTr = ZC.GetZDSQP();
            ZCPtrBeforeTr = ZC.GetZCPtr();
            PreviousSetBeforeTr = ZC.ZZZ.GetPrS();
            //Remove tech string file (marker closing)
            if (IOProt.access(PROTECTIONZZZ, 0, "") == 0) {
                IOProt.remove(PROTECTIONZZZ, "");
            }
            // A protection set still held at nesting level 0 means an earlier transaction was
            // neither ended nor broken. Opening a new one would lose its records, so this throws.
            if (ZZZProtection != null) {
                throw new ZZZException("ZZZProtection!=NULL, " + "beginTr");
            }
            ZZZProtection = new ZC66(4);
            ZZZProtection.open(PROTECTIONZZZ);
            // Remembers the owning thread, so that copyTo waits only for transactions run by other
            // threads.
            trThread = Thread.currentThread();
        }
        //Increment nesting level
        iTr++;
        // iTr is incremented on every call, even when IsItHasTr() is false, while endTr decrements
        // it only when IsItHasTr() is true.
        return true;
    }

    /**
     * Indexes into the four-element arrays used by _splitpath and _makepath.
     */
    private int iDrive = 0;
    private int iDir = 1;
    private int iName = 2;
    private int iExt = 3;

    /**
     * Returns the array {drive, dir, name, ext}. The drive is the text before the first ':' or
     * empty, and ext starts at the last '.' and includes it.
     */
    String[] _splitpath(String sPath) {
        String[] slResult = new String[4];
        // drive letter
        int iIndexOfDrive = sPath.indexOf(':');
        if (iIndexOfDrive >= 0) {
            slResult[iDrive] = sPath.substring(0, iIndexOfDrive);
        } else {
            slResult[iDrive] = "";
            iIndexOfDrive = 0;
        }
        int iIndexOfExt = sPath.lastIndexOf('.');
        if (iIndexOfExt >= 0) {
            slResult[iExt] = sPath.substring(iIndexOfExt);
        } else {
            slResult[iExt] = "";
            iIndexOfExt = sPath.length();
        }
        String sTemp = sPath.substring(iIndexOfDrive + 1, iExt);
        int iIndexOfName = sTemp.lastIndexOf(File.pathSeparator);
        if (iIndexOfName >= 0) {
            slResult[iDir] = sTemp.substring(0, iIndexOfName);
            slResult[iName] = sTemp.substring(iIndexOfName + 1);
        } else {
            slResult[iDir] = "";
            slResult[iName] = sTemp;
        }
        return slResult;
    }

    /**
     * Joins the parts, skipping any part that is empty.
     */
    String _makepath(String[] slElements) {
        String sResult = "";
        if (!slElements[iDrive].equals("")) {
            sResult = slElements[iDrive] + ":";
        }
        if (!slElements[iDir].equals("")) {
            sResult += slElements[iDir];
        }
        if (!slElements[iName].equals("")) {
            sResult += File.pathSeparator + slElements[iName];
        }
        if (!slElements[iExt].equals("")) {
            sResult += "." + slElements[iExt];
        }
        return sResult;
    }

    /**
     * mkdirs also creates missing parent directories. Its result is ignored, so an existing
     * directory does not cause an error.
     */
    void mkdir(String sDir) {
        File fDir = new File(sDir);
        fDir.mkdirs();
    }

    /**
     * Builds the PROTECTIONEND path inside a numbered copy directory and creates that directory on
     * the way. Example: h 2 gives directory PROT0002 next to the marker. A negative h returns an
     * empty string.
     */
    String MakeProtectEndFN(int h, String szPath) {
        if (h >= 0) {
            String szProtDir = "";
            String[] slElements = _splitpath(PROTECTIONEND);
            if (slElements[iDir].equals("")) {
                szProtDir = String.format("%s%04d", PROTCOPYDIR, h);
            } else {
                szProtDir = String.format("%s\\%s%04d", slElements[iDir], PROTCOPYDIR, h);
            }
            String[] slE1 = new String[4];
            slE1[iDrive] = slElements[iDrive];
            slE1[iDir] = szProtDir;
            slE1[iName] = "";
            slE1[iExt] = "";
            // Make the directory if missing
            szPath = _makepath(slE1);
            mkdir(szPath);
            slE1[iName] = slElements[iName];
            slE1[iExt] = slElements[iExt];
            szPath = _makepath(slE1);
            return szPath;
        }
        return "";
    }

    //Create file by name szFileName, write the "END" as protect end
    boolean MarkProtectEndFN(String szFileName) throws ZZZException {
        // A null or empty name returns false. Otherwise the file is created with the 3 bytes END
        // in windows-1251; an encoding failure is only printed, and true is still returned.
        if (szFileName == null || szFileName.equals("")) {
            return false;
        }
        int iProtectEnd = IO.sopen(szFileName, 33026, 64, 384, "");
        try {
            IO.write(iProtectEnd, "END".getBytes("windows-1251"), 0, 3, "");
            IO.close(iProtectEnd, "");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    //Create file PROTECTIONEND, write the "END" as protect end
    boolean MarkProtectEnd() throws ZZZException {
        // Marks the start of the commit replay in endTr. The result of MarkProtectEndFN is not
        // checked.
        MarkProtectEndFN(PROTECTIONEND);
        return true;
    }

    //Remove the protect end file szFileName, if it exists
    boolean RemoveProtectEnd(String szFileName) {
        // Returns true whether or not the file existed.
        if (IOProt.access(szFileName, 0, "") == 0) {
            IOProt.remove(szFileName, "");
        }
        return true;
    }

    //Remove the protect end file PROTECTIONEND
    boolean RemoveProtectEnds() {
        RemoveProtectEnd(PROTECTIONEND);
        return true;
    }

    //Seek and write, returns the written bytes or the negative seek/write result
    long SeekAndWrite(int handle, long uiFromPos, byte[] buf, int len) throws ZZZException {
        // A negative seek result is returned as it is, so callers can tell a failed seek from a
        // failed write. Seeking to position 0 returns 0, and the write goes ahead.
        long liResult = IO.lseek(handle, uiFromPos, 0, "");
        if (liResult >= 0) {
            liResult = IO.write(handle, buf, 0, len, "");
        }
        return liResult;
    }

    //If iTr>0 then iTr--, and if iTr==0 write the protected data to the files, then close ZZZProtection and remove PROTECTIONZZZ file
    boolean endTr() throws ZZZException {
        boolean bResult = false;
        if (bNotIO()) {
            return bResult;
        }
        ZC66 ZC = (ZC66) GetZC();
        // When no transaction is open, or IsItHasTr() is false, this beeps and returns false.
        // Otherwise each call lowers the nesting level, and only the call that reaches 0 commits.
        if (iTr != 0 && ZC.IsItHasTr()) {
            iTr--;
            if (iTr == 0) {
                // The in-memory set is dropped and then reopened from PROTECTIONZZZ after the
                // marker is written, so the replay reads the set as opened from that file.
                ZZZProtection = null;
                // PROTECTIONEND is created before any real file is touched. If the process stops
                // during the replay, TrCheck finds the marker and replays again.
                MarkProtectEnd();

                //Save file size and position before the next transaction
                ZZZFileSizeBeforeTr = ZC.GetZZZFileSize();
                // The values saved here become the restore point for a later breakTr.
                ZZZDSQPBeforeTr = ZC.GetZDSQP();
                ZCPtrBeforeTr = ZC.GetZCPtr();
                PreviousSetBeforeTr = ZC.ZZZ.GetPrS();
                ZZZRealFileSizeBeforeTr = GetFileOpenSize(ZC.GetZFH());

                //Open the ZZZ prot file
                ZZZProtection = new ZC66(4);
                ZZZProtection.open(PROTECTIONZZZ);
                byte[] szNum = new byte[czptPtrLen];
                szNum[0] = 0;
                //Check for elements of Files Level
                if (ZZZProtection.moveToElement(cszSetFiles.getBytes(), cszSetFiles.length())) {
                    //We are as result of movement operation on files LEVEL
                    if (!ZZZProtection.moveToSubSet()) {
                    }
                    // The outer loop visits each handle key under Files. The inner loop visits
                    // each position/data pair of that handle.
                    if (ZZZProtection.moveToFirstElement()) {
                        long FirstPosition = 0;
                        do {	//Loop over all files
                            long protectedFileLength = ZZZProtection.getZZZElementLength();
                            protectedFileLength = ZZZProtection.getElement(szNum, protectedFileLength);		//Get handle from record
                            szNum[(int) protectedFileLength] = 0;
                            int protectedFile = Integer.parseInt(new String(szNum).trim(), 16);
                            if (!ZZZProtection.moveToSubSet()) {
                            }
                            if (ZZZProtection.moveToFirstElement()) {
                                byte[] Element = null;
                                if (ZZZDefs.__ZZZ_PROGRESS) {
                                    // With progress enabled, the first and last position keys give
                                    // the span that counts as 100 percent. Example: first 0x100
                                    // and last 0x500 give dLongProcessEnd 1024, and a pair at
                                    // 0x400 reports 768*100/1024 = 75 percent.
                                    long pLength = ZZZProtection.getZZZElementLength();
                                    pLength = ZZZProtection.getElement(szNum, pLength);
                                    szNum[(int) pLength] = 0;
                                    FirstPosition = Long.parseLong(new String(szNum).trim(), 16);
                                    ZZZProtection.moveToLastElement();
                                    pLength = ZZZProtection.getZZZElementLength();
                                    pLength = ZZZProtection.getElement(szNum, pLength);
                                    szNum[(int) pLength] = 0;
                                    long LastPosition = Long.parseLong(new String(szNum).trim(), 16);
                                    ZZZProtection.moveToFirstElement();
                                    ZC.tmLongProcessBegin = new Date().getTime();
                                    ZC.resetLongProcessProgress();
                                    ZC.dLongProcessEnd = LastPosition - FirstPosition;
                                    ZC.bHashBytes = false;
                                    ZC.bBreakLongProcess = false;
                                } // ZZZ_PROGRESS
                                do {	//Loop among all pos\len pairs
                                    if (ZZZDefs.__PLAY_BEEPS__) {
                                        Toolkit.getDefaultToolkit().beep();
                                    }
                                    long pLength = ZZZProtection.getZZZElementLength();
                                    pLength = ZZZProtection.getElement(szNum, pLength);		//Get Pos from record
                                    szNum[(int) pLength] = 0;
                                    long Position = Long.parseLong(new String(szNum).trim(), 16);
                                    if (ZZZDefs.__ZZZ_PROGRESS && ZC.dLongProcessEnd > 0) {
                                        ZC.dLongProcessBytes = Position - FirstPosition;
                                        ZC.dLongProcessProgress = (ZC.dLongProcessBytes * 100.0) / ZC.dLongProcessEnd;
                                        // Setting bBreakLongProcess stops replaying this handle's
                                        // remaining pairs; the size check and the reopen below
                                        // still run.
                                        if (ZC.bBreakLongProcess) {
                                            break;
                                        }
                                    } // ZZZ_PROGRESS
                                    if (!ZZZProtection.moveToSubSet()) {
                                    }
                                    //Get pos element
                                    long eLength = ZZZProtection.getZZZElementLength();
                                    long stLength = (eLength);
                                    Element = null;
                                    Element = mallocTr(stLength);
                                    if (Element == null) {
                                        throw new ZZZException("Element==NULL, endTr");
                                    }
                                    //Reading ZZZ from ZC at this position
                                    eLength = ZZZProtection.getElement(Element, eLength);
                                    // Writes go to the file's current real handle, which may
                                    // differ from the recorded handle after an earlier commit. iTr
                                    // is already 0, so IO is used directly.
                                    SeekAndWrite(getRealHandle(protectedFile), Position, Element, (int) eLength);
                                    //Greeby, and for other file in the copyTo() array
                                    if (bCopy && protectedFile == ZC.GetZFH()) {
                                        // While copyTo is still copying, only the part below
                                        // zptZZZCopyedBytes is mirrored, because later bytes will
                                        // be copied from the updated file. Example: 1000 bytes
                                        // copied and a 20-byte record at 990, so 10 bytes are
                                        // mirrored. Once the copy has finished, every record is
                                        // mirrored. Each time, the copy file's position goes back
                                        // to the copied count.
                                        if (bCopyFileEnd) {
                                            SeekAndWrite(ZZZCopyFile, Position, Element, (int) eLength);
                                            IO.lseek(ZZZCopyFile, zptZZZCopyedBytes, 0, "");
                                        } else {
                                            if (Position < zptZZZCopyedBytes) {
                                                SeekAndWrite(ZZZCopyFile, Position, Element, (int) Math.min(eLength, zptZZZCopyedBytes - Position));
                                                IO.lseek(ZZZCopyFile, zptZZZCopyedBytes, 0, "");
                                            }
                                        }
                                    }
                                    freeTr(Element);
                                    Element = null;
                                    //Next pair in same set
                                    if (!ZZZProtection.moveToSuperSet()) {
                                    }
                                } while (ZZZProtection.moveToNextElement());	//Loop over all pos\len pairs
                                if (ZZZDefs.__ZZZ_PROGRESS && !(ZC.bBreakLongProcess)) {
                                    ZC.dLongProcessProgress = 100.0;
                                    ZC.dLongProcessBytes = ZC.dLongProcessEnd;
                                } // ZZZ_PROGRESS
                                long[] zptPos = new long[1];
                                long[] zptSize = new long[1];
                                // GetPosAndSize answers only while iTr > 0, so the level is raised
                                // around the call to read the tracked size and position.
                                ++iTr;
                                GetPosAndSize(protectedFile, zptPos, zptSize);
                                --iTr;
                                // After the replay, the real file length must equal the tracked
                                // size. A mismatch throws with both values and the path.
                                IO.lseek(getRealHandle(protectedFile), 0L, 2, "");
                                long zptRealSize = IO.tell(getRealHandle(protectedFile), "");
                                if (zptSize[0] != zptRealSize) {
                                    String szTemp = "";
                                    szTemp = String.format("endTr - TrFileSize!=RlFileSize: Size=%d, RealSize=%d\n\r" + "protectedFile=%d, protectedFileName=%s",
                                            zptSize[0], zptRealSize, protectedFile, GetFileOpenPath(protectedFile));
                                    throw new ZZZException(szTemp);
                                }
                                //Reopen the real file and move its recorded params to the protected handle
                                bInitHandleParams = false; //All endTr and LE
                                // The file is closed and reopened through this class, so its
                                // registry entry is removed and added again. bInitHandleParams is
                                // false during the close so the tracked values are not reset to
                                // -1.
                                if (protectedFile >= 0) {
                                    String path = "";
                                    path = GetFileOpenPath(protectedFile);
                                    int iFAccess = GetFileOpenFAccess(protectedFile);
                                    int iShflag = GetFileOpenShFlag(protectedFile);
                                    int iMode = GetFileOpenMode(protectedFile);
                                    IOProt.close(protectedFile, szDontShow);
                                    // The reopen may return a different handle. Its tracked values
                                    // and real handle are moved onto protectedFile, the temporary
                                    // slot is cleared, and the registry is changed to name
                                    // protectedFile again, so callers keep their handle.
                                    int iTempHandle = IOProt.sopen(path, iFAccess, iShflag, iMode, szDontShow);
                                    bInitHandleParams = true; //All endTr and LE
                                    SetFileOpenPosition(protectedFile, GetFileOpenPosition(iTempHandle));
                                    SetFileOpenSize(protectedFile, GetFileOpenSize(iTempHandle));
                                    SetFileOpenClean(iTempHandle);
                                    SetFileOpenCloseTransactFilesParams(protectedFile, path, iFAccess, iShflag, iMode, iTempHandle);
                                    closeTransactFilesFileOpen(protectedFile, path);
                                }
                                //Positioning back IO.
                                IO.lseek(getRealHandle(protectedFile), zptPos[0], 0, "");
                            }
                            //Next protected file
                            if (!ZZZProtection.moveToSuperSet()) {
                            }
                        } while (ZZZProtection.moveToNextElement());
                    }
                    //Next field
                    if (!ZZZProtection.moveToSuperSet()) {
                    }
                }
                // After the replay the set is dropped first, then the marker, then the protection
                // file. From this point an interrupted session no longer replays anything.
                ZZZProtection = null;
                //Remove all remained end marks
                RemoveProtectEnds();
                if (IOProt.access(PROTECTIONZZZ, 0, "") == 0) {
                    IOProt.remove(PROTECTIONZZZ, "");
                }
            }
            return true;
        }
        if (ZZZDefs.__PLAY_BEEPS__) {
            Toolkit.getDefaultToolkit().beep();
        }
        return false;
    }

    //Restore from protect files and reset the state saved before the transaction
    boolean breakTr() throws ZZZException {
        boolean bResult = false;
        int iCheckResult = 0;
        if (bNotIO()) {
            return bResult;
        }
        ZC66 ZC = (ZC66) GetZC();
        if (ZC.IsItHasTr()) {
            // Only an open transaction is broken. TrCheck runs first with bBreakTr, so a commit
            // replay that stopped part way is finished using the open handles.
            if (iTr > 0) {
                bResult = true;
                //For each file open symbol in the break place.
                iCheckResult = TrCheck(ZC.IsItHasTr(), true);
                // The nesting level drops straight to 0, however deep it was. TrCheck without a
                // PROTECTIONEND marker also removes the registry files FILEOPENEND and
                // FILEOPENZZZ.
                iTr = 0;
                // When no replay ran (TrCheck returned 0), the buffered writes are dropped along
                // with the protection set. ZC state, and the tracked and real position and size of
                // the ZZZ file, go back to the values saved before the transaction.
                if (iCheckResult <= 0)
                {
                    ZC.SetZZZFileSize(ZZZFileSizeBeforeTr); //Restore before transaction values
                    ZC.SetZDSQP(ZZZDSQPBeforeTr);
                    ZC.SetZCPtr(ZCPtrBeforeTr);
                    ZC.ZZZ.SetPrS(PreviousSetBeforeTr);
                    if (ZC.GetZCPtr() != 0) {
                        ZC.ZZZSetPtr(ZC.GetZCPtr()); //Select the subset level
                    }
                    //Restore file size and real position
                    IOProt.lseek(ZC.GetZFH(), ZZZRealFilePosBeforeTr, 0, "");
                    IO.lseek(getRealHandle(ZC.GetZFH()), ZZZRealFilePosBeforeTr, 0, "");
                    SetFileOpenPosition(ZC.GetZFH(), ZZZRealFilePosBeforeTr);
                    SetFileOpenSize(ZC.GetZFH(), ZZZRealFileSizeBeforeTr);
                }
                if (ZZZProtection != null) {
                    ZZZProtection = null;
                }

                if (IOProt.access(PROTECTIONEND, 0, "") == 0) {
                    IOProt.remove(PROTECTIONEND, "");
                }
            }
            // PROTECTIONZZZ is removed whenever IsItHasTr() is true, even when no transaction is
            // open.
            if (IOProt.access(PROTECTIONZZZ, 0, "") == 0) {
                IOProt.remove(PROTECTIONZZZ, "");
            }
        }
        return bResult;
    }

    ///
    //Memory methods
    byte[] mallocTr(long nbytes) {
        // The size is cast to int, so a length above Integer.MAX_VALUE wraps around.
        return ZMem.zmalloc((int) nbytes);
    }

    /**
     * write and TrCheck pass a null block here to get their first buffer.
     */
    byte[] reallocTr(byte[] oldblock, long nbytes) {
        return ZMem.zrealloc(oldblock, (int) nbytes);
    }

    void freeTr(byte[] block) {
        ZMem.zfree(block);
    }

    ///////////////////////////////////////////////////////////
    //Copy the ZZZ file to another file
    ///////////////////////////////////////////////////////////

    //Copies the opened ZZZ file to ZZZFN and waits for the end of the running transactions
    boolean copyTo(String ZZZFN) throws ZZZException {
        boolean bResult = false;
        if (bNotIO()) {
            return bResult;
        }
        ZC66 ZC = (ZC66) GetZC();
        // Needs IsItHasTr() to be true. bCopy blocks a second copy while one is running, including
        // a nested call from the same thread.
        if (!ZC.IsItHasTr() || bCopy) {
            return bResult;
        } //Nested loop control
        bCopyFileEnd = false;
        bCopy = true;
        // Without an opened file nothing is copied, but bCopy is still reset below.
        if (ZC.isOpened) {
            ZZZCopyFileName = ZZZFN;
            if (IOFile.access(ZZZCopyFileName, 0, "") == 0) {
                IOFile.remove(ZZZCopyFileName, "");
            }
            byte[] szBuf;
            int ciCopyBufSize = 4000;
            int iReadedBytes, iWritedBytes;
            szBuf = mallocTr(ciCopyBufSize);
            //Create ZZZ bkp file from opened for write
            zptZZZCopyedBytes = 0;
            // Uses the same open flags as the marker files; any existing target was deleted first.
            ZZZCopyFile = IO.sopen(ZZZCopyFileName, 33026, 64, 384, "");

            // Copies 4000-byte chunks starting at the copied offset, and saves and restores the
            // real position of the ZZZ file around each chunk, so other work on that handle keeps
            // its position.
            do {
                //Copy
                long zptPos = IO.tell(getRealHandle(ZC.GetZFH()), "");
                IO.lseek(getRealHandle(ZC.GetZFH()), zptZZZCopyedBytes, 0, "");
                iReadedBytes = IO.read(getRealHandle(ZC.GetZFH()), szBuf, 0, 4000, "");
                iWritedBytes = IO.write(ZZZCopyFile, szBuf, 0, iReadedBytes, "");
                zptZZZCopyedBytes += iWritedBytes;
                IO.lseek(getRealHandle(ZC.GetZFH()), zptPos, 0, "");
                //All done ?
                if (filelength(getRealHandle(ZC.GetZFH()), "") <= zptZZZCopyedBytes) {
                    // The loop ends when the copy reaches the current real length, or when a read
                    // returns 0. The file may have grown in the meantime, so the length is checked
                    // every round.
                    break;
                }
            } while (iReadedBytes != 0);
            // From here on, endTr mirrors every committed record into the copy, keeping the copy
            // equal to the file until it is closed.
            bCopyFileEnd = true;
            freeTr(szBuf);

            //Wait for the end of the transactions of other threads; one of this thread ends after
            //the copy, which then holds the data from before it
            while (iTr > 0 && trThread != Thread.currentThread()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    throw new ZZZException("copyTo interrupted");
                }
            }
            IO.close(ZZZCopyFile, "");
            bResult = true;
        }
        bCopy = false;
        return bResult;
    }

    ///////////////////////////////////////////////////////////////
    // Transact Files Operations
    //////////////////////////////////////////////////////////////

    //Store information about sopen file parameters and it open state and handle
    //into the file open registry
    boolean sopenFileOpen(long zptHandle) throws ZZZException {
        boolean bResult = false;
        if (bNotIO()) {
            return bResult;
        }
        // FILEOPENEND is removed before the registry changes and recreated only after every step
        // has succeeded, so a stop in between leaves the registry marked invalid.
        if (IOProt.access(FILEOPENEND, 0, "") == 0) {
            IOProt.remove(FILEOPENEND, "");
        }
        if (ZZZFileOpen == null) {
            ZZZFileOpen = new ZC66(4);
            ZZZFileOpen.open(FILEOPENZZZ);
        }
        // Each registry edit starts from the top level of the set.
        ZZZFileOpen.ZZZSetPtr(ZZZFileOpen.mainSetPtr);
        ZZZFileOpen.moveToSubSet();
        String path = GetFileOpenPath(zptHandle);
        byte[] szFileHandle = new byte[czptPtrLen];
        szFileHandle[0] = 0;
        byte[] szFileAccess = new byte[czptPtrLen];
        szFileAccess[0] = 0;
        byte[] szFileShFlag = new byte[czptPtrLen];
        szFileShFlag[0] = 0;
        byte[] szFileMode = new byte[czptPtrLen];
        szFileMode[0] = 0;
        byte[] szFilePos = new byte[czptPtrLen];
        szFilePos[0] = 0;
        byte[] szFileSize = new byte[czptPtrLen];
        szFileSize[0] = 0;
        // Each field is an 8-digit hex key in a 10-byte buffer. The whole buffer, trailing zeros
        // included, is stored as the element.
        TrInt2Hex(szFileHandle, ui4Nums, (int) zptHandle);
        TrInt2Hex(szFileAccess, ui4Nums, GetFileOpenFAccess(zptHandle));
        TrInt2Hex(szFileShFlag, ui4Nums, GetFileOpenShFlag(zptHandle));
        TrInt2Hex(szFileMode, ui4Nums, GetFileOpenMode(zptHandle));
        TrNum2Hex(szFilePos, ui8Nums, GetFileOpenPosition(zptHandle));
        TrNum2Hex(szFileSize, ui8Nums, GetFileOpenSize(zptHandle));
        // The entry goes into two indexes. Under Names: the path, then Handles, Access, ShFlag and
        // Mode, each holding its value. Under Handles: the handle, then Names holding the path. A
        // failed step returns false at once.
        if (!ZZZFileOpen.addElement(cszSetNames.getBytes(), cszSetNames.length(), (short) 0)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSubSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(path.getBytes(), path.length(), (short) 0)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSubSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(cszSetHandles.getBytes(), cszSetHandles.length(), (short) 0)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSubSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(szFileHandle, szFileHandle.length, (short) 0)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSuperSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(cszSetFileAccess.getBytes(), cszSetFileAccess.length(), (short) 0)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSubSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(szFileAccess, szFileAccess.length, (short) 0)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSuperSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(cszSetFileShFlag.getBytes(), cszSetFileShFlag.length(), (short) 0)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSubSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(szFileShFlag, szFileShFlag.length)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSuperSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(cszSetFileMode.getBytes(), cszSetFileMode.length())) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSubSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(szFileMode, szFileMode.length)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSuperSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSuperSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSuperSet()) {
            return bResult;
        }
        // Second index, from the handle key down to its path. closeFileOpen uses it to find the
        // path of a handle.
        if (!ZZZFileOpen.addElement(cszSetHandles.getBytes(), cszSetHandles.length())) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSubSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(szFileHandle, szFileHandle.length)) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSubSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(cszSetNames.getBytes(), cszSetNames.length())) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSubSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.addElement(path.getBytes(), path.length())) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSuperSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSuperSet()) {
            return bResult;
        }
        if (!ZZZFileOpen.moveToSuperSet()) {
            return bResult;
        }
        //Does not save ZZZFileOpen - see later. This is "ZZZ" file for marking end tpr position.
        int iFileOpenEnd = IO.sopen(FILEOPENEND, 33026, 64, 384, "");
        // Recreating the marker file with END marks the registry as valid again.
        IO.write(iFileOpenEnd, "END".getBytes(), 0, 3, "");
        IO.close(iFileOpenEnd, "");
        return true;
    }

    //Remove the handle from the file open registry and close the real file
    boolean closeFileOpen(long zptHandle) throws ZZZException {
        int iResult = -1;
        // The registry is edited only while it is valid (FILEOPENEND present). Without the marker
        // nothing is closed here, and returning false makes close() close the real handle itself.
        if (IOProt.access(FILEOPENEND, 0, "") == 0) {
            //Find by Handle in the Open Registry and remove its
            IOProt.remove(FILEOPENEND, "");
            if (ZZZFileOpen == null) {
                ZZZFileOpen = new ZC66(4);
                ZZZFileOpen.open(FILEOPENZZZ);
            }
            ZZZFileOpen.ZZZSetPtr(ZZZFileOpen.mainSetPtr);
            ZZZFileOpen.moveToSubSet();
            int iMaxTempTextLen = czptPtrLen;
            int ciMaxPathTextLen = 1000;
            long zptMaxPathTextLen = 1000;
            byte[] szPath = new byte[ciMaxPathTextLen];
            szPath[0] = 0;
            byte[] szFileHandle = new byte[iMaxTempTextLen];
            szFileHandle[0] = 0;
            // Lookup by handle: Handles, then the handle key, then Names gives the path. Then both
            // the handle entry and the path entry are removed.
            TrInt2Hex(szFileHandle, ui4Nums, (int) zptHandle);
            //INSIDE FILEOPEN
            if (ZZZFileOpen.moveToElement(cszSetHandles.getBytes(), cszSetHandles.length())) {
                if (ZZZFileOpen.moveToSubSet() && ZZZFileOpen.moveToElement(szFileHandle, szFileHandle.length)) {
                    if (ZZZFileOpen.moveToSubSet() && //INSIDE HANDLES
                            ZZZFileOpen.moveToElement(cszSetNames.getBytes(), cszSetNames.length())) {
                        if (ZZZFileOpen.moveToSubSet()) {	//INSIDE NAMES
                            if ((zptMaxPathTextLen = ZZZFileOpen.getElement(szPath, zptMaxPathTextLen)) > 0) {
                                szPath[(int) zptMaxPathTextLen] = 0;
                                if (ZZZFileOpen.moveToSuperSet()
                                        && //INSIDE HANDLES
                                        ZZZFileOpen.moveToSuperSet()
                                        && //INSIDE FILEOPEN
                                        ZZZFileOpen.removeElement()) {
                                    if (ZZZFileOpen.moveToSuperSet()) //INSIDE NAMES
                                    {
                                        if (ZZZFileOpen.moveToElement(cszSetNames.getBytes(), cszSetNames.length())) {
                                            if (ZZZFileOpen.moveToSubSet() && //FileNames
                                                    ZZZFileOpen.moveToElement(szPath, zptMaxPathTextLen)) //INSIDE FileName
                                            {
                                                if (ZZZFileOpen.removeElement()) {
                                                    // endTr clears bInitHandleParams around its reopen
                                                    // so that the tracked position and size survive this
                                                    // close.
                                                    if (bInitHandleParams) {
                                                        SetFileOpenPosition(zptHandle, -1);
                                                        SetFileOpenSize(zptHandle, -1);
                                                    }
                                                    // Other paths are still registered, so the marker is
                                                    // recreated and only this real handle is closed. The
                                                    // method returns true only for a close result of 0.
                                                    if (ZZZFileOpen.moveToFirstElement()) {
                                                        //It has elements
                                                        ZZZFileOpen = null;
                                                        int iFileOpenEnd = IO.sopen(FILEOPENEND, 33026, 64, 384, "");
                                                        IO.write(iFileOpenEnd, "END".getBytes(), 0, 3, "");
                                                        IO.close(iFileOpenEnd, "");
                                                        iResult = IO.close(getRealHandle((int) zptHandle), "");
                                                        SetFileOpenClean(zptHandle);
                                                        SetFileOpenRealHandle(zptHandle, -1);
                                                        return iResult == 0;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }	//INSIDE NAMES
                    }
                }
            }

            //No more open files are registered - close the file and remove the registry files
            ZZZFileOpen = null;
            // Reached when the last path was removed, or when any lookup or removal above failed.
            // The real handle is closed, and the registry file and its marker are deleted.
            iResult = IO.close(getRealHandle((int) zptHandle), "");
            if (IOProt.access(FILEOPENEND, 0, "") == 0) {
                IOProt.remove(FILEOPENEND, "");
            }
            if (IOProt.access(FILEOPENZZZ, 0, "") == 0) {
                IOProt.remove(FILEOPENZZZ, "");
            }
        }
        // In every case the slot is cleared and its real handle set to -1, which is why close()
        // reads the real handle before calling this method.
        SetFileOpenClean(zptHandle);
        SetFileOpenRealHandle(zptHandle, -1);
        return iResult == 0;
    }

    //Get current position and size of the file
    void GetFilePositionAndSize(long zptFileHandle, long[] zptPosition, long[] zptSize) throws ZZZException {
        // The size comes from seeking to the end (fromwhere 2) and calling tell, and the position
        // is restored afterwards. The handle goes to IO unchanged, so callers pass a real handle.
        zptPosition[0] = IO.tell((int) zptFileHandle, "");
        IO.lseek((int) zptFileHandle, 0L, 2, "");
        zptSize[0] = IO.tell((int) zptFileHandle, "");
        IO.lseek((int) zptFileHandle, zptPosition[0], 0, "");
    }

    /**
     * No bounds check here: a handle outside 0..99 throws ArrayIndexOutOfBoundsException, unlike
     * the position and size getters, which return -1.
     */
    void SetFileOpenPosition(long zptHandle, long zptPosition) {
        FilesPosition[(int) zptHandle].SetPosition(zptPosition);
    }

    void SetFileOpenSize(long zptHandle, long zptSize) {
        FilesPosition[(int) zptHandle].SetSize(zptSize);
    }

    long GetFileOpenPosition(long zptHandle) {
        if (zptHandle >= 0 && zptHandle < 100) {
            return FilesPosition[(int) zptHandle].GetPosition();
        }
        return -1;
    }

    long GetFileOpenSize(long zptHandle) {
        if (zptHandle >= 0 && zptHandle < 100) {
            return FilesPosition[(int) zptHandle].GetSize();
        }
        return -1;
    }

    void SetFileOpenRealHandle(long zptHandle, long zptRealHandle) {
        FilesPosition[(int) zptHandle].SetRealHandle((int) zptRealHandle);
    }

    /**
     * Also unchecked, so a handle of -1 throws.
     */
    int GetFileOpenRealHandle(long zptHandle) {
        return FilesPosition[(int) zptHandle].GetRealHandle();
    }

    String GetFileOpenPath(long zptHandle) {
        return FilesPosition[(int) zptHandle].GetPath();
    }

    int GetFileOpenFAccess(long zptHandle) {
        return FilesPosition[(int) zptHandle].GetFAccess();
    }

    int GetFileOpenShFlag(long zptHandle) {
        return FilesPosition[(int) zptHandle].GetShFlag();
    }

    int GetFileOpenMode(long zptHandle) {
        return FilesPosition[(int) zptHandle].GetMode();
    }

    void SetFileOpenClean(long zptHandle) {
        FilesPosition[(int) zptHandle].Clean();
    }

    /**
     * Identity mapping for all 100 slots: caller handle i uses real handle i until a reopen in
     * endTr changes it.
     */
    void InitFileOpenRealHandle() {
        for (int iHandle = 0; iHandle < 100; iHandle++) {
            FilesPosition[iHandle].SetRealHandle(iHandle);
        }
    }

    /**
     * Records the flags endTr needs to reopen the file the same way, and which real handle serves
     * the slot.
     */
    void SetFileOpenCloseTransactFilesParams(long zptHandle, String szPath, int iFAccess, int iShFlag, int iMode, int iRealHandle) {
        FilesPosition[(int) zptHandle].SetPath(szPath);
        FilesPosition[(int) zptHandle].SetFAccess(iFAccess);
        FilesPosition[(int) zptHandle].SetShFlag(iShFlag);
        FilesPosition[(int) zptHandle].SetMode(iMode);
        FilesPosition[(int) zptHandle].SetRealHandle(iRealHandle);
    }

    ////////////////////
    /// ZZZStreamProt Methods
    ///// 
    private static void CopyFile(String srFile, String dtFile) {
        // Copies one byte per read until the end of the stream. A missing source or target prints
        // a message and ends the whole process through System.exit(0); other I/O errors are only
        // printed.
        try {
            File f1 = new File(srFile);
            File f2 = new File(dtFile);
            InputStream in = new FileInputStream(f1);

            // For Overwrite the file.
            OutputStream out = new FileOutputStream(f2);

            byte[] buf = new byte[1];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            System.out.println("File copied.");
        } catch (FileNotFoundException ex) {
            System.out.println(ex.getMessage() + " in the specified directory.");
            System.exit(0);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

    }

    //Set the new handle for path in the file open registry
    boolean closeTransactFilesFileOpen(long protectedFile, String path) throws ZZZException {
        // Rewrites the registry after endTr's reopen. Under Names, the path and Handles, the first
        // handle becomes protectedFile; a second handle for the same path throws.
        if (ZZZFileOpen == null) {
            ZZZFileOpen = new ZC66(4);
            ZZZFileOpen.open(FILEOPENZZZ);
        }
        ZZZFileOpen.ZZZSetPtr(ZZZFileOpen.mainSetPtr);
        ZZZFileOpen.moveToSubSet();
        byte[] szHandle = new byte[czptPtrLen];
        szHandle[0] = 0;
        TrInt2Hex(szHandle, ui4Nums, (int) protectedFile);
        if (ZZZFileOpen.moveToElement(cszSetNames.getBytes(), cszSetNames.length())) {
            if (ZZZFileOpen.moveToSubSet()) {
                if (ZZZFileOpen.moveToElement(path.getBytes(), path.length())) {
                    if (ZZZFileOpen.moveToSubSet()) {
                        if (ZZZFileOpen.moveToElement(cszSetHandles.getBytes(), cszSetHandles.length())) {
                            if (ZZZFileOpen.moveToSubSet()) {
                                if (ZZZFileOpen.moveToFirstElement()) {
                                    ZZZFileOpen.changeElement(szHandle, szHandle.length);
                                }
                                if (ZZZFileOpen.moveToNextElement()) //2. TWO HANDLES FOUND!!!
                                {
                                    ZZZFileOpen.moveToFirstElement();
                                    String szTemp1 = "";
                                    byte[] szSrcHandle = new byte[czptPtrLen + 1];
                                    szSrcHandle[0] = 0;
                                    czptPtrLen = (int) ZZZFileOpen.getElement(szSrcHandle, czptPtrLen);
                                    szSrcHandle[czptPtrLen] = 0;
                                    szTemp1 = String.format("Double handles in path=%s handle=%s", path, szSrcHandle);
                                    throw new ZZZException(szTemp1 + ", " + "Error");
                                }
                                ZZZFileOpen.moveToSuperSet(); //INSIDE HANDLES
                            }
                        }
                        ZZZFileOpen.moveToSuperSet();
                    }
                }	//INSIDE PATH
                ZZZFileOpen.moveToSuperSet();
            }
        }
        //And handle normal in close file - it call us
        if (ZZZFileOpen.moveToElement(cszSetHandles.getBytes(), cszSetHandles.length())) {
            // The current element of the top-level Handles index is also changed to the
            // protectedFile key.
            if (ZZZFileOpen.moveToSubSet()) {
                ZZZFileOpen.changeElement(szHandle, szHandle.length);
            }
        }
        return true;
    }

    //Open files copy directories  
    void sopenProtCopyDirs(long zptHandle) throws ZZZException {
        // For each of the iProtCopyDirs copies, builds the directory PROTnnnn (PROT0000, PROT0001
        // and so on) next to the file, creates it, copies the file into it, opens the copy with
        // the slot's flags and stores the handle as copy handle i.
        if (bNotIO()) {
            return;
        }
        String szPath = "";
        String szDir = "";
        String szProtDir = "";
        for (int i = 0; i < iProtCopyDirs; ++i) {
            String path = FilesPosition[(int) zptHandle].GetPath();
            String[] slElements = _splitpath(path);
            szDir = slElements[iDir];
            // Make the name for the new directory
            if (szDir.equals("")) {
                szProtDir = String.format("%s%04d", PROTCOPYDIR, i);
            } else {
                szProtDir = String.format("%s\\%s%04d", szDir, PROTCOPYDIR, i);
            }
            // Make the project directory
            String[] slE1 = new String[4];
            slE1[iDrive] = slElements[iDrive];
            slE1[iDir] = szProtDir;
            slE1[iName] = "";
            slE1[iExt] = "";
            // Make the directory if missing
            szPath = _makepath(slE1);
            mkdir(szPath);
            // filename
            slE1[iName] = slElements[iName];
            slE1[iExt] = slElements[iExt];
            szPath = _makepath(slE1);
            CopyFile(path, szPath);
            FilesPosition[(int) zptHandle].SetProtHandle(i, IO.sopen(szPath, FilesPosition[(int) zptHandle].GetFAccess(), FilesPosition[(int) zptHandle].GetShFlag(), FilesPosition[(int) zptHandle].GetMode(), ""));
        }
    }

    //Close the copy files 
    void closeProtCopyDirs(long zptHandle) throws ZZZException {
        // Closes each open copy handle and sets it to -1, so a second call does nothing.
        for (int h = 0; h < iProtCopyDirs; ++h) {
            if (FilesPosition[(int) zptHandle].GetProtHandle(h) != -1) {
                IO.close(FilesPosition[(int) zptHandle].GetProtHandle(h), "");
                FilesPosition[(int) zptHandle].SetProtHandle(h, -1);
            }
        }
    }

    //Reset the copy file handles
    void TrInitProtCopyDirs() {
        // Marks every copy handle of all 100 slots as closed (-1).
        for (int h = 0; h < iProtCopyDirs; ++h) {
            for (int i = 0; i < 100; ++i) {
                FilesPosition[i].SetProtHandle(h, -1);
            }
        }
    }

    //Seek and write to all copy files
    int SeekAndWriteProtCopyDirs(int protectedFile, long Position, byte[] Element, long eLength) throws ZZZException {
        // Writes the record into every copy. The result is 0 when all writes succeeded, otherwise
        // the last negative seek or write result. The copies are found through the slot of the
        // real handle.
        int iResult = 0;
        for (int h = 0; h < iProtCopyDirs; ++h) {
            if (h >= 0) {
                int iSrcResult = (int) SeekAndWrite(FilesPosition[getRealHandle(protectedFile)].GetProtHandle(h), Position, Element, (int) eLength);
                if (iSrcResult < 0) {
                    iResult = iSrcResult;
                }
            }
        }
        return iResult;
    }

    //Sets the recorded file size, the position is moved back if past the new size
    //ERROR conditions:
    // retval=-1,
    @Override
    public int chsize(int handle, long size, String szComment) throws ZZZException {
        // Changes only the tracked size, not the file. The real position and size are read first,
        // and nothing happens unless the position lies inside the file (0 <= pos < size). A
        // position past the new size is pulled back. Example: pos 80 and size 100, then chsize 50
        // sets both to 50. With pos 100 and size 100 it returns -1.
        int iResult = -1;
        long[] zptFilePos = new long[1];
        long[] zptFileSize = new long[1];
        GetFilePositionAndSize(handle, zptFilePos, zptFileSize);
        if (zptFilePos[0] >= 0 && zptFilePos[0] < zptFileSize[0]) {
            if (zptFilePos[0] > size) {
                SetFileOpenPosition(handle, size);
            }
            SetFileOpenSize(handle, size);
            iResult = 0;
        }
        return iResult;
    }

    //Returns file length
    @Override
    public long filelength(int handle, String szComment) {
        // Reports the length IO gives for the handle as passed, not the tracked size.
        return IO.filelength(handle, szComment);
    }

}
