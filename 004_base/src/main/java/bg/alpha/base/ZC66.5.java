package bg.alpha.base;

class ZC66 extends ZCTrace {

    void ZCReadPtr(long SP,byte[] E, long ES, long FP,long PL) throws ZZZException {

        if(SP!=0L) {
            // Symbol pointers must land on a 66-byte record boundary after the 240-byte file
            // header, e.g. 240, 306, 372; any other offset is reported and nothing is read.
            if((SP-240)%66!=0) {
                ZZZShowError("#03 ZCReadPtr - invalid SymbolPointer [%ld]",SP);
                return;
            }
            // The current file position is saved so it can be restored after the record is read;
            // callers that read sequentially keep their place.
            long zptPos=GetIOProt().tell(GetZFH(),"");
            if(GetIOProt().lseek(GetZFH(),SP,0,"")==-1) ZZZShowError("#10.1");
            // A zero element size with a 26-byte length marks a long-data piece: its 26-byte
            // header is read first, then the data length it declares.
            if(ES==0 && PL==26) {
                GetIOProt().read(GetZFH(),E, 0,(int) PL,"");
                // Decryption is keyed by the file offset, so each block is decrypted with the
                // offset it was read from.
                decrypt(SP,E, 0, PL);
                ZLDP EZLDP = new ZLDP();
                EZLDP.b=E;
                long  LengthLD=EZLDP.GetLLD();
                byte[] TmpD = ZMem.zmalloc((int) LengthLD);
                if(TmpD==null) {
                    ZZZShowError("#10.2");
                }
                GetIOProt().read(GetZFH(),TmpD, 0,(int) LengthLD,"");
                // The data that follows the header lies at SP plus the header length, so that is
                // the key offset for the data.
                decrypt(SP+PL,TmpD, 0, LengthLD);
                ZMem.zfree(TmpD);
            } else {
                byte[] TmpD = ZMem.zmalloc((int) ES);
                if(TmpD==null) {
                    ZZZShowError("#11");
                }
                if(GetIOProt().read(GetZFH(),TmpD, 0,(int) ES,"")!=ES) {
                    ZZZShowError("#11.1");
                }
                // The whole record of ES bytes is decrypted with SP as its key offset before any
                // part of it is copied.
                decrypt(SP,TmpD, 0, ES);
                System.arraycopy(E, 0, TmpD, (int)FP, (int)PL);
                ZMem.zfree(TmpD);
            }

            if(GetIOProt().lseek(GetZFH(),zptPos,0,"")==-1) ZZZShowError("#11.2");

        } else {
            // A zero pointer means an empty element: PL bytes of E starting at FP are zeroed
            // instead of read.
            for(long i=0;i<PL;i++) E[(int)(FP+i)]=0;
        }

        // The current-element pointer is updated only when the buffer read into is the shared ZZZ
        // buffer.
        if(ZZZ.b==E) SetZCPtr(SP);
    }

