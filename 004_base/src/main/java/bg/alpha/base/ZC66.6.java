package bg.alpha.base;

import java.io.File;
import javax.swing.JFrame;

/*
 * Element insertion, traversal, text import/export and element read helpers.
 */
class ZC66 extends ZCTrace{

    double dLongProcessProgress;
    // File handle used in ZZZToTxt and txtToZZZ
    int OptZFile;
    ZCDraw m_Draw;
    JFrame ZZZOpenDrawHWND;
    JFrame ZZZProtDrawHWND;
    


    void insertSymbolNext(byte[] ch, long i, long L, boolean isLast, short Type) throws ZZZException {
        if (GetZCPtr() == 0) {
            writeFirstSymbol(ch, i, L, isLast, Type);
        } else {
            ZLLE E = new ZLLE();
            ZLLE EZ = new ZLLE();
            ZLLE TmpE = new ZLLE();

            byte[] Symbolj = new byte[1];
            iSymbol(Symbolj, 0, 0);
            long ZZZPtr;

            // Siblings stay sorted by their first byte. A larger byte is linked after the current
            // node and a smaller one before it. An equal byte never reaches here, because
            // searchSymbol would have matched it.
            if (Symbolj[0] < ch[(int) (i)]) {
                addSymbol(ch, i, L, E);
                E.SetPr(GetZCPtr());
                E.SetNx(ZZZ.GetNx());
                E.SetUp(ZZZ.GetUp());
                E.SetDn(0);
                E.SetPrS(ZZZ.GetPrS());

                long[] AllocatedMemory = new long[1];
                ZZZPtr = newZZZ(14L, AllocatedMemory); //new ZZZ element
                ZZZ.SetNx(ZZZPtr);
                // On the last node, NxS pointing to the node itself marks the end of an element.
                // moveToSubSet relies on this to see an empty subset.
                if (isLast) {
                    E.SetET((short) -16, Type);
                    E.SetNxS(ZZZPtr);
                } else {
                    E.SetNxS(0);
                }
                ZZZPutPtr(GetZCPtr());

                ZCPutPtr(ZZZPtr, E.b, 0,
                        66L, 0, 66L,
                        "8. insertSymbolNext");

                ZZZSetPtr(ZZZPtr);

                // The old next sibling has to point back to the new node. Without this the Pr
                // chain would skip it.
                if (!ZZZ.IsNxEQ(0)) {
                    ZZZSetPtr(ZZZ.GetNx());
                    ZZZ.SetPr(ZZZPtr);
                    ZZZPutPtr(GetZCPtr());
                    ZZZSetPtr(ZZZPtr);
                }
            } else if (Symbolj[0] > ch[(int) (i)]) {
                addSymbol(ch, i, L, E);
                E.SetPr(ZZZ.GetPr());
                E.SetNx(GetZCPtr());
                E.SetUp(ZZZ.GetUp());
                E.SetDn(0);
                E.SetPrS(ZZZ.GetPrS());

                long[] AllocatedMemory = new long[1];
                ZZZPtr = newZZZ(14L, AllocatedMemory); //new ZZZ element
                ZZZ.SetPr(ZZZPtr);
                if (isLast) {
                    E.SetET((short) -16, Type);
                    E.SetNxS(ZZZPtr);
                } else {
                    E.SetNxS(0);
                }
                ZZZPutPtr(GetZCPtr());

                ZCPutPtr(ZZZPtr, E.b, 0,
                        66L, 0, 66L,
                        "9. insertSymbolNext");

                ZZZSetPtr(ZZZPtr);

                // A new first sibling has no Pr. Its parent's Dn is then set to point at it, so
                // the level stays reachable from above.
                if (!ZZZ.IsPrEQ(0)) {
                    ZZZSetPtr(ZZZ.GetPr());
                    ZZZ.SetNx(ZZZPtr);
                    ZZZPutPtr(GetZCPtr());
                    ZZZSetPtr(ZZZPtr);
                } else if (!ZZZ.IsUpEQ(0)) {
                    ZZZSetPtr(ZZZ.GetUp());
                    ZZZ.SetDn(ZZZPtr);
                    ZZZPutPtr(GetZCPtr());
                    ZZZSetPtr(ZZZPtr);
                }
            }
        }
    }

