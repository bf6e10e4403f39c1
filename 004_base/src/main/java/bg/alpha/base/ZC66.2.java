package bg.alpha.base;

class ZC66 extends ZCTrace {

    /**
     * Loads one piece of a long data chain: a 26-byte header into LDP, then header plus payload
     * into TmpLD. Payload bytes in TmpLD therefore start at offset 26. The previous TmpLD is
     * released first so only one piece buffer is held at a time.
     */
    boolean searchLongData(long LDPPtr, ZLDP LDP, int[] k) throws ZZZException {
        if (TmpLD != null) {
            ZMem.zfree(TmpLD);
            TmpLD = null;
        }

        //1. прочита целия първи блок с данни
        GetIOProt().lseek(GetZFH(), LDPPtr, 0, "");
        GetIOProt().read(GetZFH(), LDP.b, 0, 26, "");
        // The header must be decrypted before GetLLD can be trusted as the payload length.
        decrypt(LDPPtr, LDP.b, 0, 26);



        // Rejects negative lengths and lengths whose sum with the 26-byte header would overflow
        // int when allocating.
        if ((LDP.GetLLD() < 0) || (LDP.GetLLD() > Integer.MAX_VALUE - 26)) {
            ZZZShowError("#40");
            return false;
        }

        TmpLD = ZMem.zmalloc((int) LDP.GetLLD() + 26);
        if (TmpLD == null) {
            ZZZShowError("#40");
            return false;
        }
        System.arraycopy(LDP.b, 0, TmpLD, 0, 26);
        GetIOProt().read(GetZFH(), TmpLD, 26, (int) LDP.GetLLD(), "");
        // The payload is decrypted with its own file offset (LDPPtr + 26), so the offset passed
        // must match where the bytes were read.
        decrypt(LDPPtr + 26, TmpLD, 26, LDP.GetLLD());

        return (true);
    }

    boolean getLongData(byte[] retBuf, int off, long bufSize, long dataSize, long dataPtr, long fromPosition) throws ZZZException {
        int[] k = new int[1];

        // Nothing to read for a null chain or a start position at or past the end of the data.
        if ((dataPtr == 0) || (!(fromPosition < dataSize))) {
            return (false);
        } //0. Проверява алокираните блокове за данни

        //1. Проверява състоянието на структурата ZLDP 
        if ((dataPtr != LDPtr) || ((LDPiecePtr != dataPtr))) {
            LDPtr = dataPtr;
            LDPos = 0;
            LDPiecePtr = dataPtr;
            LDPiece.SetLLD(0);
            LDPiecePos = 0;
        } //1. инициализира ZLDP

        //2. надмина текущата локална позиция
        while (fromPosition != LDPos) {
            CAP();
            searchLongData(LDPiecePtr, LDPiece, k);
            if (fromPosition > LDPos) {
                // Target lies inside the current piece: only the in-piece offset moves. Otherwise
                // LDPos jumps to the start of the next piece.
                if (LDPiece.GetLLD() - LDPiecePos + LDPos > fromPosition) {
                    LDPiecePos += fromPosition - LDPos;
                    LDPos = fromPosition;
                } else {
                    LDPos += LDPiece.GetLLD() - LDPiecePos;
                    LDPiecePos = 0;
                    LDPiecePtr = LDPiece.GetNx();
                    searchLongData(LDPiecePtr, LDPiece, k);
                }
            } else {
                // Going backward within the piece is possible only while the distance fits in
                // LDPiecePos; otherwise LDPos is set to the start of this piece, then reduced by
                // the previous piece's length to land on that piece's start.
                if (LDPos - fromPosition <= LDPiecePos) {
                    LDPiecePos -= LDPos - fromPosition;
                    LDPos = fromPosition;
                } else {
                    LDPos -= LDPiecePos;
                    LDPiecePos = 0;
                    LDPiecePtr = LDPiece.GetPr();
                    searchLongData(LDPiecePtr, LDPiece, k);
                    LDPos -= LDPiece.GetLLD();
                }
            }
        } //2. надмина текущата локална позиция

        //3. Прочитане на данни
        while ((LDPiecePtr != 0) || (LDPiecePos < LDPiece.GetLLD())) {
            CAP();

            if (!searchLongData(LDPiecePtr, LDPiece, k)) {
                return (false);
            }
            // Refuses a piece that would reach past dataSize from the current logical position, so
            // a corrupted length never lets the copy run past the element's declared size.
            if (LDPiece.GetLLD() - LDPiecePos > dataSize - LDPos) {
                return (false);
            }

            // If the rest of this piece is more than the caller still wants, only bufSize minus
            // the bytes already copied is taken. Example: LDPos 10, fromPosition 10, bufSize 4,
            // piece 20 bytes at LDPiecePos 0 copies 4 bytes and leaves LDPiecePos at 4.
            if (bufSize < LDPiece.GetLLD() - LDPiecePos + LDPos - fromPosition) {
                //част от данните се съдържат в текущия фрагмент от данни
                System.arraycopy(TmpLD, 26 + (int) LDPiecePos, retBuf, (int) (LDPos - fromPosition) + off, (int) (fromPosition + bufSize - LDPos));
                LDPiecePos += fromPosition + bufSize - LDPos;
                LDPos = fromPosition + bufSize;
                break;
            } else {
                //данните се съдържат частично или напълно в няколко фрагмента от данни
                int iLen1, iLen2;
                iLen1 = 26 + (int) LDPiecePos;
                iLen2 = (int) (LDPiece.GetLLD() - LDPiecePos);

                System.arraycopy(TmpLD, 26 + (int) LDPiecePos, retBuf, (int) (LDPos - fromPosition) + off, (int) (LDPiece.GetLLD() - LDPiecePos));
                LDPos += LDPiece.GetLLD() - LDPiecePos;
                LDPiecePos = 0;
                // The request ended exactly at a piece boundary; LDPtr is reset to 0 so the next
                // call re-initialises the cursor instead of trusting a piece pointer that was not
                // advanced.
                if (bufSize == LDPos - fromPosition) { //данните се съдържат напълно в текущия фрагмент
                    LDPiecePos += LDPiece.GetLLD() - LDPiecePos;
                    LDPtr = 0;
                    break;
                } else {
                    // Advances to the next linked piece; the loop head loads it through
                    // searchLongData.
                    LDPiecePtr = LDPiece.GetNx();
                    //на следващата итерация ще бъде зареден фрагмента
                }
            }
        } //3. Прочитане на данни
        return (true);
    } //getLongData

