package bg.alpha.base;

import java.util.Date;

import javax.swing.JFrame;

class ZC66 extends ZCTrace
{

  long Count;

  int iErrorLevel;

  boolean bBreakLongProcess;
  boolean bHashBytes; //selects the byte count used for time estimates. true - dLongProcessHashBytes
  long zptLongProcessType;
  String szLongProcessMessage;
  double dLongProcessBytes;
  double dLongProcessHashBytes;
  double dLongProcessEnd;
  double dLongProcessProgress;

  // Output file handle

  int OptZFile;

  // Draw class
  ZCDraw m_Draw;


  // Open Draw dialog handle

  JFrame ZZZOpenDrawHWND;


  // Drawing Protocol dialog handle

  JFrame ZZZProtDrawHWND;


  long tmLongProcessBegin;



////=============================================================================




  private void ZC66Init() throws ZZZException {
    ZC66Init(8);}

  private void ZC66Init(int CO) throws ZZZException {

    Count=0;
    mainSetPtr = 0;
    TmpLD = null;

    iErrorLevel = 0;

  ZZZ=new ZLLE();
  if(ZZZ==null) ZZZShowError("#1.1");
  SetZCPtr(0);
  SetZDSQP(0);
  SetZFN("");
  isOpened=false;
  SetZZZFileSize(0);
  LDPtr=0;
  LDPos=0;
  LDPiecePos=0;

}//of ZC66Init

//=============================================================================

public    ZC66(int CO )throws ZZZException {
     super (CO); 
     ZC66Init(CO);}//public ZC66(int CO)...

public    ZC66(String ZZZFileName,int CO )throws ZZZException {
     super (CO); 
     ZC66Init(CO);
     open(ZZZFileName);
     if(!isOpened) ZZZShowError("#3");}//public ZC66(String ZZZFileName,int CO)...

//=============================================================================


    void resetLongProcessProgress( ) {
      dLongProcessBytes = 0;
      dLongProcessEnd = 0;
      dLongProcessProgress = 0;
      dLongProcessHashBytes = 0;}



    boolean breakLongProcess(  ) {
      boolean retValue=bBreakLongProcess;
      bBreakLongProcess=true;
return retValue;}

    long getAllLongProcessTime( ) {
       double partially=(bHashBytes?dLongProcessHashBytes:dLongProcessBytes);
       if(partially==0)
         {
            return 0;
         }
        return (long)(getElapsedLongProcessTime()/partially*dLongProcessEnd);
       }//getAllLongProcessTime()

    long getEstimatedLongProcessTime( ) {
      return getAllLongProcessTime()-getElapsedLongProcessTime();}

    long getElapsedLongProcessTime( ) {
      return (new Date().getTime()-tmLongProcessBegin);}


    boolean noLongProcess(  ) {
      return bBreakLongProcess;}



    long getLongProcessType( ) {
       return zptLongProcessType;
      }//getLongProcessType()

    void setLongProcessMessage(String szNewMessage) {
      if(szNewMessage==null) {
	szLongProcessMessage=null;
       } else {
	szLongProcessMessage=szNewMessage;}}

    String getLongProcessMessage( ) {
      return szLongProcessMessage;}


