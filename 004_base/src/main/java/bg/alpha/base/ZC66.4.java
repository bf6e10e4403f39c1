package bg.alpha.base;

class ZC66 extends ZCTrace {
	int iErrorLevel;
	
	boolean moveToUpSymbol() throws ZZZException {
	    if(ZZZ.GetET((short)-32768) == -32768) {
	        return false;
	    }
	    
	    if(GetZCPtr() == 0) {
	        return false;
	    }
	    
	    if(ZZZ.IsUpEQ(0)) {
	        return false;
	    }
	    
	    ZCSetPtr(ZZZ.GetUp(),ZZZ.b,0, 66L,0L,66L);
	    
	    return true;
	}
	
	public long getZZZElementLength() throws ZZZException
	{
	    long retValue = 0;
	    
	    if(GetZCPtr() != 0)
	    {
	        if(ZZZ.IsNxSEQ(0)) {
	            // The cursor first descends while the element has a next sibling and a Dn link, so
	            // the length is summed from the lowest level.
	            while(ZZZ.IsNxSEQ(0)) {
	                if(ZZZ.IsDnEQ(0)) {
	                    break;
	                }
	                moveToDownSymbol();
	            }
	        }        
	    }
	    
	    if(GetZCPtr() == 0 || ZZZ.GetNxS() == 0 || ZZZ.GetET((short)-32768) == -32768) {
	        return retValue;
	    }
	    
	    long TmpZCPtr = GetZCPtr();
	    long TmpPrS = ZZZ.GetPrS();
	    long tmpValue = 0;
	    do
	    {
	        retValue += ZZZ.GetEL();
	    }
	    while (moveToUpSymbol());
	    
	    ZZZSetPtr(TmpZCPtr);
	    ZZZ.SetPrS(TmpPrS);
	    return retValue;
	}
	
	int getErrorLevel() {
	    return iErrorLevel;
	}
	
	int setErrorLevel(int iLvl) {
	    int iOldErrLvl = iErrorLevel;
	    iErrorLevel = iLvl;
	    return iOldErrLvl;
	}
	
	boolean removePointsToElement() throws ZZZException {
	    boolean bResult = false;
	    
	    if(GetZCPtr() != 0) {
	        ZZZSaver TmpSvr = new ZZZSaver();
	        // Both removals always run; the result is true if either of them succeeded.
	        bResult = ZZZSaver.deleteSaversByPtr(GetZCPtr());
	        boolean bRPResult = TmpSvr.removePoint(GetZCPtr(),this,true,0);
	        if(!bResult) {
	            bResult = bRPResult;
	        }
	    }
	    return bResult;
	}
	
	void ZCPutPtr(long SP, byte[] E, int off, long ES, long FP, long PL,String Comment, Object...args) throws ZZZException {
	    String szComment = "";
	    szComment = String.format(null, Comment, args);
	    if(SP > 0) {
	        // A valid SP lies on a 66 byte element boundary after a 240 byte header, e.g. 240, 306
	        // or 372.
	        if( (SP - 240L) % 66L != 0 )
	            ZZZShowError("#02 ZCPutPtr - invalid SP [%ld]", SP);
	        byte[] EncrE = null;
	        EncrE = ZMem.zrealloc(EncrE, (int)PL);
	        if(EncrE == null) {
	            ZZZShowError("#39");
	        }
	        GetIOProt().lseek(GetZFH(),SP + FP,0,"");
	        encrypt(SP + FP, E, off, EncrE, PL);
	        if(GetIOProt().write(GetZFH(),EncrE,0,(int)PL,"%s -> %s","6.",szComment) != PL) {
	            ZZZShowError("#5 Неправилен запис");
	        }
	        // If the element now extends past the recorded file size, the part of ES after the
	        // written bytes is filled with encrypted zeros so the whole element exists in the
	        // file.
	        if(GetZZZFileSize() < SP + ES) {
	            // Проверяваме и вдигаме файла с нули ако е необходимо !
	            long DifLen = ES - FP - PL;
	            if(DifLen > 0) {
	                EncrE = ZMem.zrealloc(EncrE,(int)DifLen);// Създаваме допълнителен масив
	                for(int i = 0; i < DifLen; i++) {
	                    EncrE[i] = 0;
	                }
	                if(EncrE == null) {
	                    ZZZShowError("#39.1");
	                }
	                GetIOProt().lseek(GetZFH(),SP + ES - DifLen,0,"");
	                encrypt(SP + ES - DifLen, EncrE, 0, EncrE, DifLen);
	                if(GetIOProt().write(GetZFH(),EncrE,0,(int)DifLen,"%s -> %s","7.",szComment) != DifLen) {
	                    ZZZShowError("#6 Неправилен запис");
	                }
	            }
	        }
	        ZMem.zfree(EncrE);
	        // The recorded file size only grows here and is never reduced.
	        if(GetZZZFileSize() < SP + ES) {
	            SetZZZFileSize(SP + ES);
	        }
	    }
	}
	