    void insertSymbolDown(byte[] ch, long i, long L, boolean isLast, short Type) throws ZZZException {
        if (GetZCPtr() == 0l) {
            writeFirstSymbol(ch, i, L, isLast, Type);
        } else {
            ZLLE E = new ZLLE();
            long AllocatedMemory[] = new long[1];

            addSymbol(ch, i, L, E);
            E.SetPr(0);
            E.SetNx(0);
            E.SetUp(GetZCPtr());
            E.SetDn(ZZZ.GetDn());
            E.SetPrS(ZZZ.GetPrS());
            // The new child is put in front of the existing Dn chain, since Dn of the new node
            // takes the old Dn. Its Pr stays at zero, so any old first child loses its only link
            // from above unless it is linked elsewhere.
            ZZZ.SetDn(newZZZ(14L, AllocatedMemory)); //new ZZZ element
            if (isLast) {
                E.SetET((short) -16, Type);
                E.SetNxS(ZZZ.GetDn());
            } else {
                E.SetNxS(0l);
            }

            ZZZPutPtr(GetZCPtr());

            ZCPutPtr(ZZZ.GetDn(), E.b, 0,
                    66L, 0, 66L,
                    "10. insertSymbolDown");
            ZZZSetPtr(ZZZ.GetDn());
        }
    }

    public boolean addElement(String sE) throws ZZZException {
        if (sE == null) {
            return false;
        }
        return addElement(sE.getBytes(), (long) sE.getBytes().length);
    }

    public boolean addElement(byte[] E, long L) throws ZZZException {
        return addElement(E, L, (short) 0);
    }

    public boolean addElement(byte[] E, int off, long L, short Type) throws ZZZException {
        byte[] E1 = new byte[(int) L];
        System.arraycopy(E, off, E1, 0, (int) L);
        return addElement(E1, L, Type);
    }

    public boolean addElement(byte[] E, long L, short Type) throws ZZZException {
        if (ZZZ.GetET((short) 0x8000) == -32768) {
            return (false);
        }
        long[] i = new long[1];

        i[0] = 0;
        moveToTop();
        while (i[0] < L) {

            CAP();

            // searchSymbol moves i forward past the bytes already in the tree. When byte i is
            // missing at this level, the whole remaining tail is inserted in one node, and i is
            // set to L-1 so the ++ below ends the loop.
            if (!searchSymbol(E, i, L, true)) { //проверка дали текущния символ го има в текущото ниво
                insertSymbolNext(E, i[0], L, true, Type); //вмъкване следующ символ
                i[0] = L - 1;
            } else if (i[0] == L - 1) {
                if (ZZZ.GetNxS() == 0l) {
                    ZZZ.SetNxS(GetZCPtr());
                    ZCPutPtr(GetZCPtr(), ZZZ.b, 0, 66L, 0, 66L,
                            "1. addElement");
                }
            }

            if (++i[0] < L) {
                // Once there is no child level, every remaining byte goes into one new child node.
                // The inner loop runs once, because i ends up equal to L.
                if (!moveToDownSymbol()) {
                    while (i[0] < L) {
                        CAP();

                        insertSymbolDown(E, i[0], L, true, Type);
                        i[0] = L - 1;
                        i[0]++;
                    }
                }
            }
        }
        return true;
    }

    public boolean moveToSubSet() throws ZZZException {
        if (ZZZ.GetET((short) 0x8000) == -32768) {
            return false;
        }

        if (ZZZ.IsNxSEQ(0)) {
            return false;
        }

        // NxS equal to the node itself means an empty subset. The cursor is set to 0 with PrS
        // keeping the owner, which is the state that moveToSuperSet and getElement expect.
        if (ZZZ.IsNxSEQ(GetZCPtr())) {
            ZZZ.ZLLEInit();
            ZZZ.SetPrS(GetZCPtr());

            SetZCPtr(0);
        } else {
            ZZZSetPtr(ZZZ.GetNxS());
            moveToFirstElement();
        }
        return true;
    }