    /**
     * Reads one symbol at Pos. Elements up to 14 symbols keep them inline in the block; longer
     * ones are read through the long data chain. Returns false past the end.
     */
    boolean iSymbol(byte[] B1, int off, long Pos) throws ZZZException {
        if (ZZZ.GetEST() <= 14) {
            if (Pos >= ZZZ.GetEST()) {
                return (false);
            }
            B1[off + 0] = ZZZ.GetDBt((int) Pos);
        } else {
            if (Pos >= ZZZ.GetDL()) {
                return (false);
            }
            getLongData(B1, off, 1, ZZZ.GetDL(), ZZZ.GetDP(), Pos);
        }
        return (true);
    }

    boolean moveToNextSymbol() throws ZZZException {
        // Long elements do not take part in sibling symbol traversal.
        if (ZZZ.GetET((short) 0x8000) == (short) 0x8000) {
            return (false);
        } //long element

        if (ZZZ.IsNxEQ(0)) {
            return (false);
        }
        ZCSetPtr(ZZZ.GetNx(), ZZZ.b, 66, 0, 66);

        return (true);
    }

    /**
     * Starting from the current position, walks forward or backward through neighbouring entries
     * until the first symbol is no longer below or above ch[i]. It returns true only on an exact
     * match. The walk is ordered, so it relies on siblings being sorted by first symbol.
     */
    boolean searchFirstSymbol(byte[] ch, long[] i) throws ZZZException {
        byte[] Symbolj = new byte[1];
        if (GetZCPtr() == 0) {
            return (false);
        }

        // 0. Провери текущата позиция 
        iSymbol(Symbolj, 0, 0);

        //1. Обходи съседните ZC
        if (Symbolj[0] < ch[(int) i[0]]) {
            do {
                if (!moveToNextSymbol()) {
                    break;
                }
                CAP();
                iSymbol(Symbolj, 0, 0);
            } while (Symbolj[0] < ch[(int) i[0]]);
        } //Обходи съседните ZC 
        else if (Symbolj[0] > ch[(int) i[0]]) {
            do {
                if (!moveToPreviousSymbol()) {
                    break;
                }
                CAP();
                iSymbol(Symbolj, 0, 0);
            } while (Symbolj[0] > ch[(int) i[0]]);
        }

        //2. Провери дали не е намерен символ 
        if (Symbolj[0] != ch[(int) i[0]]) {
            return (false);
        } else {
            return (true);
        }
    }