	void deleteSymbol(long Ptr, long Size, ZLLE PE) throws ZZZException, NotOpenedZZZException {
	    //Освобождаваме елемента. Трябва да превключим указателите от/към елемента.
	    if(PE != null) {
	        // Every saver point on the element is removed before it is freed; the loop runs until
	        // the element type no longer carries the 4096 flag.
	        while(PE.GetET((short)4096) == 4096) {
	            ZZZSaver TmpSaver = new ZZZSaver();
	            TmpSaver.removePoint(Ptr,this,true,1);
	        }
	    }
	    ZLDP TmpLD1 = new ZLDP();
	    // Ще пишем в началото на елемента в LLD разликата между големината
	    // на елемента и ZEL, ако размерите са равни - тогава елемента е
	    // максимален, ако е по-малко има остатък и той може да го ползваме
	    // в за написването на декорацията.
	    long AllL = AlignElementSize(26L + Size);
	    // Freeing the element that ends the file shrinks the file instead of chaining it, then
	    // keeps shrinking while the last free element also ends at the file end.
	    if(Ptr + AllL == GetZZZFileSize()) {
	        // Изтриваме последен елемент !!!
	        SetZZZFileSize(Ptr);
	        GetIOProt().chsize(GetZFH(),Ptr,"");
	        while(true) {
	            if(GetZDSQP() == 0) {
	                break;
	            }
	            
	            ZCSetPtr(GetZDSQP(),TmpLD1.b,0L,0L,26L);
	            if(GetZDSQP() + AlignElementSize(26L + TmpLD1.GetLLD()) == GetZZZFileSize()) {
	                SetZZZFileSize(GetZDSQP());
	                GetIOProt().chsize(GetZFH(), GetZDSQP(),"");
	                SetZDSQP(TmpLD1.GetPr());
	                continue;
	            }
	            // The new last free element must have Nx 0, since its old successor was cut off
	            // with the file.
	            if(TmpLD1.GetNx() != 0) {
	                TmpLD1.SetNx(0);
	                ZCPutPtr(GetZDSQP(), TmpLD1.b,0, 0, 0, 26L,"");
	            }
	            break;
	        }
	    } else {
	        // Метаме го в ZDSQP
	        TmpLD1.SetLLD(AllL - 26L);
	        TmpLD1.SetPr(GetZDSQP());
	        // Nx stays 0 because the freed element becomes the new tail; the old tail gets Nx
	        // pointing at it just below.
	        TmpLD1.SetNx(0);// Когато го въведем в цепта, ZDSQP вече ще сочи към него
	        ZCPutPtr(Ptr, TmpLD1.b,0, AllL, 0, 26L,"13. deleteSymbol");
	        if(GetZDSQP() != 0) {
	            ZCSetPtr(GetZDSQP(),TmpLD1.b,0L,0L,26L);
	            TmpLD1.SetNx(Ptr);
	            ZCPutPtr(GetZDSQP(), TmpLD1.b,0, TmpLD1.GetLLD() + 26L, 0, 26L,"14. deleteSymbol");
	        }
	        SetZDSQP(Ptr);
	    }
	}
	