    long getZZZMainSetPtr() throws ZZZException {
        if (!isOpened) {
            ZZZShowError("#33");
            return 0;
        }
        return mainSetPtr;
    }

    String getZZZFileName() throws ZZZException {
        if (!isOpened) {
            ZZZShowError("#35");
            return "";
        }
        return GetZFN();
    }

    boolean isZZZFileOpen() {
        return isOpened;
    }

    ZCDraw GetDraw() {
        return (m_Draw);
    }

    void SetDraw(ZCDraw Draw) {
        m_Draw = Draw;
    }

    void ZZZSetOpenDrawHWND(JFrame HWindow) {
        ZZZOpenDrawHWND = HWindow;
    }

    JFrame ZZZGetOpenDrawHWND() {
        return (ZZZOpenDrawHWND);
    }

    void ZZZSetProtDrawHWND(JFrame HWindow) {
        ZZZProtDrawHWND = HWindow;
    }

    JFrame ZZZGetProtDrawHWND() {
        return (ZZZProtDrawHWND);
    }

    /* ***************************************************************************
     ZZZClose - затваряне на ZZZ файла
     *************************************************************************** */
    public void ZZZClose() throws ZZZException {
        if (!isOpened) {
            return;
        }

        boolean retValue = true;
        ZZZSetPtr(getZZZMainSetPtr());

        if (moveToElement(ZZZDefs.SaverPtr, ZZZDefs.SaverPtr.length)) {
            boolean bError = false;

            do {
                if (moveToSubSet()) {
                    if (!moveToElement(ZZZDefs.Pointers, ZZZDefs.Pointers.length)) {
                        break;
                    }

                    if (!moveToSubSet()) {
                        break;
                    }

                    // Each removePoint is expected to delete the first entry, so taking the first
                    // element again walks the whole list. The first failure stops the loop and
                    // keeps the SaverPtr element.
                    do {
                        if (!moveToFirstElement()) {
                            break;
                        }

                        // A pointer entry is at most 20 decimal digits, so one more byte can't be
                        // stored. An entry of 20 bytes would make CPtr[L] overflow the array.
                        byte[] CPtr = new byte[20];
                        long L = 20;
                        L = getElement(CPtr, L);
                        CPtr[(int) L] = 0;
                        long Ptr = Long.parseLong(new String(CPtr, 0, (int) L));

                        ZZZSaver tempZZZSaver = new ZZZSaver();

                        if (!tempZZZSaver.removePoint(Ptr, this, false, 0)) {
                            bError = true;
                            break;
                        }
                    } while (true);
                }
            } while (false);

            ZZZSetPtr(mainSetPtr);
            if (!bError) {
                if (moveToElement(ZZZDefs.SaverPtr, ZZZDefs.SaverPtr.length)) {
                    removeElement();
                }
            }
        }

        if (!addElement(ZZZDefs.MsgDSQP, ZZZDefs.MsgDSQP.length, (short) 16)) {
            retValue = false;
        }

        if (!moveToSubSet()) {
            retValue = false;
        }
        long ZZZDSQPValue = GetZDSQP();

        // The state flag is set to 1 while the stored DSQP value is being rewritten and back to 0
        // afterwards. A file left with state 1 shows that closing was cut short.
        if (!IsItReadOnly()) {
            writeState((byte) 1);
            if (moveToFirstElement()) {
                removeElement();
            }

            if (!addElement(ZMem._LongToByteArray(ZZZDSQPValue), 8L, (short) 48)) {
                retValue = false;
            }
            if (!moveToSuperSet()) {
                retValue = false;
            }
            if (!retValue) {
                ZZZShowError("ZZZ is damaged");
            }
            writeState((byte) 0);
        }
        GetIOProt().close(GetZFH(), "");
        isOpened = false;
        SetZCPtr(0);
        ZZZ.ZLLEInit();
        SetZDSQP(0);
        SetZZZFileSize(0);
    }