    boolean open(String ZZZFN  ) throws ZZZException {
       SetZFN(ZZZFN);

       ProgramRegistration pr=new ProgramRegistration();
       if(pr.CheckForRegistration(GetZFN()))
         {
           if(pr.ForRegistration())
             {
               pr.MakeRegistration();
               if(pr.ForRegistration())
                 throw new ZZZException("Program not registered!!!");
              }
         }

    if(ZZZDefs.__TRANSACT_)
      if(IsItHasTr()==true)
        {
          ((ZZZStreamProt)GetIOProt()).InitTrFileNames();
          ((ZZZStreamProt)GetIOProt()).TrCheck(IsItHasTr());
        }
    final boolean ZZZExists=GetIOProt().access(GetZFN(),/* 0 - Existence only  */ 0,"")==0; //IOPROT
    SetZFH(GetIOProt().sopen(GetZFN(),/* O_RDWR | O_CREAT | O_BINARY*/33026, /* shared  */ 64, /* S_IWRITE | S_IREAD */ 384,"")); //IOPROT
    if(GetZFH()>=0)
      {
        long TempPos=GetIOProt().tell(GetZFH(),"");//IOPROT
        GetIOProt().lseek(GetZFH(),0, 2/*EOF*/,"");
        SetZZZFileSize(GetIOProt().tell(GetZFH(),""));//IOPROT
        GetIOProt().lseek(GetZFH(),TempPos, 0,"");
      }
    if(ZZZExists && GetZZZFileSize()>0)
        {//FileExists

          if(isZZZFile()==true)
             {
               isOpened=true;
              } else {
               isOpened=false;
              }
	  } else {
            if(ZZZFileInit()==true) {
               isOpened=true;
              } else {
                isOpened=false;
              }//if(ZZZFileInit()==true)
         }//if(ZZZExists)
    return isOpened;
}//open

//=============================================================================
//Crip =Cryptography

      void encrypt(long Pos,byte[] E,int off,byte[] EncrE,long EL)
              {
                  if(EncrE==null)
                   for(int k=0;k<EL;k++,Pos++)
                          E[k+off]=(byte)(E[k+off]^(((Pos<255)?((int)Pos<<7):Pos)%255));
                    else
                    for(int k=0;k<EL;k++,Pos++)
                        EncrE[k]=(byte)(E[k+off]^(((Pos<255)?((int)Pos<<7):Pos)%255));
               }//encrypt


      void decrypt(long Pos,byte[] E,int off,long EL)
              {encrypt(Pos,E,off,null,EL);}

  //! This function returns the element at the current cursor
  //! return bytes of the element
     byte[] ReadCursorElement() throws ZZZException{
       long zptLen=0;
       zptLen=getZZZElementLength();
       byte[] szTemp=ZMem.zmalloc((int)zptLen);
       zptLen=getElement(szTemp,zptLen);
       return szTemp;
      }//ReadCursorElement

//-----------------------------------------------------------------------------

  //! This function remove selected Element and select element below it.
  //! If no select below it than select this of top (previous)
      boolean RemoveRecordAndMoveToNext() throws ZZZException {
      byte[] szNum=null;
      long zptLen=0;
      boolean bResult=false;
       if(moveToNextElement()) {
         szNum=ReadCursorElement();
         if(szNum!=null) zptLen=szNum.length;
         moveToPreviousElement(true);
       } else {
         if(moveToPreviousElement(true)) {
           szNum=ReadCursorElement();
           if(szNum!=null) zptLen=szNum.length;
           moveToNextElement();
          }
	}
       removeElement();
       if(szNum!=null)
          {
            moveToElement( szNum, zptLen);
            ZMem.zfree(szNum);
          }//if(szNum!=null)
        return bResult;
       }//RemoveRecordAndMoveToNext



  //! This function moves cursor to szElement, or if it is missing,
  //! to the first element not less than it
    boolean moveToBeginElement(byte[] szElement,long zptSize
) throws ZZZException {
       byte[] szTemp=null;
       boolean bResult=true;
       if(moveToFirstElement())
           {
            if(moveToElement(szElement,zptSize)!=true) {
               szTemp=ReadCursorElement();
               if(szTemp[0]==0) {
                   if(!moveToNextElement()) moveToPreviousElement();
                   szTemp=ReadCursorElement();}
              while(ZMem.memcmp(szElement,szTemp,(int)zptSize)<0) {
                        if(moveToPreviousElement()==false)  break;
                        szTemp=ReadCursorElement();}
              while(ZMem.memcmp(szElement, szTemp,(int)zptSize) > 0) {
                        if(moveToNextElement()==false) {
                           bResult=false;
                           break;}
                         szTemp=ReadCursorElement();
                       }
              ZMem. zfree(szTemp);
                 }//if(moveToElement(szElement,zptSize)!=true)
              return(bResult);
            } else {
              return false;
            }//if(moveToFirstElement())
}//moveToBeginElement

//------------------------------------------------------------------------------