	boolean SortDSQP() throws ZZZException {
	    boolean bResult = false;
	    long SrcPtr = GetZDSQP();
	    ZLDP  SrcLD = new ZLDP();
	    ZLDP  TestLD = new ZLDP();
	    ZLDP  TempLD = new ZLDP();
	    
	    if(SrcPtr != 0) {
	        while(true) {
	            ZCSetPtr(SrcPtr,SrcLD.b,0L,0L,26L);
	            long TestPtr1 = SrcLD.GetPr();
	            long TestPtr = TestPtr1;
	            int iN = 0;
	            // Bubble step: while the predecessor lies at a higher file address than SrcPtr,
	            // the two swap places in the chain and the neighbours on both sides are relinked.
	            // At most 30 swaps are made per outer step, so one call may leave the chain only
	            // partly ordered.
	            while(SrcPtr < TestPtr) {
	                ZCSetPtr(TestPtr,TestLD.b,0L,0L,26L);
	                TestLD.SetNx(SrcLD.GetNx());
	                SrcLD.SetNx(TestPtr);
	                SrcLD.SetPr(TestLD.GetPr());
	                TestLD.SetPr(SrcPtr);
	                ZCPutPtr(SrcPtr,SrcLD.b, 0, 0,0,26L,"");
	                ZCPutPtr(TestPtr,TestLD.b, 0, 0,0,26L,"");
	                long TempPtr = SrcLD.GetPr();
	                if(TempPtr != 0) {
	                    ZCSetPtr(TempPtr,TempLD.b,0L,0L,26L);
	                    TempLD.SetNx(SrcPtr);
	                    ZCPutPtr(TempPtr,TempLD.b, 0, 0,0,26L,"");
	                }
	                TempPtr = TestLD.GetNx();
	                if(TempPtr != 0) {
	                    ZCSetPtr(TempPtr,TempLD.b,0L,0L,26L);
	                    TempLD.SetPr(TestPtr);
	                    ZCPutPtr(TempPtr,TempLD.b, 0, 0,0,26L,"");
	                }
	                bResult = true;
	                TestPtr = SrcLD.GetPr();
	                if(TestPtr == 0) {
	                    break;
	                }
	                iN++;
	                if(iN >= 30) {
	                    break;
	                }
	            }
	            // The outer walk continues from the original predecessor read before any swaps,
	            // not from the chain as it now stands.
	            SrcPtr = TestPtr1;
	            if(SrcPtr == 0) {
	                break;
	            }
	        }
	        
	        SrcPtr = GetZDSQP();
	        // Преместваме ZDSQP към последния елемент на веригата
	        while(true)
	            { //Установяваме LLD и Pr в SrcLD от позицията SrcPtr
	            ZCSetPtr(SrcPtr,SrcLD.b,0L,0L,26L);
	            SrcPtr = SrcLD.GetNx();
	            if(SrcPtr != 0) {
	                SetZDSQP(SrcPtr);
	            }
	            if(SrcPtr == 0) {
	                break;
	            }
	        }
	    }
	    return bResult;
	}

	boolean ZZZTrunk() throws ZZZException {
	    boolean bResult = false;
	    ZLDP TempLD = new ZLDP();
	    
	    if(GetZDSQP() == 0) {
	        return bResult;
	    }
	    
	    ZCSetPtr(GetZDSQP(), TempLD.b,0L,0L,26L);
	    // Only free elements lying right at the end of the file are cut off, walking back along
	    // Pr; a free element in the middle stops the loop.
	    while(GetZDSQP() + AlignElementSize(26L + TempLD.GetLLD()) == GetZZZFileSize()) {
	        //Изтриваме TempLD
	        SetZZZFileSize(GetZDSQP());
	        GetIOProt().chsize(GetZFH(),GetZDSQP(),"");
	        SetZDSQP(TempLD.GetPr());
	        if(GetZDSQP() == 0) {
	            break;
	        }
	        ZCSetPtr(GetZDSQP(),TempLD.b, 0L, 0L,26L);
	        bResult = true;
	    }
	    // Това което е освободено може да не е последния елемент
	    return bResult;
	}
	
	boolean deleteLongDataChain(long Ptr, ZZZDefs.moveType mtNext) throws ZZZException {
	    if(mtNext != ZZZDefs.moveType.toNext && mtNext != ZZZDefs.moveType.toPrevious) {
	        return false;
	    }
	    ZLDP TmpLD1 = new ZLDP();
	    long TmpNx = Ptr;
	    
	    while(true) {
	        if(TmpNx == 0) {
	            break;
	        }
	        // The chain is walked along Nx or Pr read from each element before it is freed; any
	        // other moveType returns false with nothing deleted.
	        CAP();
	        ZCSetPtr(TmpNx, TmpLD1.b, 0L, 0L, 26L);
	        deleteSymbol(TmpNx,TmpLD1.GetLLD(),null);
	        if(mtNext == ZZZDefs.moveType.toNext) {
	            TmpNx = TmpLD1.GetNx();
	        } else {
	            TmpNx = TmpLD1.GetPr();
	        }
	        
	    }
	    return true;
	}
	