    /**
     * Extends the match one symbol at a time while both the key and the element still have
     * matching symbols. On return i[0] is the last matching key index. ZSS keeps only the first 14
     * matched symbols.
     */
    void CompNxChainSmb(byte[] ch, long[] i, long L, long[] j, byte[] Symbolj, byte[] ZSS) throws ZZZException {
        byte[] TmpSmb = new byte[1];

        while (true) {
            i[0]++;
            j[0]++;
            // The element ran out of symbols; i is stepped back so it points to the last compared
            // key symbol.
            if (!iSymbol(Symbolj, 0, j[0])) {
                i[0]--;
                return;
            }
            if (!((i[0] < L) && (Symbolj[0] == ch[(int) i[0]]))) {
                break;
            }
            if (j[0] < 14) {
                ZSS[(int) j[0]] = Symbolj[0];
            }
        } //while Symbolj[0] == ch[i]
        // MovToPreviousSymbol
        i[0]--;
        iSymbol(TmpSmb, 0, j[0] - 1);
        return;
    }// CompNxChainSmb

    boolean CoincideBgnChainSmb(byte[] ch, long[] i, long L, long[] j, byte[] Symbolj, byte[] ZSS) throws ZZZException {

        if (this.searchFirstSymbol(ch, i)) {
            Symbolj[0] = ch[(int) i[0]];
            ZSS[0] = Symbolj[0];
            // 2. Първи символ съвпада
            CompNxChainSmb(ch, i, L, j, Symbolj, ZSS);
            return (true);
        } // if (searchFirstSymbol(ch, i))
        else {
            return (false);
        }
    }

    /**
     * Example: 67 rounds to 132, 66 stays 66, 0 stays 0.
     */
    long AlignElementSize(long Size) { // round up to a multiple of 66
        return (((Size / 66) + (((Size % 66) != 0) ? 1 : 0)) * 66);
    }

    /**
     * Removes the current set's owner only when the set has no first element, after moving up to
     * it.
     */
    boolean RemoveEmpty() throws ZZZException {
        boolean bResult = false;

        if (!moveToFirstElement()) {
            if (moveToSuperSet()) {
                bResult = removeElement();
            }
        }

        return (bResult);
    } //RemoveEmpty