    //returns false if memory allocation fails
    boolean makeFirstSymbolPiece(int j, byte[] ZSS, long TmpLngDPtr, ZZZSaverLD SmbSvrLD, byte[][] TmpD, ZLDP TmpLD, long[] ZZZPtr, ZLLE NewE) throws ZZZException {


        long[] AllocatedMemory=new long[1];
        // The new element is allocated with room for 14 inline bytes, the most an element holds
        // without a long-data chain.
        ZZZPtr[0]=newZZZ(14L,AllocatedMemory);

        // 1. put coinsideces bytes to j-1 (included) virtual smb to new smb from wadded element
        if(j<=14) {
            NewE.SetEST((short)j);
            for(byte k=0;k<j;k++)
                NewE.SetDBt(ZSS,k,k,1);
        } else {
            // 2. if j is not coinsid posiable bytes
            //    regard of LD
            {
                // A zero position means the split falls on a piece boundary, so the previous piece
                // only needs its next link cut.
                if(SmbSvrLD.getLDPiecePosition()==0L) { //if "virtual smb" isn't from data to smb
                    if(!SmbSvrLD.getLDPiece().IsPrEQ(0L)) { //if LD is not the first piece
                        ZCSetPtr(SmbSvrLD.getLDPiece().GetPr(), TmpLD.b, 0L, 0L, 26L);
                        //break next pointer
                        TmpLD.SetNx(0L);
                        ZCPutPtr(SmbSvrLD.getLDPiece().GetPr(),TmpLD.b,0,TmpLD.GetLLD(),0L,26L, "15. makeFirstSymbolPiece");
                    }

                    //  2.2. put first smb to new smb
                    //    from source data
                    NewE.copyFrom(ZZZ);

                } else {
                    //  2.1. delete next piece of LD if "virtual smb" is from data from smb
                    if(SmbSvrLD.getLDPiecePosition()==SmbSvrLD.getLDPiece().GetLLD()) { //if "virtual smb" don't have data from next LD piece
                        SmbSvrLD.getLDPiece().SetNx(0L);
                        ZCPutPtr(SmbSvrLD.getLDPiecePtr(),SmbSvrLD.getLDPiece().b,0,26L, 0L,26L, "16. makeFirstSymbolPiece");
                    }

                    //  2.2. move first part of data from PAS LD piece to first smb

                    //     2.2.1. readData from LD first piece from position to end of piece
                    TmpD[0] = ZMem.zmalloc((int) LDPiece.GetLLD());
                    if (TmpD[0] == null) {
                        ZZZShowError("#14");
                        return false;
                    }

                    // The piece is read together with its 26-byte header, and only the data part
                    // after the header is kept.
                    ZCSetPtr(LDPiecePtr, TmpD[0], 26L + LDPiece.GetLLD(), 26L, LDPiece.GetLLD());

                    //     2.2.2. save it in LD chane of new smb
                    long[] zptDataPtr = new long[1];
                    zptDataPtr[0] = NewE.GetDP();
                    // The bytes up to the split position become the new element's chain, and they
                    // are linked back to the previous piece.
                    saveLongDataChain(zptDataPtr, TmpD[0], 0, LDPiecePos, LDPiece.GetPr(), 0L, false);
                    NewE.SetDP(zptDataPtr[0]);
                    //     2.2.3. set new next pointer in PAS LD piece
                    if (!LDPiece.IsPrEQ(0L)) {
                        ZLDP PrLDP = new ZLDP();
                        ZCSetPtr(LDPiece.GetPr(), PrLDP.b, 26L, 0L, 26L);
                        PrLDP.SetNx(zptDataPtr[0]);
                        ZCPutPtr(LDPiece.GetPr(), PrLDP.b, 0, 26L, 0L, 26L, "17. makeFirstSymbolPiece");
                        NewE.SetDP(TmpLngDPtr);
                    }

                }

                // Type 15 marks an element whose data is held in a long-data chain and not inline.
                NewE.SetEST((short)15);
                NewE.SetDL(j);
            }
        }

        //copy links to next and previous smb
        NewE.copyLinksFrom(ZZZ);
        // The new first piece sits above the current element: its down link points at the current
        // element, and its symbol link is cleared.
        NewE.SetDn(GetZCPtr());
        NewE.SetNxS(0L);

        ZCPutPtr(ZZZPtr[0],NewE.b,0,66L,0L,66L, "18. makeFirstSymbolPiece");


        return true;
    }