  //! This function moves cursor to szElement, or if it is missing,
  //! to the last element not greater than it
    boolean moveToEndElement(byte[] szElement,long zptSize
) throws ZZZException {
       byte[] szTemp=null;
       boolean bResult=true;

       if(moveToFirstElement())
           {
            if(moveToElement(szElement,zptSize)!=true) {
               szTemp=ReadCursorElement();
              while(ZMem.memcmp(szElement,szTemp,(int)zptSize)>0)
                    if(moveToNextElement()) {
                       szTemp=ReadCursorElement();
                      } else {
                       break;}
              while(ZMem.memcmp(szElement, szTemp,(int)zptSize) < 0) {
                 if(moveToPreviousElement())
                   szTemp=ReadCursorElement();
                  else {
                   bResult=false;
                   break;}
                }//while
              ZMem.zfree(szTemp);
              szTemp=null;
                 }//if(moveToElement(szElement,zptSize)!=true)
              return(bResult);
            } else {
              return(false);
            }//if(moveToFirstElement())
}//moveToEndElement


  //! This function changes Ch for szAmp in the string szFrom
  //!
  //! Param szFrom
  //! Param Ch
  //! Param szAmp
     String Chars2Amps(String szFrom,char Ch,String szAmp) {
       int    iFrom=0,iPos;
       String sResult=szFrom;

    long LenAmp;

      if(szFrom!=null)
         if(szAmp!=null)
              {
               LenAmp=szAmp.length();
               if(LenAmp>0)
                   {
                    iFrom=0;
                    if(szFrom.indexOf(Ch)>=0) {
                       sResult="";
                       while((iPos=szFrom.indexOf(Ch,iFrom))>=0)
                            {
                             sResult+=szFrom.substring(iFrom,iPos);
                             sResult+=szAmp;
                             iFrom=iPos+1;
                            }//while
                       sResult+=szFrom.substring(iFrom);
                      }//if(szFrom.indexOf(Ch)>=0)
                   }//if(LenAmp>0)
              }
         return(sResult);
    }//Chars2Amps

  //! This function returns current state of ZC
  //!
  //! Param zs
  //!
  //! Return  boolean true - if function completed successfully
    boolean GetZZZState(ZZZSTATE zs  ) throws ZZZException {
      boolean bResult=false;

       if(isOpened) {
          zs.ZZZFilePos=GetIOProt().tell(GetZFH(),"");
          zs.ZCPtr=GetZCPtr();
          zs.ZZZPreviousSetPtr=ZZZ.GetPrS();
          zs.ZZZNextSetPtr=ZZZ.GetNxS();
          bResult=true;
         }
       return(bResult);
} //GetZZZState

//-----------------------------------------------------------------------------

  //! This function restores state of ZC
  //!
  //! Param  zs
  //!
  //! Return  boolean true - If function completed successfully
     boolean RestoreZZZState(ZZZSTATE zs  )throws ZZZException {
      boolean bResult=false;

     if(isOpened) {
        SetZCPtr(zs.ZCPtr);
        ZZZSetPtr(zs.ZCPtr);
        ZZZ.SetPrS(zs.ZZZPreviousSetPtr);
        ZZZ.SetNxS(zs.ZZZNextSetPtr);
        GetIOProt().lseek(GetZFH(),zs.ZZZFilePos,0,"");
        bResult=true;
        }
return(bResult);
  }//RestoreZZZState

//----------------------------------------------------------------------------


    void WriteXMLItem(byte[] buffer,long bufLen) throws ZZZException {
      for(long l=0;l<bufLen;l++)
        if(buffer[(int)l]>=' ' && buffer[(int)l]!='#')
           GetIOProt().write(OptZFile,buffer, (int)l, 1,"17.2");
        else {
            String szChr="";
            szChr=String.format("&#%d;",Byte.valueOf(buffer[(int)l]));
            GetIOProt().write(OptZFile,szChr.getBytes(),0,szChr.length(),"17.1");
         }//if(buffer[(int)l]>=' ')
      }//WriteXMLItem