    boolean ZZZToTxtRecursion(long[] L) throws ZZZException {
        boolean retValue = true;
        if (moveToFirstElement()) {
            do {
                short EAllTypes = ZZZ.GetET((short) -16);
                byte[] EAllTypesB = ZMem._ShortToByteArray(EAllTypes);
                // Every field is encrypted using its own file offset as input, which is taken
                // before the write. So fields must be written in order, and txtToZZZ decrypts each
                // one at the same offset.
                encrypt(
                        GetIOProt().tell(OptZFile, ""), EAllTypesB, 0, null, 2L);
                GetIOProt().write(OptZFile, EAllTypesB, 0, 2, "9.");
                // The level is written as 8 bytes, but txtToZZZ reads the level as 1 byte. Files
                // made here are read back with a different layout.
                byte[] LB = ZMem._LongToByteArray(L[0]);
                byte[] LEncrB = new byte[8];
                encrypt(
                        GetIOProt().tell(OptZFile, ""), LB, 0, LEncrB, 8L);
                ZMem._ByteArrayToLong(LEncrB, 0);
                GetIOProt().write(OptZFile, LEncrB, 0, 8, "10.");

                long bufLen;
                byte[] buffer = null;
                bufLen = getZZZElementLength();
                buffer = ZMem.zrealloc(buffer, (int) bufLen);

                bufLen = getElement(buffer, bufLen);
                byte[] bufLenB = ZMem._LongToByteArray(bufLen);
                byte[] bufLenEncrB = new byte[8];
                encrypt(
                        GetIOProt().tell(OptZFile, ""), bufLenB, 0, bufLenEncrB, 8L);
                GetIOProt().write(OptZFile, bufLenEncrB, 0, 8, "11.");
                encrypt(
                        GetIOProt().tell(OptZFile, ""), buffer, 0, null, bufLen);
                GetIOProt().write(OptZFile, buffer, 0, (int) bufLen, "12.");
                ZMem.zfree(buffer);

                if (moveToSubSet()) {
                    L[0]++; //We are in subset so the level increase by one
                    retValue &= ZZZToTxtRecursion(L);
                    moveToSuperSet();
                    L[0]--; //Back to parent set move decrease the level by one
                }
            } while (moveToNextElement());
        }
        return retValue;
    }

    double getLongProcessProgress() {
        // Progress is capped at 100 when read, and the stored value is clamped too.
        if (dLongProcessProgress > 100) {
            dLongProcessProgress = 100;
        }
        return dLongProcessProgress;
    }

    void setLongProcessProgress(double newValue) {
        dLongProcessProgress = newValue;
    }

    boolean ZZZToTxt(String FN) throws ZZZException {
        boolean retValue = false;
        long[] ZZZLevel = new long[1];
        ZZZLevel[0] = 0;

        OptZFile = GetIOProt().sopen(FN, 33538, 64, 384, "");

        if (OptZFile != 0) {
            retValue = ZZZToTxtRecursion(ZZZLevel);
            GetIOProt().close(OptZFile, "");
        }
        return retValue;

    }