    //returns false if memory allocation fails
    boolean makeSecondSymbolPiece(int j, long ActualL, long TmpLngDPtr, byte[] ZSS, ZZZSaverLD SmbSvrLD, byte[][] TmpD, ZLDP TmpLD, long[] ZZZPtr, ZLLE NewE) throws ZZZException {

        // The second piece keeps whatever is left after the first j bytes. For example, 20 bytes
        // split at 8 leaves 12, which fits inline.
        long newL=ActualL-j; // 3.5.1. cut actual ZZZ element

        // A remainder of up to 14 bytes is moved inline, and the old long-data chain is then
        // released.
        if(newL<=14L) {
            //    read data after bgn chain symbol from source ZZZ element
            ZD TmpD1=new ZD();
            if(TmpD[0]!=null) {//   read data after bgn chain symbol from LD chain
                long SrcL =LDPiece.GetLLD()-LDPiecePos;
                System.arraycopy(TmpD[0], (int) LDPiecePos, TmpD1.b, 0,(int) SrcL);

                //  read the following LD pieces
                if(!LDPiece.IsNxEQ(0L)) {
                    ZLDP NxLDP = new ZLDP();
                    long NxPtr=LDPiece.GetNx();
                    // The remaining chain pieces are followed to the end, and each piece's data is
                    // appended after what has already been copied.
                    while(NxPtr!=0L) {
                        ZCSetPtr(NxPtr,NxLDP.b,0,26L, 0L,26L);
                        //  add data len
                        TmpD[0] = ZMem.zrealloc(TmpD[0], (int) NxLDP.GetLLD());

                        //set position to readData data in LD piece
                        ZCSetPtr(NxPtr,TmpD[0],0,26L + NxLDP.GetLLD(), 26L, NxLDP.GetLLD());
                        //readData data
                        System.arraycopy(TmpD[0], 0, TmpD1.b, (int) SrcL, (int) NxLDP.GetLLD());

                        SrcL+=NxLDP.GetLLD();
                        NxPtr=NxLDP.GetNx();
                    }
                }

            } else {//   read data after bgn chain symbol from split element
                for(int k=0;k<newL;k++) iSymbol(TmpD1.b, k,j+k);
            }

            ZZZ.SetD(TmpD1);
            ZZZ.SetEST((short)newL);
            if(TmpLngDPtr!=0L) {
                deleteLongDataChain(SmbSvrLD.getLDPiecePtr(),ZZZDefs.moveType.toNext);
            }

        } else {
            // When the split is on a piece boundary, the remaining chain starts at this piece, so
            // only its previous link is cleared.
            if (SmbSvrLD.getLDPiecePosition() == 0L) {
                SmbSvrLD.getLDPiece().SetPr(0L);
                ZCPutPtr(SmbSvrLD.getLDPiecePtr(), SmbSvrLD.getLDPiece().b, 0, TmpLD.GetLLD(), 0L,
                        26L, "19. makeSecondSymbolPiece");

            } else {
                //1. allocate data len space
                if(j<=14) { //if LD is from middle of it
                    TmpD[0]= ZMem.zrealloc(TmpD[0],(int) LDPiece.GetLLD());
                    if(TmpD[0]==null) {
                        ZZZShowError("#15"); return false;
                    }
                    ZCSetPtr(LDPiecePtr,TmpD[0],0,26L+LDPiece.GetLLD(),26L, LDPiece.GetLLD());
                    deleteSymbol(LDPiecePtr, LDPiece.GetLLD(), null);
                }
                //2. cut a LD chain
                if (LDPiece.GetLLD() - LDPiecePos > 0L) {
                    long[] zptDataPtr = new long[1];
                    zptDataPtr[0] = ZZZ.GetDP();

                    if (j > 14)
                        deleteSymbol(LDPiecePtr, LDPiece.GetLLD(), null);

                    //     2.2.2. save it in LD chane of smb
                    saveLongDataChain(zptDataPtr, TmpD[0], (int) LDPiecePos, LDPiece.GetLLD() - LDPiecePos, 0L, LDPiece.GetNx(), true);
                    ZZZ.SetDP(zptDataPtr[0]);
                } else {
                    // Otherwise the remainder begins at the next piece, which becomes the head and
                    // loses its back link.
                    ZZZ.SetDP(LDPiece.GetNx());
                    if (!LDPiece.IsNxEQ(0L)) {
                        ZCSetPtr(LDPiece.GetNx(), TmpLD.b, 0, 0L, 0L,26L);
                        TmpLD.SetPr(0L);
                        ZCPutPtr(LDPiece.GetNx(), TmpLD.b, 0, TmpLD.GetLLD(), 0L, 26L, "20. makeSecondSymbolPiece");
                    }
                }

            }
            ZZZ.SetEST((short)15);
            ZZZ.SetDL(newL);
        }
        if(TmpD[0]!=null) ZMem.zfree(TmpD[0]);

        // The current element becomes the child of the new first piece. Its sibling links are
        // cleared because the new piece takes its place in the list.
        ZZZ.SetUp(ZZZPtr[0]);

        ZLLE SrcE=new ZLLE();
        SrcE.copyFrom(ZZZ);

        SrcE.SetPr(0L);
        SrcE.SetNx(0L);
        ZCPutPtr(GetZCPtr(),SrcE.b,0,66L,0L, 66L, "21. makeSecondSymbolPiece");

        // A piece with no previous sibling is the first child, so the parent's down link is
        // pointed at it.
        if(NewE.IsPrEQ(0L)) {
            if(!NewE.IsUpEQ(0L)) {
                ZCSetPtr(NewE.GetUp(),ZZZ.b,0,66L,0L, 66L);
                ZZZ.SetDn(ZZZPtr[0]);
                ZLLE ZZZUpElement=new ZLLE();
                ZZZUpElement.copyFrom(ZZZ);
                ZCPutPtr(NewE.GetUp(), ZZZUpElement.b, 0,66L, 0L, 66L, "24. makeSecondSymbolPiece");
            }

        } else {
            ZCSetPtr(NewE.GetPr(),ZZZ.b,66L,0L,66L);
            ZZZ.SetNx(ZZZPtr[0]);
            ZLLE ZZZPreviousElement=new ZLLE();
            ZZZPreviousElement.copyFrom(ZZZ);
            ZCPutPtr(NewE.GetPr(),ZZZPreviousElement.b,0,66L,0L,66L, "22. makeSecondSymbolPiece");
        }


        // The next sibling's back link is repointed from the old element to the new piece.
        if(!NewE.IsNxEQ(0L)) {
            ZCSetPtr(NewE.GetNx(),ZZZ.b,66L,0L,66L);
            ZZZ.SetPr(ZZZPtr[0]);
            ZLLE ZZZNextElement=new ZLLE();
            ZZZNextElement.copyFrom(ZZZ);
            ZCPutPtr(NewE.GetNx(), ZZZNextElement.b, 0,66L, 0L, 66L, "23. makeSecondSymbolPiece");
        }

        // The buffer is reloaded from the new piece, so on return ZZZ holds that element.
        ZCSetPtr(ZZZPtr[0],ZZZ.b,66L,0L,66L);

        return true;
    }