	long newZZZ(long NeededL, long[] AllocatedL) throws ZZZException {
	    long AllL = AlignElementSize(NeededL + 26L);
	    long RealNeededL = AllL - 26L;
	    // Избираме свободен елемент от указателя Дека-свободни елементи.
	    // ( Тази структура на практика може да бъде само Дек, но първите негови
	    // елементи ще бъдат най-малките, а последните - в случая ще бъдат
	    // последно обработваните преди включването в Дека. Ако имаме голяма
	    // вариация в големините - при голямо натоварване на Файл системата
	    // с негови зареждания и освобождавания - цепта би могла да се допълни
	    // с елементи в подходящи за него интервали )
	    
	    long RetP;
	    if(GetZDSQP() == 0) {
	        // no free elements
	        RetP = GetZZZFileSize();
	        // With no free element the block is appended at the file end. The current file
	        // position is saved and restored around the write so the caller's position is kept.
	        byte[] bBuf = ZMem.zmalloc((int)AllL);
	        // съобразяваме се с абсурда, че сме били позиционирани на края на
	        // файла и така след запис на данни, възстановяваме позиция
	        long lPos = GetIOProt().tell(GetZFH(),"");
	        GetIOProt().lseek(GetZFH(),GetZZZFileSize(), 0,"");
	        GetIOProt().write(GetZFH(), bBuf, 0, (int)AllL,"");
	        GetIOProt().lseek(GetZFH(),lPos,0,"");
	        SetZZZFileSize(GetZZZFileSize() + AllL);// Обновяваме размера
	        AllocatedL[0] = RealNeededL;
	    }
	    else {
	        // Изваждаме елементи от Дека и ги пренареждаме тук (в newZZZ - само тук).
	        long SaveCP = GetZCPtr();
	        long SavePrS = ZZZ.GetPrS();
	        long SaveNxS = ZZZ.GetNxS();
	        RetP = GetZDSQP();
	        ZLDP TmpLD1 = new ZLDP();
	        ZCSetPtr(RetP,TmpLD1.b,0L,0L,26L);
	        
	        if(TmpLD1.GetLLD() > RealNeededL) {
	            // Разрязваме го и остатъка го нареждаме като LLD в Дека
	            SetZDSQP(GetZDSQP() + AllL);
	            TmpLD1.SetLLD(TmpLD1.GetLLD() - AllL);
	            AllocatedL[0] = RealNeededL;
	            ZCPutPtr(GetZDSQP(), TmpLD1.b, 0,26L + TmpLD1.GetLLD(), 0, 26L,"4. newZZZ");
	            
	            long TmpPrSmbPtr;
	            // The remainder sits at a new address, so the predecessor's Nx has to be repointed
	            // at it; a head remainder (Pr 0) needs no update.
	            if((TmpPrSmbPtr = TmpLD1.GetPr()) > 0) {
	                ZCSetPtr(TmpPrSmbPtr, TmpLD1.b,0L,0L,26L);
	                TmpLD1.SetNx(GetZDSQP());
	                ZCPutPtr(TmpPrSmbPtr, TmpLD1.b,0, 26L + TmpLD1.GetLLD(), 0, 26L,"5. newZZZ");
	            }
	        }
	        else {
	            // Изтриваме го от Дека, макар да сме получили този или друг ZZZ
	            // с размер, които в крайна сметка е равен или надвишава NeededL
	            
	            // Избраният не е много голям за да го делим - връщаме го на потребителя,
	            // като го свържем от два края със Следващия и предходните (в ZDSQP
	            // държим TmpLD1)
	            AllocatedL[0] = TmpLD1.GetLLD();
	            if(!TmpLD1.IsPrEQ(0)) {
	                // TmpLD1 е различен от първия
	                if(TmpLD1.GetPr() >= GetZZZFileSize()) {
	                    ZZZShowError("Не може Pr на символ от изтритите да сочи след размера на файла.");
	                }
	                ZLDP PrLD = new ZLDP();
	                // ZDSQP always names the last element of the free chain, so taking it out
	                // means the predecessor becomes the new ZDSQP and its Nx must take over the
	                // removed element's Nx.
	                SetZDSQP(TmpLD1.GetPr());
	                ZCSetPtr(GetZDSQP(), PrLD.b,0L,0L,26L);
	                PrLD.SetNx(TmpLD1.GetNx());
	                ZCPutPtr(GetZDSQP(),PrLD.b,0, 26L + PrLD.GetLLD(), 0, 26L,"6. newZZZ");
	            } else {
	                if(TmpLD1.GetNx() >= GetZZZFileSize()) {
	                    ZZZShowError("Не може Nx на символ от изтритите да сочислед размера на файла.");
	                }
	                SetZDSQP(TmpLD1.GetNx());
	                ZCSetPtr(GetZDSQP(), TmpLD1.b,0L,0L,26L);
	                
	                // Новият първи елемент на веригата трябва да има Pr == 0
	                if(!TmpLD1.IsPrEQ(0)) {
	                    // Установяваме в него 0
	                    TmpLD1.SetPr(0);
	                    ZCPutPtr(GetZDSQP(),TmpLD1.b,0, 26L + TmpLD1.GetLLD(), 0, 26L,"7. newZZZ");
	                } 
	            }
	        }
	        ZZZSetPtr(SaveCP);
	        ZZZ.SetPrS(SavePrS);
	        ZZZ.SetNxS(SaveNxS);
	    }
	    return RetP;
	}
	