    boolean txtToZZZ(String FN, long First, long L, long RmvDupELvl) throws ZZZException {
        OptZFile = GetIOProt().sopen(FN, 33026, 64, 384, "");

        File importFile = new File(FN);
        long importFileLen = importFile.isFile() ? importFile.length() : -1L;
        boolean retValue = true;
        byte[] EUTypeB = new byte[2];
        byte Lvl[] = new byte[1];
        long E = 1;
        byte OldLvl = 0;
        byte[] EB = null;
        byte[] ELB = new byte[8];
        long EL;
        int moveToLevel;
        long k;
        short EUType;
        ZZZStream IOP = GetIOProt();
        do {
            IOP.read(OptZFile, EUTypeB, 0, 2, "");
            decrypt(
                    IOP.tell(OptZFile, "") - 2L, EUTypeB, 0, 2L);
            EUType = ZMem._ByteArrayToShort(EUTypeB, 0);

            IOP.read(OptZFile, Lvl, 0, 1, "");
            decrypt(
                    IOP.tell(OptZFile, "") - 1, Lvl, 0, 1);
            // The level is relative. A positive difference goes down into subsets, a negative one
            // goes back up.
            moveToLevel = (Lvl[0] - OldLvl);
            IOP.read(OptZFile, ELB, 0, 8, "");
            decrypt(
                    IOP.tell(OptZFile, "") - 8L, ELB, 0, 8L);
            EL = ZMem._ByteArrayToLong(ELB, 0);
            long OptPos = IOP.tell(OptZFile, "");
            // The length is rejected if it is negative, too large for an int buffer, or longer
            // than what remains in the file. This stops a huge allocation from a damaged record.
            if (EL < 0 || EL >= Integer.MAX_VALUE
                    || (importFileLen >= 0 && EL > importFileLen - OptPos)) {
                ZZZShowError("Invalid element length");
                retValue = false;
                break;
            }
            EB = ZMem.zrealloc(EB, (int) EL + 1);

            IOP.read(OptZFile, EB, 0, (int) EL, "");
            decrypt(OptPos, EB, 0, EL);
            EB[(int) EL] = 0;
            CAP();
            // Records 1 to First are skipped but still parsed, so OldLvl keeps tracking the level.
            // L=0 imports all records after them, otherwise only L records.
            if (E > First) {
                if (L > 0) //If L=0 use all otherwise take only L
                {
                    if (L < E - First) {
                        break;
                    }
                }
                // The first imported record is put at the current position, whatever its stored
                // level.
                if (E == First + 1) { //if we start on first element
                    moveToLevel = 0;
                }

                if (moveToLevel > 0) {
                    for (k = 0; k < moveToLevel; k++) {
                        moveToSubSet();
                    }
                } else {
                    for (k = moveToLevel; k < 0; k++) {
                        moveToSuperSet();
                    }
                }

                //Duplicate values are removed when RmvDupELvl is equal to the level
                if (Lvl[0] == RmvDupELvl) {
                    if (moveToElement(EB, EL)) {
                        removeElement();
                    }
                }
                addElement(EB, EL, EUType);
            }
            OldLvl = Lvl[0];
            E++;

        } while (!IOP.eof(OptZFile, ""));

        ZMem.zfree(EB);
        // Returns upward by the last level read, so the cursor ends at the set the import started
        // from.
        moveToLevel = -OldLvl;
        if (moveToLevel > 0) {
            for (k = 0; k < moveToLevel; k++) {
                moveToSubSet();
            }
        } else {
            for (k = moveToLevel; k < 0; k++) {
                moveToSuperSet();
            }
        }
        IOP.close(OptZFile, "");
        return retValue;
    }

    public String getElement() throws ZZZException {
        long lLen = getZZZElementLength();
        byte[] E = ZMem.zmalloc((int) lLen);
        lLen = getElement(E, (long) lLen);
        return new String(E);
    }

    public long getElement(byte[] E, int off, long L) throws ZZZException {
        byte[] E1 = new byte[(int) L];
        long L1 = getElement(E1, L);
        System.arraycopy(E1, 0, E, off, (int) L1);
        return L1;
    }