  //! This function goes trough the entire ZC and puts its contents
  //! in an XML file,format of file would get slightly more similar to standards
  //! if the root element for the document is new created and it SuperSet is
  //! selected element 0. You no need to put the root element, the parameters of
  //! the function will do it for you.
  //!
  //! Param    L - current nesting level
  //! Param    bFirst
     boolean ZZZToXMLRecursion(long[] L,boolean bFirst)throws ZZZException {

     boolean retValue=true;
     if((bFirst ==true) || moveToFirstElement())
       do {
           byte[] buffer=null;
           long   bufLen; //Length of buffer in the ZC i.e. i length of the Value

           bufLen=getZZZElementLength();
	   buffer=ZMem.zrealloc(buffer,(int)bufLen);
	   bufLen=getElement(buffer,bufLen);

           buffer=Chars2Amps(new String(buffer),'&',"&amp;").getBytes();
           buffer=Chars2Amps(new String(buffer),'<',"&lt;").getBytes();
           buffer=Chars2Amps(new String(buffer),'>',"&gt;").getBytes();
           buffer=Chars2Amps(new String(buffer),'\'',"&apos;").getBytes();
           buffer=Chars2Amps(new String(buffer),'"',"&quot;").getBytes();



           if(buffer.length>bufLen) bufLen=buffer.length;

           boolean bFE=false;
           if(moveToSubSet())
             {
               bFE=moveToFirstElement();
               moveToSuperSet();
             }
           boolean bNotAlone=false;
           if(!bFE && (!bFirst || (L[0]>0)))
                if(moveToNextElement()) {
                  bNotAlone=true;
                  moveToPreviousElement();
                }else if(moveToPreviousElement()) {
                          bNotAlone=true;
                          moveToNextElement();
                  }//if
           if(bFE || bNotAlone)
             {
              GetIOProt().write(OptZFile,"\n".getBytes(),0,1,"14.");
              for(int i=0;i<L[0];i++)
                GetIOProt().write(OptZFile,"\t".getBytes(),0,1,"15.");
              GetIOProt().write(OptZFile,"<".getBytes(),0,1,"16.");
              WriteXMLItem(buffer,bufLen);
              if(bNotAlone) GetIOProt().write(OptZFile,"/>".getBytes(),0,2,"18.");
                else
                 {
                  short zet=ZZZ.GetET((short)-16);
                  if(zet!=0) {
                      String szTemp="";
                      szTemp=String.format(" @ET=\"%d\"",Short.valueOf(zet));
                      GetIOProt().write(OptZFile,szTemp.getBytes(),0,szTemp.length(),"19.1");
                    }//if(zet!=0)
                  GetIOProt().write(OptZFile,">".getBytes(),0,1,"19.2");
                  }//if(bNotAlone)
             } else { //if(bFE || bNotAlone)
               if(ZZZ.GetET((short)48)==48) {
                 String szTemp="";
                 szTemp=String.format("%d",Long.valueOf(ZMem._ByteArrayToLong(buffer,0)));
                 GetIOProt().write(OptZFile,szTemp.getBytes(),0,szTemp.length(),"20.1");
                 } else {
                    WriteXMLItem(buffer,bufLen);}
              }//if(bFE)

           if(moveToSubSet()) {
              L[0]++;
              retValue&=ZZZToXMLRecursion(L,false);
              moveToSuperSet();
              L[0]--;}//if(moveToSubSet())
           if(bFE) {
             if(moveToSubSet()) {
               if(moveToNextElement()) {bNotAlone=true; moveToPreviousElement();}
                 else if(moveToPreviousElement()) {bNotAlone=true; moveToNextElement();}
                   else {
                       if(moveToSubSet())
                         {if(moveToFirstElement()) bNotAlone=true;
                          moveToSuperSet();}}
              if(bNotAlone) {
                  GetIOProt().write(OptZFile,"\n".getBytes(),0,1,"21.");
                  for(int i=0;i<L[0];i++)
                    GetIOProt().write(OptZFile,"\t".getBytes(),0,1,"22.");
                  }
              moveToSuperSet();}//if(moveToSubSet())
            GetIOProt().write(OptZFile,"</".getBytes(),0,2,"24.");
            WriteXMLItem(buffer,bufLen);
            GetIOProt().write(OptZFile,">".getBytes(),0,1,"26.");
            }//if(bFE)
          if(bFirst) break;
         } while(moveToNextElement());
   return(retValue);
  }//ZZZToXMLRecursion

//-----------------------------------------------------------------------------