	void ZZZPutPtr(long SP) throws ZZZException
	{
	    long PrevSP = GetZCPtr();
	    // SP - сочи тъкмо позиция в началото на ZZZ
	    // Put поставя елемента на SP и обновява указателите на съседите му
	    if(ZZZ.GetNxS() == PrevSP) {
	        ZZZ.SetNxS(SP);
	    }
	    
	    ZCPutPtr(SP, ZZZ.b, 0,66L, 0, 66L,"12. ZZZPutPtr");
	    
	    long DnP = ZZZ.GetDn();
	    if(DnP != 0) {
	        ZLLE DnE = new ZLLE();
	        ZCSetPtr(DnP, DnE.b, 66L, 0L, 66L);
	        if(!DnE.IsUpEQ((SP))) {
	            DnE.SetUp(SP);
	            ZCPutPtr(DnP, DnE.b,0, 66L, 0, 66L,"");
	        }
	    }
	    long PrP = ZZZ.GetPr();
	    if(PrP != 0) {
	        ZLLE PrE = new ZLLE();
	        ZCSetPtr(PrP, PrE.b,66L,0L,66L);
	        if(!PrE.IsNxEQ(SP)) {
	            PrE.SetNx(SP);
	            ZCPutPtr(PrP, PrE.b,0, 66L, 0, 66L,"");
	        }
	    }
	    long UpP = ZZZ.GetUp();
	    // Up's Dn is only updated when this element is first on its level (no Pr), since Dn points
	    // at the first element below.
	    if(PrP == 0 && UpP != 0) {
	        ZLLE UpE = new ZLLE();
	        ZCSetPtr(UpP,UpE.b, 66L, 0L, 66L);
	        if(!UpE.IsDnEQ(SP)) {
	            UpE.SetDn(SP);
	            ZCPutPtr(UpP,UpE.b,0, 66L, 0, 66L,"");
	        }
	    }
	    long NxP = ZZZ.GetNx();
	    if(NxP != 0) {
	        ZLLE NxE = new ZLLE();
	        ZCSetPtr(NxP, NxE.b, 66L, 0L, 66L);
	        if(!NxE.IsPrEQ(SP)) {
	            NxE.SetPr(SP);
	            ZCPutPtr(NxP,NxE.b,0, 66L, 0, 66L,"");
	        }
	    }
	    long PrSP = ZZZ.GetPrS();
	    if(PrSP != 0) {
	        ZLLE PrSE = new ZLLE();
	        ZCSetPtr(PrSP, PrSE.b, 66L, 0L, 66L);
	        // The previous sibling's NxS is only repointed if it still referred to the old
	        // position PrevSP.
	        if(PrSE.IsNxSEQ(PrevSP)) {
	            PrSE.SetNxS(SP);
	            ZCPutPtr(PrSP, PrSE.b, 0, 66L, 0, 66L,"");
	        }
	    }
	}
	