    /**
     * Serialises the path from the current element up to the root as repeated records of element
     * bytes followed by an 8-byte length. Reading therefore starts from the innermost element.
     */
    public byte[] ZMakePathToElement(boolean bSavePos) throws ZZZException {
        ZZZSTATE zs = new ZZZSTATE();
        long PELen = 0, PEPos = 0;
        byte[] PathToElement = null;

        if (bSavePos) {
            GetZZZState(zs);
        }

        PELen = getZZZElementLength();
        do {
            PathToElement = ZMem.zrealloc(PathToElement, (int) (PEPos + 8 + PELen));
            PELen = getElement(PathToElement, (int) PEPos, PELen);
            ZMem.zmemrep(PathToElement, (int) PEPos, (int) PELen);
            PEPos += PELen;
            System.arraycopy(ZMem._LongToByteArray(PELen), 0, PathToElement, (int) PEPos, 8);
            ZMem.zmemrep(PathToElement, (int) PEPos, 8);
            PEPos += 8;

            // Climbs only while the current node is below the top or has siblings; a failed move
            // or an empty parent ends the path.
            if ((GetZCPtr() > 0xf0) || (ZZZ.GetPrS() != 0) || (ZZZ.GetNxS() != 0)) {
                if (moveToSuperSet()) {
                    PELen = getZZZElementLength();
                    if (PELen <= 0) {
                        break;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }

        } while (true);

        ZMem.zmemrep(PathToElement, 0, (int) PEPos);

        if (bSavePos) {
            RestoreZZZState(zs);
        }

        return (PathToElement);
    } // ZMakePathToElement

    /**
     * Reads the path record by record (8-byte length, then bytes) from the base element,
     * descending into the subset between records. Returns true only when the whole path was
     * consumed.
     */
    public boolean ZMoveToElementByPath(byte[] Path, long PLen) throws ZZZException {
        long PEPos = 0, PELen = 0, ELen = 0;
        boolean bResult = false;
        byte[] data;

        if (Path != null) {
            PELen = PLen;
            moveToBaseElement();
            PEPos = 0;
            do {
                data = new byte[8];
                System.arraycopy(Path, (int) PEPos, data, 0, 8);
                ELen = ZMem._ByteArrayToLong(data, 0);

                PEPos += 8;

                // A zero-length record moves nothing but still descends.
                if (ELen != 0) {
                    if (!moveToElement(Path, (int) PEPos, ELen)) {
                        PEPos = 0;
                        break;
                    }
                }

                PEPos += ELen;
                if (PEPos < PELen) {
                    moveToSubSet();
                } else {
                    break;
                }

            } while (PEPos < PELen);

            if (PLen != 0) {
                bResult = (PEPos == ZMem.zmsize(Path)) ? true : false;
            } else {
                bResult = (PEPos == PLen) ? true : false;
            }
        }
        return (bResult);
    } // ZMoveToElementByPath

    public long ZAddElementByPath(byte[] Path, long PLen) throws ZZZException {
        long Result = 0, PEPos = 0, PELen = 0, ELen = 0;

        byte[] data;
        if (Path != null) {
            PELen = PLen;
            moveToBaseElement();
            PEPos = 0;
            do {
                data = new byte[8];
                System.arraycopy(Path, (int) PEPos, data, 0, 8);
                ELen = ZMem._ByteArrayToLong(data, 0);
                PEPos += 8;
                if (ELen != 0) {
                    if (!addElement(Path, (int) PEPos, ELen, (short) 0)) {
                        break;
                    }
                }

                PEPos += ELen;
                if (PEPos < PELen) {
                    moveToSubSet();
                } else {
                    break;
                }

            } while (PEPos < PELen);

            Result = PEPos;
        }
        return (Result);
    } // ZAddElementByPath

    /**
     * Splits DivPath on Div and emits each part as an 8-byte length followed by its bytes.
     * Example: "a/bc" with "/" gives [1]a[2]bc, 19 bytes. A trailing divider adds a zero-length
     * record only when Path already exists.
     */
    long ZDividerPathToPath(byte[] DivPath, byte[] Div, byte[] Path) {
        String sSrcE, sDiv;
        byte[] SrcE = DivPath;
        int iSrcE = 0;
        int iSrcDiv;
        long Result = 0, PEPos = 0, PELen = 0;

        sSrcE = new String(SrcE);
        sDiv = new String(Div);
        while ((iSrcDiv = sSrcE.indexOf(sDiv, iSrcE)) >= 0) {
            PELen = iSrcDiv - iSrcE;

            Path = ZMem.zrealloc(Path, (int) (PEPos + 8 + PELen));
            System.arraycopy(ZMem._LongToByteArray(PELen), 0, Path, (int) PEPos, 8);
            PEPos += 8;
            System.arraycopy(SrcE, iSrcE, Path, (int) PEPos, (int) PELen);
            PEPos += PELen;
            // Skips past the divider so the next search starts after it.
            iSrcE += (int) PELen + Div.length;
        } //while

        PELen = SrcE.length - iSrcE;
        if (PELen > 0) { //Добави последния елемент и неговата дължина
            Path = ZMem.zrealloc(Path, (int) (PEPos + 8 + PELen));
            System.arraycopy(ZMem._LongToByteArray(PELen), 0, Path, (int) PEPos, 8);
            PEPos += 8;
            System.arraycopy(SrcE, iSrcE, Path, (int) PEPos, (int) PELen);
            PEPos += PELen;
        }
        else if ((PELen == 0) && (Path != null)) {
            Path = ZMem.zrealloc(Path, (int) (PEPos + 8));
            System.arraycopy(ZMem._LongToByteArray(PELen), 0, Path, (int) PEPos, 8);
            PEPos += 8;
        }

        Result = PEPos;

        return (Result);
    } // ZDividerPathToPath

    /**
     * Joins the path records back into text, with Div appended after each element. The last
     * divider is then cut by a 0 terminator.
     */
    long ZPathToDividerPath(byte[] DivPath, byte[] Div, byte[] Path) {
        long ELen, PEPos, PELen, Len, Result = 0;
        byte[] data;
        String sDivPath;
        if (Path != null) {

            DivPath = ZMem.zrealloc(DivPath, 1);
            DivPath[0] = 0;

            PELen = ZMem.zmsize(Path);

            PEPos = 0;
            Len = 0;
            do {
                data = new byte[8];
                System.arraycopy(Path, (int) PEPos, data, 0, 8);
                ELen = ZMem._ByteArrayToLong(data, 0);

                PEPos += 8;

                Len = DivPath.length; //DivPath Size

                DivPath = ZMem.zrealloc(DivPath, (int) (Len + Div.length + ELen + 1));

                System.arraycopy(Path, (int) PEPos, DivPath, (int) Len, (int) ELen); //Next element
                DivPath[(int) (Len + ELen)] = 0; //Null terminated

                sDivPath = new String(DivPath) + new String(Div);
                DivPath = sDivPath.getBytes();

                PEPos += ELen;
            } while (PEPos < PELen);

            DivPath[DivPath.length - Div.length] = 0; //Пропуск последния разделител  

            Result = PEPos;
        } // (Path != null)
        return (Result);
    } // ZPathToDividerPath

    /**
     * Appends one record of length L followed by the first L bytes of E. Returns the new total
     * size.
     */
    long ZAddElementToPath(byte[] Path, byte[] E, long L) {
        long Result = 0, PEPos = 0;

        PEPos = ZMem.zmsize(Path);
        Path = ZMem.zrealloc(Path, (int) (PEPos + 8 + L));
        System.arraycopy(ZMem._LongToByteArray(L), 0, Path, (int) PEPos, 8);
        PEPos += 8;
        System.arraycopy(E, 0, Path, (int) PEPos, (int) L);
        PEPos += L;

        Result = PEPos;

        return (Result);
    } // ZAddElementToPath

    /**
     * Returns the current element's length without moving, because the state is saved and
     * restored. E is filled only when ELen can hold the whole element; otherwise it is set to an
     * empty string.
     */
    long GetElementEx(byte[] E, long ELen) throws ZZZException {
        long Result = 0;
        ZZZSTATE zs = new ZZZSTATE();

        GetZZZState(zs);
        Result = getZZZElementLength();
        if (E != null) {
            if (ELen >= Result) {
                getElement(E, ELen);
            } // ELen >= Result
            else if (ELen > 0) {
                E[0] = 0;
            } else if (ZMem.zmsize(E) > 0) {
                E[0] = 0;
            }
        } // E != null
        else { // E == null
            E = ZMem.zmalloc((int) Result + 1);
            getElement(E, Result);
            E[(int) Result] = 0;
        }
        RestoreZZZState(zs);

        return (Result);
    } // GetElementEx

    String ZET2XML(short ET) {
        String szT = "";

        // The low nibble is ignored; the type field is in bits 4–7, and only one type tag can
        // match.
        if ((ET & 0xfff0) != 0) {
            szT = String.format("\n\t\t\t<ETypes>");

            if ((ET & 0x00f0) == 0x0010) {
                szT += String.format("\n\t\t\t\t<charPtrType/>");
            }

            if ((ET & 0x00f0) == 0x0020) {
                szT += String.format("\n\t\t\t\t<doubleType/>");
            }

            if ((ET & 0x00f0) == 0x0030) {
                szT += String.format("\n\t\t\t\t<longintType/>");
            }

            if ((ET & 0x00f0) == 0x0040) {
                szT += String.format("\n\t\t\t\t<dateType/>");
            }

            if ((ET & 0x00f0) == 0x0050) {
                szT += String.format("\n\t\t\t\t<timeType/>");
            }

            if ((ET & 0x00f0) == 0x00f0) {
                szT += String.format("\n\t\t\t\t<specificType/>");
            }

            if ((ET & 0x0100) == 0x0100) {
                szT += String.format("\n\t\t\t\t<isAccessible/>");
            }

            if ((ET & 0x0200) == 0x0200) {
                szT += String.format("\n\t\t\t\t<isPasswordLocked/>");
            }

            // Both lock bits set give lockType and lockReadWrite as well as lockRead and
            // lockWrite.
            if ((ET & 0x0c00) == 0x0c00) {
                szT += String.format("\n\t\t\t\t<lockType/>");
            }

            if ((ET & 0x0400) == 0x0400) {
                szT += String.format("\n\t\t\t\t<lockRead/>");
            }

            if ((ET & 0x0800) == 0x0800) {
                szT += String.format("\n\t\t\t\t<lockWrite/>");
            }

            if ((ET & 0x0c00) == 0x0c00) {
                szT += String.format("\n\t\t\t\t<lockReadWrite/>");
            }

            if ((ET & 0x1000) == 0x1000) {
                szT += String.format("\n\t\t\t\t<ZZZPoint/>");
            }

            if ((ET & 0x2000) == 0x2000) {
                szT += String.format("\n\t\t\t\t<ZZZPointPosition/>");
            }

            if ((ET & 0x4000) == 0x4000) {
                szT += String.format("\n\t\t\t\t<showChildrens/>");
            }

            if ((ET & 0x8000) == 0x8000) {
                szT += String.format("\n\t\t\t\t<longElement/>");
            }

            if ((ET & 0x0080) == 0x0080) {
                szT += String.format("\n\t\t\t\t<lockKey/>");
            }

            szT += String.format("\n\t\t\t</ETypes>");
        }

        return szT;
    } // ZET2XML
}