  boolean moveToBaseElement() throws ZZZException {
      if(isOpened) {
        ZZZSetPtr(240L); //Base
        if(moveToElement(ZZZDefs.MsgZZZ,ZZZDefs.MsgZZZ.length)) return(true);}
      return(false);}

//-----------------------------------------------------------------------------

  //! This function writes the contents of the ZC to the XML file FN.
  //! Not all the "Data" is useful, but its a way to distribute it to
  //! other databases that use XML sort of information. Not always
  //! well-formed information may be outputted.
  //!
  //! Param FN
  //! Param szTitle - written first, if not null
  //! Param szMain - root element, if not null
  //! Param bFirst
  public boolean ZZZToXML(String FN,String szTitle,String szMain,boolean bFirst) throws ZZZException {
  boolean   retValue=false;
  long[] ZZZLevel=new long[1];
  ZZZLevel[0]=0;
  ZZZSTATE zs=new ZZZSTATE();

    GetZZZState(zs);

  // Open the output file
  OptZFile=GetIOProt().sopen(FN,
                             33538,
                             64,
                             /* S_IWRITE | S_IREAD */ 384,"");
  if(OptZFile!=0) {
    //Write The Document Title
    if(szTitle!=null)
     GetIOProt().write(OptZFile,szTitle.getBytes(),0,szTitle.length(),"13.");

    //Write The Root Of The Document
    if(szMain !=null) {
      GetIOProt().write(OptZFile,"\n<".getBytes(),0,2,"");
      GetIOProt().write(OptZFile,szMain.getBytes(),0,szMain.length(),"");
      GetIOProt().write(OptZFile,">".getBytes(),0,1,"");}//if(szMain !=null)

    //Move Through the whole File putting all information in
    //their correct place
    retValue=ZZZToXMLRecursion(ZZZLevel,bFirst);

    //Close The Document With The Root
    if(szMain !=null) {
      GetIOProt().write(OptZFile,"\n</".getBytes(),0,3,"");
      GetIOProt().write(OptZFile,szMain.getBytes(),0,szMain.length(),"");
      GetIOProt().write(OptZFile,">".getBytes(),0,1,"");}//if(szMain!=null)

    //Close The File
    GetIOProt().close(OptZFile,"");

  }//if(OptZFile) ...
    RestoreZZZState(zs);

    return(retValue);

  }//ZZZToXML



//=============================================================================

  //! This function set pointer to another place on track
  //! if SP = 0 then zeros are copied into E
  //!
  //! Param SP
  void ZCSetPtr(long SP,byte[] E,long ES,long FP,long PL ) throws ZZZException {
    ZCSetPtr(SP,E,0,ES,FP,PL);}