    boolean searchSymbol(byte[] ch, long[] i, long L, boolean AddElm) throws ZZZException {

        byte[] Symbolj=new byte[1];

        Symbolj[0]=ch[(int)i[0]];
        long TmpI=i[0];

        long[] j = new long[1];
        j[0] = 0L;

        byte[] ZSS = new byte[14];
        ZSS[0]=Symbolj[0];

        //regarding coinsid chain symbols
        if(!CoincideBgnChainSmb(ch,i,L,j,Symbolj,ZSS)) {
            return false;
        }


        long TmpLngDPtr=0L;
        ZZZSaverLD SmbSvrLD=new ZZZSaverLD();


            long ActualL=ZZZ.GetEL();
            //3.3. if it not whoole actual ZZZ element
            if(j[0]<ActualL) {
                if(!AddElm) {
                    i[0] = TmpI;
                    return false;
                }


                // ADVANCE add 2 to 1 if it possible (if 2 in 1 is less or eq to the MaxDataSize...

                if (ActualL > 14L && j[0] <= 14L && ActualL - j[0] <= 14L) {
                    long E1Ptr=GetZCPtr();
                    long E1Len=ZZZ.GetEL()-j[0];
                    //READ THE THINGS!!
                    ZZZ.GetET((short) 240);
                    ZZZ.GetDP();
                    long E2Len=j[0];
                    ZZZ.GetET((short) 240);
                    long ELen = ZZZ.GetEL();

                    ZLDP ELD = new ZLDP();
                    byte[] E = ZMem.zmalloc((int) ELen); // creating new memory
                    long EPtr = ZZZ.GetDP();
                    long EL = 0;
                    long EP=EPtr;
                    // The chain is walked piece by piece, and the data of each piece is appended
                    // at offset EL.
                    while (EP != 0L) {
                        ZCSetPtr(EP, ELD.b, 0L, 0L, 26L);
                        ZCSetPtr(EP, E, (int) EL, AlignElementSize(26L+ELD.GetLLD()), 26L, ELD.GetLLD());
                        EL += ELD.GetLLD();
                        EP = ELD.GetNx();
                    }
                    //DELETING PIECE
                    deleteLongDataChain(EPtr,ZZZDefs.moveType.toNext);

                    //taking a new Element
                    ZLLE NewLLE=new ZLLE();
                    long[] E2AllocatedLen= new long[1];
                    long NewP = newZZZ(E2Len, E2AllocatedLen);
                    NewLLE.copyFrom(ZZZ);
                    //set the things
                    NewLLE.SetDBt(E, 0, 0, (int) j[0]);
                    NewLLE.SetDn(E1Ptr); //sets the DOWN pointer to old element
                    NewLLE.SetNxS(0L);
                    NewLLE.SetEL(E2Len);

                    //linking it with the other elements (DOUBLY)
                    if(!NewLLE.IsPrEQ(0L)) {
                        ZLLE E1 = new ZLLE();
                        ZCSetPtr(NewLLE.GetPr(), E1.b,66L,0L,66L);
                        E1.SetNx(NewP);
                        ZCPutPtr(NewLLE.GetPr(), E1.b,0,66L,0L, 66L, "");
                    }
                    if(!NewLLE.IsUpEQ(0L)) {
                        ZLLE E1 = new ZLLE();
                        ZCSetPtr(NewLLE.GetUp(), E1.b,66L,0L, 66L);
                        // Neighbours are relinked only if they still point at the old element, so
                        // links that belong to other elements are left alone.
                        if(E1.IsDnEQ(E1Ptr)) {
                            E1.SetDn(NewP);
                            ZCPutPtr(NewLLE.GetUp(), E1.b,0,66L,0L, 66L, "");
                        }
                    }
                    if(!NewLLE.IsNxEQ(0L)) {
                        ZLLE E1 = new ZLLE();
                        ZCSetPtr(NewLLE.GetNx(), E1.b,66L,0L,66L);
                        if(E1.IsPrEQ(E1Ptr)) {
                            E1.SetPr(NewP);
                            ZCPutPtr(NewLLE.GetNx(), E1.b,0,66L,0L, 66L, "");
                        }
                    }
                    if(!NewLLE.IsPrSEQ(0L)) {
                        ZLLE E1 = new ZLLE();
                        ZCSetPtr(NewLLE.GetPrS(), E1.b,66L,0L,66L);
                        if(E1.IsNxSEQ(NewP)) {
                            E1.SetNxS(E1Ptr);
                            ZCPutPtr(NewLLE.GetPrS(), E1.b,0,66L,0L, 66L, "");
                        }
                    }
                    //first symb in combo is the rest of old element
                    ZZZ.SetEL(E1Len);
                    ZZZ.SetPr(0L); //deleting the old links
                    ZZZ.SetNx(0L); //deleting the old links
                    ZZZ.SetUp(NewP);    //set the up pointer to new element
                    ZZZ.SetDBt(E,(int) j[0] ,0, (int) E1Len); // building the smb pieces


                    ZZZPutPtr(E1Ptr);
                    ZCPutPtr(NewP, NewLLE.b, 0, 66L, 0L, 66L, "");
                    //new pointer in both buffers == value of zcptr

                    ZZZSetPtr(NewP);

                } else {


                    // not less than a element can be easely separated
                    if (ActualL > 14L) {
                        // The chain head and the piece position are saved before the split,
                        // because both helpers need the original chain state.
                        TmpLngDPtr = ZZZ.GetDP();
                        SmbSvrLD.save(this);
                    }

                    byte[][] TmpD = new byte[1][];
                    ZLDP TmpLD= new ZLDP();

                    long[] ZZZPtr= new long[1];


                    //  2.1.1. makeFirstSymbolPiece
                    ZLLE NewE= new ZLLE();

                    if(!makeFirstSymbolPiece((int)j[0],ZSS,TmpLngDPtr,SmbSvrLD,TmpD,TmpLD,ZZZPtr,NewE)) {
                        return false;
                    }

                    //  2.2.1 makeSecondSymbolPiece
                    if(!makeSecondSymbolPiece((int) j[0],ActualL,TmpLngDPtr,ZSS,SmbSvrLD,TmpD,TmpLD,ZZZPtr,NewE)) {
                        return false;
                    }

                }

        }

        return true;

    }