	boolean saveLongDataChain(long[] RetLDPtr, byte[] LD, int off, long Size, long PrPtr, long NxPtr, boolean bRealloc) throws ZZZException {
	    boolean retValue = true;
	    long LDPtr = 0;
	    long i = 0;
	    
	    long[] LDLen = new long[1]; LDLen[0] = 0;
	    long[] LDLenNx = new long[1]; LDLenNx[0] = 0;
	    
	    ZLDP TmpLD1 = new ZLDP();
	    // Ще себезаписваме по - веднъж елементи на голяма памет, но общо-взето
	    // ще ги съхраняваме при всяка опция така, че да е възможно по - нагледно
	    // запазване.
	    
	    LDPtr = newZZZ(Size,LDLen);
	    TmpLD1.SetPr(0);
	    TmpLD1.SetNx(0);
	    
	    byte[] NxDT = null;
	    long NewLen = 0;// Признак, че е изчистено
	    ZLDP NxLD = new ZLDP();
	    // Тук и долу го инициализираме като една верига, та след това да е
	    // по - лесно да се запише.
	    
	    RetLDPtr[0] = LDPtr;
	    while(true) {
	        
	        // When the current block holds the rest of the data, LLD is set to the remaining Size;
	        // otherwise the whole block is filled and a further block is allocated as Nx.
	        if(LDLen[0] >= Size) {
	            // Коригираме недостатъчния размер
	            TmpLD1.SetLLD(Size);
	        } else {
	            TmpLD1.SetLLD(LDLen[0]);
	        }
	        TmpLD1.SetPr(PrPtr);
	        if(LDLen[0] >= Size) {
	            TmpLD1.SetNx(NxPtr);
	            if(NxPtr != 0) {
	                ZCSetPtr(NxPtr,NxLD.b,0L,0L,26L);
	                long TestLen = NxLD.GetLLD() + Size;
	                // With bRealloc, if this last block also has room for the following chain
	                // element's data, that data is copied here, the element is freed, and this
	                // block takes over its Nx.
	                if(LDLen[0] >= TestLen && bRealloc) {
	                    // Освобождаваме NxLD.GetLLD()
	                    NxDT = ZMem.zrealloc(NxDT,(int)NxLD.GetLLD());
	                    NewLen = AlignElementSize(26L+LDLen[0]);
	                    long NxLen = AlignElementSize(26L+NxLD.GetLLD());
	                    
	                    ZCSetPtr(NxPtr,NxDT,NxLen,26L,NxLD.GetLLD());
	                    TmpLD1.SetLLD(TestLen);
	                    TmpLD1.SetNx(NxLD.GetNx());
	                    deleteSymbol(NxPtr, NxLD.GetLLD(), null);
	                } else {
	                    // The following element's Pr must point back at this block; on the first
	                    // pass it may still hold PrPtr.
	                    if(!NxLD.IsPrEQ(LDPtr)) {
	                        // Поправяме граничните контакти
	                        // ( Напр. първия път например NxLD.Pr == PrPtr,
	                        // а нужно е да е LDPtr )
	                        NxLD.SetPr(LDPtr);
	                        ZCPutPtr(NxPtr,NxLD.b,0,26L + NxLD.GetLLD(),0,26L,"39.0 saveLongDataChain");
	                    }
	                }
	            }
	        } else {
	            TmpLD1.SetNx(newZZZ(Size-LDLen[0],LDLenNx));
	        }
	        
	        ZCPutPtr(LDPtr,TmpLD1.b,0,AlignElementSize(26L+LDLen[0]),0,26L,"39. saveLongDataChain");
	        if(LDLen[0] >= Size) {
	            ZCPutPtr(LDPtr,LD,(int)i + off,26L+LDLen[0],26L,Size,"40. saveLongDataChain");
	            if(NxDT != null) {
	                ZCPutPtr(LDPtr,NxDT,0,NewLen,26L+Size,NxLD.GetLLD(),"40.1. saveLongDataChain");
	                ZMem.zfree(NxDT);
	                NxDT = null;
	                NewLen = 0;
	            }
	            
	            break;
	        }
	        else
	            {
	            ZCPutPtr(LDPtr, LD, (int)i + off, 26L, 26L, LDLen[0],"41. saveLongDataChain");
	            i += LDLen[0];
	            Size -= LDLen[0];
	            // The length of the newly allocated block becomes the current one, and this block
	            // becomes the predecessor of the next.
	            LDLen = LDLenNx;
	            PrPtr = LDPtr;
	            LDPtr = TmpLD1.GetNx();// От старт !
	        }
	    }
	    return retValue;
	}
	
}