    public long getElement(byte[] E, long L) throws ZZZException {
        long i;
        long LDiv2;

        if (ZZZ.GetET((short) 0x8000) == -32768) {
            L = 0;
            return (L);
        }

        // A zero cursor is legal after moveToSubSet enters an empty subset. It is rejected only
        // when neither subset link is set either.
        if ((GetZCPtr() == 0) && (ZZZ.IsPrSEQ(0)) && (ZZZ.IsNxSEQ(0))) {
            ZZZShowError("#4 Некоректна изходна позиция.");
            return 0;
        }

        boolean bAutosize;
        long TmpL;
        long TmpZCPtr;
        long TmpPrS, TmpNxS;
        long k;
        //Autosize Buffer
        if ((E == null) || (L == 0)) {
            L = 0;
            E = null;
            bAutosize = true;
        } else {
            bAutosize = false;
        }

        //Save pointers
        TmpZCPtr = GetZCPtr();
        TmpPrS = ZZZ.GetPrS();
        TmpNxS = ZZZ.GetNxS();

        i = 0;
        do {
            // getElement walks upward from the current node, one node per pass, copying each
            // node's bytes and then moving to its parent, so the key is gathered from its last
            // byte back to its first.
            CAP();
            TmpL = ZZZ.GetEL();
            // A growing buffer is enlarged just enough for this node's bytes. For example, with
            // L=3 and i=2, a 4-byte node gives L=6. A buffer the caller sized and that is too
            // small stops the read and returns length 0.
            if (TmpL > L - i) { //Provide buffer of necessary len
                if (bAutosize) { //Автоматичен БУФЕР
                    L += TmpL - (L - i);
                    E = ZMem.zrealloc(E, (int) (L));
                    if (E == null) {
                        ZZZShowError("#4.1");
                        i = 0;
                        break;
                    }
                } else {
                    ZZZShowError("#4.2");
                    i = 0;
                    break;
                }
            }

            // An element of at most 14 bytes sits inside the node, with its bytes in reverse
            // order. Copying them back to front puts them in forward order inside the slot.
            if (TmpL <= 14L) { //The data is stored inside the ZZZ element. Their max size is 14 bytes
                //We copy the data inside the provided buffer in the same order as we got it
                for (k = 0, TmpL--; k <= TmpL; k++) {
                    E[(int) (i + TmpL - k)] = ZZZ.GetDBt((int) (k));
                }
            } else {
                getLongData(E, (int) (i), TmpL, TmpL, ZZZ.GetDP(), 0);
                byte b;
                // Long data comes back from getLongData in forward order. It is reversed here so
                // that every slot is in reverse order, which lets the single reversal below put
                // the whole key right.
                for (k = 0, LDiv2 = TmpL / 2, TmpL--; k < LDiv2; k++) {
                    b = E[(int) (i + k)];
                    E[(int) (i + k)] = E[(int) (i + TmpL - k)];
                    E[(int) (i + TmpL - k)] = b;
                }
            }
            i += ++TmpL;

        } while (moveToUpSymbol());

        //Oppoosite order
        L = i;
        LDiv2 = L / 2;
        TmpL = i - 1;
        if (LDiv2 > 0) {
            for (i = 0; i < LDiv2; i++) {
                byte b = E[(int) (i)];
                E[(int) (i)] = E[(int) (TmpL - i)];
                E[(int) (TmpL - i)] = b;
            }
        }

        if ((i <= 0) && bAutosize && (E != null)) {
            ZMem.zfree(E);
            E = null;
        }

        // Restores the node and the subset links saved at entry, so reading an element never moves
        // the cursor.
        ZCSetPtr(TmpZCPtr, ZZZ.b, 66L, 0, 66L);
        ZZZ.SetPrS(TmpPrS);
        ZZZ.SetNxS(TmpNxS);
        return (L);
    }

    boolean getElementOld(byte[] E, long[] L) throws ZZZException {
        L[0] = getElement(E, L[0]);
        return L[0] > 0;
    }

    public boolean moveToSuperSet() throws ZZZException {
        if (ZZZ.GetET((short) 0x8000) == -32768) {
            return false;
        }

        if (ZZZ.IsPrSEQ(0)) {
            // With no PrS, going up is only possible from the empty-subset state set by
            // moveToSubSet, where the cursor is 0 and NxS holds the owner. Otherwise this is
            // already the top.
            if ((GetZCPtr() == 0) || ZZZ.IsNxSEQ(0)) {
                return false;
            }
            ZZZ.ZLLEInit();
            ZZZ.SetNxS(GetZCPtr());
            SetZCPtr(0);
        } else {
            ZZZSetPtr(ZZZ.GetPrS());
        }
        return true;
    }

    //Helper functions
    boolean putLongDataPieceInHash(
            long LDPPtr, ZLDP LDP) throws ZZZException {
        int[] k = new int[1];
        searchLongData(LDPPtr, LDP, k);
        return true;
    }

    long getLongDataChainLastPiece(
            long Ptr, ZLDP LDP) throws ZZZException {
        ZLDP TmpLD = new ZLDP();
        long TmpNx = Ptr;

        while (TmpNx != 0) {
            CAP();

            ZCSetPtr(TmpNx, TmpLD.b, 0L, 0, 26L);
            if (TmpLD.IsNxEQ(0)) {
                if (LDP != null) {
                    // This assignment changes only the local parameter, so the caller's LDP is
                    // never filled. Only the returned pointer carries a result.
                    LDP = TmpLD;
                }
                return TmpNx;
            } else {
                TmpNx = TmpLD.GetNx();
            }
        }
        return TmpNx;
    }
}