    boolean addSymbol(byte[] memData, long i, long l, ZLLE NewE) throws ZZZException {
        // memData - array with bites
        // i - current number
        // l - end position
        // NewE - new element
        long SL=l-i;
        // 2. copy next bytes to new smb
        NewE.SetEL(SL);
        // A symbol of up to 14 bytes is stored inline; a longer one is written to a long-data
        // chain.
        if(SL<=14L) {
            //if smb is a one element
            for(byte k=0;k<SL;k++) {
                NewE.SetDBt(memData, (int) (i+k),k,1);
            }
        } else {
            //if smb is a one chain (> 14 bytes)
            long[] DataPtr = new long[1];
            DataPtr[0]=NewE.GetDP();
            saveLongDataChain(DataPtr,memData,(int)i,SL,0L,0L,false);
            NewE.SetDP(DataPtr[0]);
        }
        return true;
    }

    void writeFirstSymbol(byte[] ch, long i, long L, boolean isLast, short Type) throws ZZZException {
        ZLLE E=new ZLLE();

        // write 240 empty bytes if the file is new
        // (i.e. those bytes will not be used, so we will leave them 0)
        long[] AllocatedMemory = new long[1];
        // An empty new file first gets a zeroed 240-byte header, so element offsets start at 240
        // and match the check in ZCReadPtr.
        if(GetZCPtr() == 0L && GetZZZFileSize() == 0L) {
            long InitBufL = 240;
            SetZCPtr(InitBufL);

            byte[] InitBuf = null;
            InitBuf = ZMem.zrealloc(InitBuf, (int)InitBufL);
            if(InitBuf!=null) {
                ZMem.memset(InitBuf,(byte)0,(int) InitBufL);
                GetIOProt().write(GetZFH(),InitBuf,0,(int) InitBufL,"1.");
                ZMem.zfree(InitBuf);
            }
            SetZZZFileSize(GetZZZFileSize() + GetZCPtr());
        }

        SetZCPtr(newZZZ(14L,AllocatedMemory));//zcptr= new position

        addSymbol(ch,i,L,E);                            //write E

        // special things for zZZ, with pointers etc
        ZZZ.SetDP(E.GetDP() );
        ZZZ.SetDL(E.GetDL() );
        ZZZ.SetPr(0L);
        ZZZ.SetNx(0L);
        ZZZ.SetUp(0L);
        ZZZ.SetDn(0L);
        ZZZ.copyElementTypeFrom(E);
        // For the last symbol, the element type is marked with the given type and the symbol link
        // points to the element itself.
        if(isLast) {
            ZZZ.SetET((short)-16,Type);
            ZZZ.SetNxS(GetZCPtr());
        } else {
            ZZZ.SetNxS(0L);
        }

        //copy new element to E (temporarily)
        E.copyFrom(ZZZ);
        //write new element's data

        byte[] ZEncrE=null;
        ZEncrE = ZMem.zrealloc(ZEncrE, 66);
        if(ZEncrE==null) {
            ZZZShowError("#39");
        }
        GetIOProt().lseek(GetZFH(), GetZCPtr(), 0, "");
        // The record is encrypted with its own file offset as the key, matching the decryption
        // done on reads.
        encrypt(GetZCPtr(),E.b,0,ZEncrE,66L);
        if(GetIOProt().write(GetZFH(),ZEncrE,0,66,"3.")!= 66) {
            ZZZShowError("#2 Неправилен запис");
        }
        ZMem.zfree(ZEncrE);

        // When a previous symbol exists, its next-symbol link is set to the new element, and the
        // buffer is then reloaded with the new element.
        if(ZZZ.GetPrS()!=0L) {
            long tempPtr = GetZCPtr();
            ZCSetPtr(ZZZ.GetPrS(),ZZZ.b,66L,0L,66L);
            ZZZ.SetNxS(tempPtr);
            E.copyFrom(ZZZ);
            ZCPutPtr(GetZCPtr(),E.b,0,66L,0L,66L,"11. writeFirstSymbol");
            ZCSetPtr(tempPtr,ZZZ.b,66L,0L,66L);
        }


    }

}