  void ZCSetPtr(long SP,byte[] E,int off,long ES,long FP,long PL ) throws ZZZException {
    byte[] TmpD=null;ZLDP ldp;

     if(SP!=0) {
       if((SP-240L) % 66L!=0)
            ZZZShowError("#01 ZCSetPtr - invalid SP [%ld]",SP);
			GetIOProt().lseek(GetZFH(),SP,0,"");
		if(ES==0) {
         GetIOProt().read(GetZFH(),E,off, (int)PL,"");
         decrypt(SP,E,off,PL);
                ldp=new ZLDP();
                System.arraycopy(E,off,ldp.b,0,ldp.b.length);
                TmpD=ZMem.zmalloc((int)ldp.GetLLD());
                if(TmpD==null) ZZZShowError("#10");
                GetIOProt().read(GetZFH(),TmpD,0, (int)ldp.GetLLD(),"");
                decrypt(SP+PL,TmpD,0,ldp.GetLLD());
			ZMem. zfree(TmpD);
			}else {
                TmpD=ZMem.zmalloc((int)ES);
                if(TmpD==null) ZZZShowError("#11");
                if(GetIOProt().read(GetZFH(),TmpD,0, (int)ES,"")!=ES) ZZZShowError("#11.1");
                decrypt(SP,TmpD,0,ES);
                System.arraycopy(TmpD,(int)FP,E,0,(int)PL);
			    ZMem. zfree(TmpD);}
        } else for(int i=0;i<(int)PL;i++)
                E[i+(int)FP+off]=0;
    if(ZZZ.b==E) SetZCPtr(SP);
}//ZCSetPtr

   //-----------------------------------------------------------------------------

    void  moveToTop() throws ZZZException {
      if((ZZZ.GetET((short)-32768)) == -32768) return;
           if(GetZCPtr()==0) return;
            while(ZZZ.IsUpEQ(0)==false)
                 {CAP();
                  ZCSetPtr(ZZZ.GetUp(),ZZZ.b,66L,0,66L);
                 }}//moveToTop()


    boolean moveToPreviousSymbol()throws ZZZException {
 if((ZZZ.GetET((short)-32768)) == 32768)
      return false;
  if(ZZZ.IsPrEQ(0))
    return false;
 ZCSetPtr(ZZZ.GetPr(),ZZZ.b,66L,0,66L);
  return true;
}//moveToPreviousSymbol()

  //-----------------------------------------------------------------------------

  //! This function changes cursor to most left symbol
  void   moveToLeft()throws ZZZException {
     if(GetZCPtr()==0) return;
        while(moveToPreviousSymbol())
		        {CAP();}
       }//moveToLeft()




  //-----------------------------------------------------------------------------

  //! This function changes cursor to most left-top symbol
  void   moveToLeftTop()throws ZZZException {
       if(GetZCPtr()==0) return;
        while(moveToUpSymbol())
		        {CAP();}
        while(moveToPreviousSymbol())
		        {CAP();}
       }//moveToLeftTop



    boolean moveToDownSymbol() throws ZZZException {
         if((ZZZ.GetET((short)-32768)) ==-32768)
               return false;
         if(GetZCPtr()==0)
               return false;
         if(ZZZ.IsDnEQ(0))
               return(false);
         ZCSetPtr(ZZZ.GetDn(),ZZZ.b,66L,0,66L);
         return(true);
}//moveToDownSymbol

//-----------------------------------------------------------------------------

   void ZZZSetPtr(long SP)throws ZZZException {
       ZCSetPtr(SP,ZZZ.b,66L,0,66L);
      }//ZZZSetPtr

//-----------------------------------------------------------------------------

    public boolean moveToFirstElement()throws ZZZException {
           if((ZZZ.GetET((short)-32768)) ==-32768)
               return(false);
           if(GetZCPtr()==0)
               return(false);
           long TmpZCP=GetZCPtr();
           long TmpPrS=ZZZ.GetPrS();
           moveToTop();
           moveToLeft();
           while(ZZZ.IsNxSEQ(0))
             {CAP();
              if(!moveToDownSymbol())
                 {ZZZSetPtr(TmpZCP);
                  ZZZ.SetPrS(TmpPrS);
                  return(false);}
              moveToLeft();
               }
            return(true);
}//moveToFirstElement

//-----------------------------------------------------------------------------


    boolean moveToLastElement()throws ZZZException  {

  if((ZZZ.GetET((short)-32768)) ==-32768) return(false);
  if(GetZCPtr()==0) return(false);
  moveToTop();
  moveToRight();
  while (moveToDownSymbol()==true) {
    CAP();
    moveToRight();
  }//while
    return(true);
}//moveToLastElement





}//class ZC66 extends ZCTrace
