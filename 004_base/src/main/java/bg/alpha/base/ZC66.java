/*
 * Keeps byte-string elements in one file as a tree of 66-byte symbol records at 240 + 66·n, each
 * byte XOR-encoded by its file position. An element is a chain of symbols linked by Up/Dn that
 * ends at a symbol with a nonzero NxS. Siblings, linked by Pr/Nx, stay ordered by first byte; NxS
 * either names the symbol itself (no subset) or a record of its subset, whose symbols name the
 * owner in PrS. Data over 14 bytes lives in chains of pieces with 26-byte headers. One cursor, ZZZ
 * plus ZCPtr, is shared by all navigation, insert and remove methods, and freed blocks form a list
 * headed by ZDSQP.
 */
package bg.alpha.base;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;

public class ZC66 extends ZCTrace
{

  long Count;

  int iErrorLevel;

  /**
   * Set to true by breakLongProcess and read by noLongProcess; resetLongProcessProgress does not
   * clear it, so once set it stays set until assigned directly.
   */
  boolean bBreakLongProcess;
  boolean bHashBytes; //selects the byte count used for time estimates. true - dLongProcessHashBytes
  long zptLongProcessType;
  String szLongProcessMessage;
  /**
   * getAllLongProcessTime divides elapsed time by the processed count (this one or
   * dLongProcessHashBytes, chosen by bHashBytes) and multiplies by dLongProcessEnd;
   * resetLongProcessProgress zeroes all four counters together.
   */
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


  /**
   * Start of the long process in milliseconds since the epoch, as returned by Date.getTime;
   * getElapsedLongProcessTime subtracts it from the current time.
   */
  long tmLongProcessBegin;



////=============================================================================




  private void ZC66Init() throws ZZZException {
    ZC66Init(8);}

  private void ZC66Init(int CO) throws ZZZException {

    // Puts the cursor, file size, free-list head and long-data reader state back to empty before
    // any file is opened, so no navigation call can act on a stale record pointer.
    Count=0;
    mainSetPtr = 0;
    TmpLD = null;

    iErrorLevel = 0;

  // ZZZ is the in-memory copy of the record under the cursor; every navigation method reads it and
  // ZZZPutPtr writes it back to the file.
  ZZZ=new ZLLE();
  if(ZZZ==null) ZZZShowError("#1.1");
  SetZCPtr(0);
  SetZDSQP(0);
  SetZFN("");
  isOpened=false;
  SetZZZFileSize(0);
  // LDPtr, LDPos and LDPiecePos are getLongData's cached read position; LDPtr 0 differs from any
  // real chain pointer, so the next read starts again from the chain head.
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
     // open returns false and leaves isOpened false when the file is neither a valid store nor
     // could be set up as a new one; that case is reported as error #3.
     open(ZZZFileName);
     if(!isOpened) ZZZShowError("#3");}//public ZC66(String ZZZFileName,int CO)...

//=============================================================================


    void resetLongProcessProgress( ) {
      // Clears the counters used for progress and time estimates, but leaves bBreakLongProcess and
      // tmLongProcessBegin as they are, so a break request survives a reset.
      dLongProcessBytes = 0;
      dLongProcessEnd = 0;
      dLongProcessProgress = 0;
      dLongProcessHashBytes = 0;}



    boolean breakLongProcess(  ) {
      // Returns the flag as it was and then sets it, so the first call reports false (unless a
      // break was already requested) and every later call reports true.
      boolean retValue=bBreakLongProcess;
      bBreakLongProcess=true;
return retValue;}

    long getAllLongProcessTime( ) {
       // Projects total time linearly as elapsed / processed × dLongProcessEnd. With 2000 ms
       // elapsed, 250 processed and an end value of 1000 the result is 2000 / 250 × 1000 = 8000
       // ms; with nothing processed yet it returns 0 instead of dividing by zero.
       double partially=(bHashBytes?dLongProcessHashBytes:dLongProcessBytes);
       if(partially==0)
         {
            return 0;
         }
        return (long)(getElapsedLongProcessTime()/partially*dLongProcessEnd);
       }//getAllLongProcessTime()

    long getEstimatedLongProcessTime( ) {
      // Remaining time is the projected total minus the elapsed time; in the example above 8000 −
      // 2000 = 6000 ms. While nothing is processed the total is 0, so the result is minus the
      // elapsed time.
      return getAllLongProcessTime()-getElapsedLongProcessTime();}

    long getElapsedLongProcessTime( ) {
      // Milliseconds since tmLongProcessBegin, using the wall clock through Date.getTime.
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

       // Registration is checked against the store name first; when it is still missing after
       // MakeRegistration, the open fails with a ZZZException before the store file is touched.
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

    // When transactions are compiled in and the store has them, the protocol's transaction file
    // names are prepared and checked before the store itself is opened.
    if(ZZZDefs.__TRANSACT_)
      if(IsItHasTr()==true)
        {
          ((ZZZStreamProt)GetIOProt()).InitTrFileNames();
          ((ZZZStreamProt)GetIOProt()).TrCheck(IsItHasTr());
        }
    // Existence is tested before sopen, whose flags include O_CREAT according to its own comment,
    // so a file created by this very call is not taken for an existing store.
    final boolean ZZZExists=GetIOProt().access(GetZFN(),/* 0 - Existence only  */ 0,"")==0; //IOPROT
    SetZFH(GetIOProt().sopen(GetZFN(),/* O_RDWR | O_CREAT | O_BINARY*/33026, /* shared  */ 64, /* S_IWRITE | S_IREAD */ 384,"")); //IOPROT
    if(GetZFH()>=0)
      {
        // The size is found by seeking to the end and reading the position, then the handle is put
        // back where it was.
        long TempPos=GetIOProt().tell(GetZFH(),"");//IOPROT
        GetIOProt().lseek(GetZFH(),0, 2/*EOF*/,"");
        SetZZZFileSize(GetIOProt().tell(GetZFH(),""));//IOPROT
        GetIOProt().lseek(GetZFH(),TempPos, 0,"");
      }
    // Only an existing, non-empty file is validated with isZZZFile; a missing or empty file gets a
    // new structure from ZZZFileInit instead.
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
                  // XOR with a key from each byte's file position Pos: below 255 it is (Pos << 7)
                  // mod 255, otherwise Pos mod 255. Pos 10 gives 1280 mod 255 = 5, Pos 300 gives
                  // 45. XOR undoes itself, so decrypt is the same call, and bytes must be decoded
                  // with the position they were written at. With EncrE null, E changes in place;
                  // otherwise the result goes to EncrE from index 0.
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
       // The buffer is sized with getZZZElementLength, which may move the cursor down to the
       // nearest element end, and then filled by getElement from that position.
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
       // The neighbour is remembered by its bytes, not its record pointer, because removeElement
       // can free or merge the symbol records around the element it removes.
       if(moveToNextElement()) {
         szNum=ReadCursorElement();
         if(szNum!=null) zptLen=szNum.length;
         // Steps back, so that the removal hits the element the cursor was on when the method was
         // called.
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
            // After the removal the cursor is somewhere in the same set, and moveToElement
            // searches that set again from its top for the remembered bytes.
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
       // moveToFirstElement here only tests that the set has elements; moveToElement then starts
       // again from the top of the set.
       if(moveToFirstElement())
           {
            // With no exact match the cursor stays where the failed search left it. The loops then
            // walk backward while the key is smaller and forward while it is larger, ending on the
            // first element not less than the key.
            if(moveToElement(szElement,zptSize)!=true) {
               szTemp=ReadCursorElement();
               // An element whose first byte is zero is stepped over once, to the next element or
               // to the previous one when there is no next, before any comparison.
               if(szTemp[0]==0) {
                   if(!moveToNextElement()) moveToPreviousElement();
                   szTemp=ReadCursorElement();}
              while(ZMem.memcmp(szElement,szTemp,(int)zptSize)<0) {
                        if(moveToPreviousElement()==false)  break;
                        szTemp=ReadCursorElement();}
              // Running off the end leaves the cursor on the last element and returns false,
              // meaning every element is smaller than the key.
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
            // Mirror of moveToBeginElement: first forward while the key is larger, then backward
            // while it is smaller; false when no element is at or before the key.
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

      // Returns szFrom unchanged when it or szAmp is null, when szAmp is empty, or when Ch does
      // not occur. Example: "a&b&" with '&' and "&amp;" gives "a&amp;b&amp;".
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

       // PrS and NxS are kept besides the record pointer because a cursor in an empty subset has
       // ZCPtr 0 and exists only in memory; the file position is kept too, since every read moves
       // it.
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
        // ZZZSetPtr rereads the record (pointer 0 gives an all-zero record), and PrS and NxS from
        // the snapshot then overwrite what was read, which rebuilds an in-memory cursor exactly.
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
      // Each byte below 32 (taken unsigned) and each '#' is written as a decimal character
      // reference, e.g. a tab as "&#9;"; every other byte, including 0x80 and above, is written as
      // it is, one byte per write call.
      for(long l=0;l<bufLen;l++)
        if((buffer[(int)l]&0xFF)>=' ' && buffer[(int)l]!='#')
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
     // With bFirst only the element at the cursor is written, because the loop breaks after one
     // pass; otherwise every element of the current set is written, starting from the first.
     if((bFirst ==true) || moveToFirstElement())
       do {
           byte[] buffer=null;
           long   bufLen; //Length of buffer in the ZC i.e. i length of the Value

           // The length is taken again from the element end that getZZZElementLength settles on,
           // and getElement returns the number of bytes actually read.
           bufLen=getZZZElementLength();
	   buffer=ZMem.zrealloc(buffer,(int)bufLen);
	   bufLen=getElement(buffer,bufLen);
           byte[] data=buffer;

           // '&' is escaped first so that the '&' of entities added by the later passes is not
           // escaped again; "a<b" becomes "a&lt;b". The bytes pass through String with the
           // platform charset.
           buffer=Chars2Amps(new String(buffer),'&',"&amp;").getBytes();
           buffer=Chars2Amps(new String(buffer),'<',"&lt;").getBytes();
           buffer=Chars2Amps(new String(buffer),'>',"&gt;").getBytes();
           buffer=Chars2Amps(new String(buffer),'\'',"&apos;").getBytes();
           buffer=Chars2Amps(new String(buffer),'"',"&quot;").getBytes();



           if(buffer.length>bufLen) bufLen=buffer.length;

           // bFE: the element has a non-empty subset. bNotAlone, looked at only when there is no
           // subset: it has a sibling, except for a top-level element exported alone with bFirst.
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
           // An element with children becomes an open tag, with @ET when its type bits are
           // nonzero; a childless element with siblings becomes an empty tag "<name/>"; a lone
           // childless element becomes text inside its parent's tag.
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
                  // The attribute holds the element type masked with 0xFFF0, so the low 4 bits
                  // never appear in it.
                  short zet=ZZZ.GetET((short)-16);
                  if(zet!=0) {
                      String szTemp="";
                      szTemp=String.format(" @ET=\"%d\"",Short.valueOf(zet));
                      GetIOProt().write(OptZFile,szTemp.getBytes(),0,szTemp.length(),"19.1");
                    }//if(zet!=0)
                  GetIOProt().write(OptZFile,">".getBytes(),0,1,"19.2");
                  }//if(bNotAlone)
             } else { //if(bFE || bNotAlone)
               // When the type bits 0x30 are both set, the first 8 bytes of the raw data are read
               // as a long and written in decimal instead of as text.
               if(ZZZ.GetET((short)48)==48) {
                 String szTemp="";
                 szTemp=String.format("%d",Long.valueOf(ZMem._ByteArrayToLong(data,0)));
                 GetIOProt().write(OptZFile,szTemp.getBytes(),0,szTemp.length(),"20.1");
                 } else {
                    WriteXMLItem(buffer,bufLen);}
              }//if(bFE)

           // The subset is written with a nesting level one deeper, which sets how many tabs each
           // child line gets.
           if(moveToSubSet()) {
              L[0]++;
              retValue&=ZZZToXMLRecursion(L,false);
              moveToSuperSet();
              L[0]--;}//if(moveToSubSet())
           // For an element with children, the closing tag goes on its own indented line only when
           // the first child has siblings or children of its own, so a single leaf child stays
           // inline, as in <a>5</a>.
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
        // Record 240 is the first record of the file and starts the base set; the base element is
        // the one whose bytes are MsgZZZ in that set.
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

    // The cursor is saved here and restored after the export, because the recursion moves it
    // through the whole subtree.
    GetZZZState(zs);

  // Open the output file
  OptZFile=GetIOProt().sopen(FN,
                             33538,
                             64,
                             /* S_IWRITE | S_IREAD */ 384,"");
  // A negative handle means FN did not open: nothing is written and false is returned, but the
  // cursor is still restored below.
  if(OptZFile>=0) {
    //Write The Document Title
    if(szTitle!=null)
     GetIOProt().write(OptZFile,szTitle.getBytes(),0,szTitle.length(),"13.");

    //Write The Root Of The Document
    if(szMain !=null) {
      // The root tag wraps the whole output: it is opened before the recursion and closed after
      // it.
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

     // Record pointers are valid only at 240 + 66·n. Pointer 0 means no record, so the PL bytes at
     // FP + off are zeroed instead of read.
     if(SP!=0) {
       if((SP-240L) % 66L!=0)
            ZZZShowError("#01 ZCSetPtr - invalid SP [%d]",SP);
			GetIOProt().lseek(GetZFH(),SP,0,"");
		// With ES 0, E receives a 26-byte piece header; the piece data after it is read and
		// decoded into a scratch buffer that is then dropped, leaving the file position past the
		// piece.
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
                // Otherwise the whole ES-byte block is read and decoded with its own positions,
                // and PL bytes starting at offset FP are copied to the start of E.
                TmpD=ZMem.zmalloc((int)ES);
                if(TmpD==null) ZZZShowError("#11");
                if(GetIOProt().read(GetZFH(),TmpD,0, (int)ES,"")!=ES) ZZZShowError("#11.1");
                decrypt(SP,TmpD,0,ES);
                System.arraycopy(TmpD,(int)FP,E,0,(int)PL);
			    ZMem. zfree(TmpD);}
        } else for(int i=0;i<(int)PL;i++)
                E[i+(int)FP+off]=0;
    // Only a load into ZZZ.b moves the cursor; reads into other buffers leave ZCPtr unchanged.
    if(ZZZ.b==E) SetZCPtr(SP);
}//ZCSetPtr

   //-----------------------------------------------------------------------------

    void  moveToTop() throws ZZZException {
      // Records carrying flag 0x8000 (longElement) are long-data pieces, not symbols, so
      // navigation refuses to start from one.
      if((ZZZ.GetET((short)-32768)) == -32768) return;
           if(GetZCPtr()==0) return;
            // Climbs Up links until a symbol with no Up, that is, into the sibling list at the top
            // of the set.
            while(ZZZ.IsUpEQ(0)==false)
                 {CAP();
                  ZCSetPtr(ZZZ.GetUp(),ZZZ.b,66L,0,66L);
                 }}//moveToTop()


    boolean moveToPreviousSymbol()throws ZZZException {
 if((ZZZ.GetET((short)-32768)) == -32768)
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
        // Follows Pr links to the first sibling, which has the lowest first byte.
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
       // Loads the 66-byte record at SP into the cursor and sets ZCPtr to SP; SP 0 gives an
       // all-zero record and an empty cursor.
       ZCSetPtr(SP,ZZZ.b,66L,0,66L);
      }//ZZZSetPtr

//-----------------------------------------------------------------------------

    public boolean moveToFirstElement()throws ZZZException {
           if((ZZZ.GetET((short)-32768)) ==-32768)
               return(false);
           if(GetZCPtr()==0)
               return(false);
           // Pointer and PrS are kept so that a failed walk can put the cursor back exactly.
           long TmpZCP=GetZCPtr();
           long TmpPrS=ZZZ.GetPrS();
           moveToTop();
           moveToLeft();
           // From the leftmost top symbol it goes down and left until it reaches a symbol that
           // ends an element; that is the lowest element in sort order, and a prefix element comes
           // before its extensions.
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
  // Top, then rightmost, then down and rightmost again until no Dn remains: the last element in
  // sort order is the deepest one on the right. Returns true even when the cursor did not move.
  moveToTop();
  moveToRight();
  while (moveToDownSymbol()==true) {
    CAP();
    moveToRight();
  }//while
    return(true);
}//moveToLastElement






    boolean searchLongData(long LDPPtr, ZLDP LDP, int[] k) throws ZZZException {
        // TmpLD holds the header and data of the last piece loaded; every call replaces it, so a
        // caller must use it before loading another piece.
        if (TmpLD != null) {
            ZMem.zfree(TmpLD);
            TmpLD = null;
        }

        //1. прочита целия първи блок с данни
        GetIOProt().lseek(GetZFH(), LDPPtr, 0, "");
        GetIOProt().read(GetZFH(), LDP.b, 0, 26, "");
        decrypt(LDPPtr, LDP.b, 0, 26);



        // The LLD read from the file bounds the allocation; a negative length, or one too large
        // for an int buffer together with its 26 header bytes, is reported as #40 and gives false.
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
        // The data follows the header in the file, so it is decoded with positions starting at
        // LDPPtr + 26.
        GetIOProt().read(GetZFH(), TmpLD, 26, (int) LDP.GetLLD(), "");
        decrypt(LDPPtr + 26, TmpLD, 26, LDP.GetLLD());

        return (true);
    }

    boolean getLongData(byte[] retBuf, int off, long bufSize, long dataSize, long dataPtr, long fromPosition) throws ZZZException {
        int[] k = new int[1];

        // False for a missing chain, or for a start at or past the data length.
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
                // Going back inside the current piece only lowers LDPiecePos; otherwise the whole
                // previous piece's length is subtracted and the walk continues from its start.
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
            // A piece that holds more than the data still left is taken as a broken chain, and the
            // read fails.
            if (LDPiece.GetLLD() - LDPiecePos > dataSize - LDPos) {
                return (false);
            }

            if (bufSize < LDPiece.GetLLD() - LDPiecePos + LDPos - fromPosition) {
                //част от данните се съдържат в текущия фрагмент от данни
                System.arraycopy(TmpLD, 26 + (int) LDPiecePos, retBuf, (int) (LDPos - fromPosition) + off, (int) (fromPosition + bufSize - LDPos));
                LDPiecePos += fromPosition + bufSize - LDPos;
                LDPos = fromPosition + bufSize;
                break;
            } else {
                //данните се съдържат частично или напълно в няколко фрагмента от данни
                System.arraycopy(TmpLD, 26 + (int) LDPiecePos, retBuf, (int) (LDPos - fromPosition) + off, (int) (LDPiece.GetLLD() - LDPiecePos));
                LDPos += LDPiece.GetLLD() - LDPiecePos;
                LDPiecePos = 0;
                // Ending exactly at a piece end clears LDPtr, so the next call starts over from
                // the chain head.
                if (bufSize == LDPos - fromPosition) { //данните се съдържат напълно в текущия фрагмент
                    LDPiecePos += LDPiece.GetLLD() - LDPiecePos;
                    LDPtr = 0;
                    break;
                } else {
                    LDPiecePtr = LDPiece.GetNx();
                    //на следващата итерация ще бъде зареден фрагмента
                }
            }
        } //3. Прочитане на данни
        return (true);
    } //getLongData

    boolean iSymbol(byte[] B1, int off, long Pos) throws ZZZException {
        // Byte Pos of the symbol at the cursor: inline data when EST is at most 14, otherwise one
        // byte read through getLongData from the piece chain. False when Pos is past the symbol's
        // length.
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
        if (ZZZ.GetET((short) 0x8000) == (short) 0x8000) {
            return (false);
        } //long element

        if (ZZZ.IsNxEQ(0)) {
            return (false);
        }
        ZCSetPtr(ZZZ.GetNx(), ZZZ.b, 66, 0, 66);

        return (true);
    }

    boolean searchFirstSymbol(byte[] ch, long[] i) throws ZZZException {
        byte[] Symbolj = new byte[1];
        // Siblings stay ordered by first byte, so from the current symbol it walks Nx while the
        // byte is smaller and Pr while it is larger. Bytes compare as signed Java bytes, so
        // 0x80–0xFF sort before 0x00–0x7F. On failure the cursor rests on the nearest sibling,
        // where insertSymbolNext places the new symbol.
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

    void CompNxChainSmb(byte[] ch, long[] i, long L, long[] j, byte[] Symbolj, byte[] ZSS) throws ZZZException {
        byte[] TmpSmb = new byte[1];

        // Advances i through ch and j through the symbol while bytes match, copying matched bytes
        // below index 14 into ZSS. On return i is the last matched index in ch and j is the count
        // of matched bytes. Example: symbol "abc" and ch "abx": 'b' matches at j 1, 'c' differs
        // from 'x' at j 2, so i ends at 1 and j at 2.
        while (true) {
            i[0]++;
            j[0]++;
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

        // Finds the sibling that starts with ch[i] and counts how far it matches; when none starts
        // with it, j stays 0 and the cursor rests on the nearest sibling.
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

    long AlignElementSize(long Size) { // round up to a multiple of 66
        // Example: 26 + 14 = 40 gives 66, 26 + 100 = 126 gives 132, and 132 stays 132.
        return (((Size / 66) + (((Size % 66) != 0) ? 1 : 0)) * 66);
    }

    boolean RemoveEmpty() throws ZZZException {
        boolean bResult = false;

        // When the set at the cursor has no element, the cursor goes to the owning element and
        // removes it; otherwise nothing changes and false is returned.
        if (!moveToFirstElement()) {
            if (moveToSuperSet()) {
                bResult = removeElement();
            }
        }

        return (bResult);
    } //RemoveEmpty

    public byte[] ZMakePathToElement(boolean bSavePos) throws ZZZException {
        ZZZSTATE zs = new ZZZSTATE();
        long PELen = 0, PEPos = 0;
        byte[] PathToElement = null;

        // With bSavePos the cursor is restored at the end; without it the cursor is left on the
        // outermost element reached.
        if (bSavePos) {
            GetZZZState(zs);
        }

        PELen = getZZZElementLength();
        // Collects the current element and then each owning element up toward the base set, each
        // as its bytes followed by an 8-byte length. The zmemrep calls on each part and finally on
        // the whole buffer give the root-first, length-then-bytes layout that ZMoveToElementByPath
        // reads.
        do {
            PathToElement = ZMem.zrealloc(PathToElement, (int) (PEPos + 8 + PELen));
            PELen = getElement(PathToElement, (int) PEPos, PELen);
            ZMem.zmemrep(PathToElement, (int) PEPos, (int) PELen);
            PEPos += PELen;
            System.arraycopy(ZMem._LongToByteArray(PELen), 0, PathToElement, (int) PEPos, 8);
            ZMem.zmemrep(PathToElement, (int) PEPos, 8);
            PEPos += 8;

            // Climbing stops at a record at or below 240 that has no set links, when
            // moveToSuperSet fails, or when the owner has no length.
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

    public boolean ZMoveToElementByPath(byte[] Path, long PLen) throws ZZZException {
        return ZMoveToElementByPath(Path, PLen, true);
    }

    /**
     * Reads the path record by record (8-byte length, then bytes) from the base element (global)
     * or from the current set, descending into the subset between records. Returns true only
     * when the whole path was consumed.
     */
    public boolean ZMoveToElementByPath(byte[] Path, long PLen, boolean global) throws ZZZException {
        long PEPos = 0, PELen = 0, ELen = 0;
        boolean bResult = false;
        byte[] data;

        if (Path != null) {
            PELen = PLen;
            if (global) {
                moveToBaseElement();
            }
            PEPos = 0;
            do {
                data = new byte[8];
                System.arraycopy(Path, (int) PEPos, data, 0, 8);
                ELen = ZMem._ByteArrayToLong(data, 0);

                PEPos += 8;

                // A zero-length record matches nothing but still leads into the subset below it.
                if (ELen != 0) {
                    if (!moveToElement(Path, (int) PEPos, ELen)) {
                        // A failed move sets PEPos to 0, so the size comparison below gives false.
                        PEPos = 0;
                        break;
                    }
                }

                PEPos += ELen;
                if (PEPos < PELen) {
                    // Each further record is looked up in the subset of the element just found,
                    // one nesting level per record.
                    moveToSubSet();
                } else {
                    break;
                }

            } while (PEPos < PELen);

            // Success means the whole of Path was used: PEPos must reach the allocated size of
            // Path, not only PLen.
            if (PLen != 0) {
                bResult = (PEPos == ZMem.zmsize(Path)) ? true : false;
            } else {
                bResult = (PEPos == PLen) ? true : false;
            }
        }
        return (bResult);
    } // ZMoveToElementByPath

    public long ZAddElementByPath(byte[] Path, long PLen) throws ZZZException {
        return ZAddElementByPath(Path, PLen, true);
    }

    /**
     * Adds the path's elements from the base element (global) or from the current set; returns
     * how many bytes of the path were consumed.
     */
    public long ZAddElementByPath(byte[] Path, long PLen, boolean global) throws ZZZException {
        long Result = 0, PEPos = 0, PELen = 0, ELen = 0;

        byte[] data;
        if (Path != null) {
            PELen = PLen;
            if (global) {
                moveToBaseElement();
            }
            PEPos = 0;
            do {
                data = new byte[8];
                System.arraycopy(Path, (int) PEPos, data, 0, 8);
                ELen = ZMem._ByteArrayToLong(data, 0);
                PEPos += 8;
                // addElement finds an existing element or creates it, so existing levels are
                // reused and only the missing ones are added.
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

            // A failed add stops the walk early, so the returned count is less than PLen.
            Result = PEPos;
        }
        return (Result);
    } // ZAddElementByPath

    long ZDividerPathToPath(byte[] DivPath, byte[] Div, byte[][] Path) {
        String sSrcE, sDiv;
        byte[] SrcE = DivPath;
        int iSrcE = 0;
        int iSrcDiv;
        long Result = 0, PEPos = 0, PELen = 0;

        // One char per byte, so the positions found are byte offsets.
        sSrcE = new String(SrcE, StandardCharsets.ISO_8859_1);
        sDiv = new String(Div, StandardCharsets.ISO_8859_1);
        // Each divider-separated part becomes an 8-byte length and its bytes. Example: "a\b" with
        // "\" gives length 1, "a", length 1, "b"; "a\" gives length 1, "a", then a zero length.
        while ((iSrcDiv = sSrcE.indexOf(sDiv, iSrcE)) >= 0) {
            PELen = iSrcDiv - iSrcE;

            Path[0] = ZMem.zrealloc(Path[0], (int) (PEPos + 8 + PELen));
            System.arraycopy(ZMem._LongToByteArray(PELen), 0, Path[0], (int) PEPos, 8);
            PEPos += 8;
            System.arraycopy(SrcE, iSrcE, Path[0], (int) PEPos, (int) PELen);
            PEPos += PELen;
            iSrcE += (int) PELen + Div.length;
        } //while

        // An empty remainder adds a zero-length record only when Path[0] is non-null, as it is
        // after any divider was found; a string with no divider and no bytes gives nothing.
        PELen = SrcE.length - iSrcE;
        if (PELen > 0) { //Добави последния елемент и неговата дължина
            Path[0] = ZMem.zrealloc(Path[0], (int) (PEPos + 8 + PELen));
            System.arraycopy(ZMem._LongToByteArray(PELen), 0, Path[0], (int) PEPos, 8);
            PEPos += 8;
            System.arraycopy(SrcE, iSrcE, Path[0], (int) PEPos, (int) PELen);
            PEPos += PELen;
        }
        else if ((PELen == 0) && (Path[0] != null)) {
            Path[0] = ZMem.zrealloc(Path[0], (int) (PEPos + 8));
            System.arraycopy(ZMem._LongToByteArray(PELen), 0, Path[0], (int) PEPos, 8);
            PEPos += 8;
        }

        Result = PEPos;

        return (Result);
    } // ZDividerPathToPath

    long ZPathToDividerPath(byte[][] DivPath, byte[] Div, byte[] Path) {
        long ELen, PEPos, PELen, Len, Result = 0;
        byte[] data;
        String sDivPath;
        if (Path != null) {

            // Rebuilds the divider form with each element followed by Div; the bytes pass through
            // String with the platform charset.
            DivPath[0] = ZMem.zrealloc(DivPath[0], 0);

            PELen = ZMem.zmsize(Path);

            PEPos = 0;
            Len = 0;
            do {
                data = new byte[8];
                System.arraycopy(Path, (int) PEPos, data, 0, 8);
                ELen = ZMem._ByteArrayToLong(data, 0);

                PEPos += 8;

                Len = DivPath[0].length; //DivPath Size

                DivPath[0] = ZMem.zrealloc(DivPath[0], (int) (Len + ELen));

                System.arraycopy(Path, (int) PEPos, DivPath[0], (int) Len, (int) ELen); //Next element

                sDivPath = new String(DivPath[0]) + new String(Div);
                DivPath[0] = sDivPath.getBytes();

                PEPos += ELen;
            } while (PEPos < PELen);

            // The first byte of the final divider is set to 0 instead of being removed, so the
            // array keeps its full length. Example: elements "a" and "b" with "\" give a, \, b, 0.
            DivPath[0][DivPath[0].length - Div.length] = 0; //Пропуск последния разделител  

            Result = PEPos;
        } // (Path != null)
        return (Result);
    } // ZPathToDividerPath

    /*
     * String paths: the String form of the byte[] paths above. Each element is its length as
     * eight upper-case hex digits followed by its text, e.g. "00000003ZZZ00000002ab".
     */

    static String ZPathElement(String E) {
        // Example: "ab" gives "00000002ab". The length counts chars, not encoded bytes.
        return String.format("%08X", E.length()) + E;
    }

    static List<String> ZPathElements(String Path) {
        List<String> Result = new ArrayList<String>();
        int PEPos = 0;
        while (PEPos < Path.length()) {
            // Reads 8 hex digits as the length and then that many chars; a malformed length throws
            // NumberFormatException or StringIndexOutOfBoundsException.
            int ELen = Integer.parseInt(Path.substring(PEPos, PEPos + 8), 16);
            PEPos += 8;
            Result.add(Path.substring(PEPos, PEPos + ELen));
            PEPos += ELen;
        }
        return Result;
    }

    /**
     * Example: "/Init/TRAC/" with "/" gives 00000000 00000004Init 00000004TRAC 00000000; as in
     * the byte[] form, a trailing divider adds a zero-length element only after a divider.
     */
    public static String ZDividerPathToPath(String DivPath, String Div) {
        StringBuilder Path = new StringBuilder();
        int iSrcE = 0, iSrcDiv;
        while ((iSrcDiv = DivPath.indexOf(Div, iSrcE)) >= 0) {
            Path.append(ZPathElement(DivPath.substring(iSrcE, iSrcDiv)));
            iSrcE = iSrcDiv + Div.length();
        }
        // Example: "a/b" gives "00000001a00000001b"; "" gives "" with no element, while "/" gives
        // two zero-length elements.
        if (iSrcE < DivPath.length() || Path.length() > 0) {
            Path.append(ZPathElement(DivPath.substring(iSrcE)));
        }
        return Path.toString();
    }

    public static String ZPathToDividerPath(String Div, String Path) {
        // Inverse of ZDividerPathToPath: "00000001a00000001b" with "/" gives "a/b".
        return String.join(Div, ZPathElements(Path));
    }

    static byte[] ZStringPathToPath(String Path) {
        ByteArrayOutputStream Result = new ByteArrayOutputStream();
        for (String E : ZPathElements(Path)) {
            // Lengths here are byte counts of the platform charset encoding, while the String form
            // counts chars, so the two differ for characters that encode to more than one byte.
            byte[] bE = E.getBytes();
            Result.write(ZMem._LongToByteArray(bE.length), 0, 8);
            Result.write(bE, 0, bE.length);
        }
        return Result.toByteArray();
    }

    static String ZPathToStringPath(byte[] Path) {
        StringBuilder Result = new StringBuilder();
        int PEPos = 0;
        while (Path != null && PEPos < Path.length) {
            int ELen = (int) ZMem._ByteArrayToLong(Path, PEPos);
            PEPos += 8;
            Result.append(ZPathElement(new String(Path, PEPos, ELen)));
            PEPos += ELen;
        }
        return Result.toString();
    }

    /**
     * How much of the String path stands for the first lBytes bytes of its byte[] form.
     */
    static long ZStringPathPos(String Path, long lBytes) {
        long PEPos = 0, Result = 0;
        // Walks both forms together: each length prefix is 8 bytes and 8 chars, and each element
        // counts its bytes on one side and its chars on the other. Counts inside an element round
        // up to its end. Example: for "00000002ab", lBytes 8 gives 8, lBytes 9 gives 10; an
        // element of 2 chars in 4 bytes gives 10 for lBytes 12.
        for (String E : ZPathElements(Path)) {
            if (PEPos >= lBytes) {
                break;
            }
            PEPos += 8;
            Result += 8;
            if (PEPos >= lBytes) {
                break;
            }
            PEPos += E.getBytes().length;
            Result += E.length();
        }
        return Result;
    }

    long ZAddElementToPath(byte[][] Path, byte[] E, long L) {
        long Result = 0, PEPos = 0;

        // Appends one record after the bytes already in Path[0] (its allocated size) and returns
        // the new total size.
        PEPos = ZMem.zmsize(Path[0]);
        Path[0] = ZMem.zrealloc(Path[0], (int) (PEPos + 8 + L));
        System.arraycopy(ZMem._LongToByteArray(L), 0, Path[0], (int) PEPos, 8);
        PEPos += 8;
        System.arraycopy(E, 0, Path[0], (int) PEPos, (int) L);
        PEPos += L;

        Result = PEPos;

        return (Result);
    } // ZAddElementToPath

    long GetElementEx(byte[] E, long ELen) throws ZZZException {
        long Result = 0;
        ZZZSTATE zs = new ZZZSTATE();

        // The state is saved because getZZZElementLength may move the cursor down to an element
        // end.
        GetZZZState(zs);
        Result = getZZZElementLength();
        if (E != null) {
            // E is filled only when ELen covers the whole element; a smaller buffer gets a zero
            // first byte instead.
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
            // With E null the data is read into a buffer local to this method; only the length
            // reaches the caller.
            E = ZMem.zmalloc((int) Result + 1);
            getElement(E, Result);
            E[(int) Result] = 0;
        }
        RestoreZZZState(zs);

        return (Result);
    } // GetElementEx

    String ZET2XML(short ET) {
        String szT = "";

        // Nothing is produced when only the low 4 bits are set. Bits 0x00F0 form one value (0x10
        // to 0x50, or 0xF0); higher bits are separate flags, and 0x0080 also gives lockKey, so
        // 0xF0 yields specificType and lockKey. Example: 0x0130 gives longintType and
        // isAccessible.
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

            // With both lock bits, 0x0C00, lockType, lockRead, lockWrite and lockReadWrite are all
            // written.
            if ((ET & 0x0100) == 0x0100) {
                szT += String.format("\n\t\t\t\t<isAccessible/>");
            }

            if ((ET & 0x0200) == 0x0200) {
                szT += String.format("\n\t\t\t\t<isPasswordLocked/>");
            }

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
	   /**
	    * Writes the fields of one 66-byte record as XML into ZFile. Any offset that is not below
	    * the store size is followed by an Error marker, as is an EL of zero or less. Returns false
	    * only when ZFile is negative.
	    */
	   boolean ZLLE2XML(
			   int ZFile, ZLLE LLE)throws ZZZException
		   {
			   boolean bResult=false;
			   String 	szT="";
			   // A negative ZFile writes nothing; otherwise every field is written, with offsets
			   // checked against the store size read once here.
			   if (ZFile>=0)
			   {
				   bResult=true;
				   long ZZZSIZE=GetZZZFileSize();
				   //EL
				   //<EL>0000016000</EL>
				   szT=String.format("\n\t\t\t<EL>%010d</EL>",LLE.GetEL());
				   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
				   if (LLE.GetEL()<=0)
				   {
					   szT=String.format("\t<Error/>");
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
				   }
				   if (ZZZSIZE<=LLE.GetEL())
				   {
					   szT=String.format("\t<Error/>");
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
				   }

				   // EST above 14 means the data is in a piece chain, so only its pointer DP is
				   // written; otherwise the inline bytes are.
				   if (LLE.GetEST()>14)
				   {
					// DP
					   // <DP>0000016000</DP>
					   szT=String.format("\n\t\t\t<DP>%010d</DP>",LLE.GetDP());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetDP())
					   {
						   szT=String.format("\t<Error/>");
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   } else
				   {
					   // Data
					   // <Data>HEX or TXT</Data>
					   szT=String.format("\n\t\t\t<Data>");
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   // Type bits 0x20 and 0x30 print the inline data as a double or a long.
					   // Other types print each byte, bytes below 32 as "#" and two digits and '#'
					   // as "##", so a line feed becomes "#10".
					   if (LLE.GetET((short)240)==0x0020)
					   {
						   szT=String.format("%f",LLE.GetDblD());
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
					   }else
					   if (LLE.GetET((short)240)==0x0030)
					   {
						   szT=String.format("%d",LLE.GetLngD());
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
					   }else
					   {
						   for (long DI=0; DI<LLE.GetEL(); DI++)
						   {
							   if (LLE.GetDBt((int)DI)<32)
								   szT=String.format("#%02d",LLE.GetDBt((int)DI));
							   else if (LLE.GetDBt((int)DI)=='#')
								   szT="##";
							   else
								   szT=""+(char)LLE.GetDBt((int)DI);
							   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
						   }
					   }
					   szT="</Data>";
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
					   if (LLE.GetEL()<=0)
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   // Link fields are written only when nonzero, each followed by an Error marker
				   // when it points at or past the store size.
				   if (LLE.GetPr()!=0)
				   {
					   // Pr
					   // <Pr>0000016000</Pr>
					   szT=String.format("\n\t\t\t<Pr>%010d</Pr>",LLE.GetPr());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetPr())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetNx()!=0)
				   {
					   // Nx
					   // <Nx>0000016000</Nx>
					   szT=String.format("\n\t\t\t<Nx>%010d</Nx>",LLE.GetNx());
				       GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetNx())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetUp()!=0)
				   {
					   // Up
					   // <Up>0000016000</Up>
					   szT=String.format("\n\t\t\t<Up>%010d</Up>",LLE.GetUp());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetUp())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetDn()!=0)
				   {
					   // Dn
					   // <Dn>0000016000</Dn>
					   szT=String.format("\n\t\t\t<Dn>%010d</Dn>",LLE.GetDn());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetDn())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetPrS()!=0)
				   {
					   // PrS
					   // <PrS>0000016000</PrS>
					   szT=String.format("\n\t\t\t<PrS>%010d</PrS>",LLE.GetPrS());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetPrS())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetNxS()!=0)
				   {
					   // NxS
					   // <NxS>0000016000</NxS>
					   szT=String.format("\n\t\t\t<NxS>%010d</NxS>",LLE.GetNxS());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetNxS())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }
			   }
			   return bResult;
		   }

		   boolean ZZZLLE2XML(String FN)throws ZZZException
		   {
			   boolean bResult=false;
			   byte[]	szZZZLLEBegin="<ZZZLLE>".getBytes();
			   byte[]	szZZZLLEEnd="\n</ZZZLLE>".getBytes();
			   byte[]	szHeaderBegin="\n\t<Header>".getBytes();
			   byte[]	szHeaderEnd="\n\t</Header>".getBytes();
			   byte[]	szElementsBegin="\n\t\t<Elements>".getBytes();
			   byte[]	szElementsEnd="\n\t\t</Elements>".getBytes();
			   byte[]	szElementBegin="\n\t\t\t<Element>".getBytes();
			   byte[]	szElementEnd="\n\t\t\t</Element>".getBytes();
			   byte[]	szLinksBegin="\n\t\t\t\t\t<Links>".getBytes();
			   byte[]	szLinksEnd="\n\t\t\t\t\t</Links>".getBytes();
			   byte[]	szLinkBegin="\n\t\t\t\t\t\t<Link>".getBytes();
			   byte[]	szLinkEnd="\n\t\t\t\t\t\t</Link>".getBytes();
			   byte[]	szSystemTypesBegin="\n\t\t<SystemTypes>".getBytes();
			   byte[]	szSystemTypesEnd="\n\t\t</SystemTypes>".getBytes();
			   byte[]	szIdBegin="\n\t<ID>".getBytes();
			   byte[]	szIdEnd="\n\t</ID>".getBytes();
			   int 	ZFile;
			   long 	fptTemp;
			   String	szT="";

			   // The store's file position is saved and put back at the end, because the dump
			   // seeks and reads all through the file.
			   fptTemp=GetIOProt().tell(this.GetZFH(),"");
			   ZFile=GetIOProt(). sopen(FN,
			                           33538,
			                           64,
			                           384,
			                           "");
			   // A negative handle means FN did not open; nothing is written, but the store position
			   // is still restored below.
			   if (ZFile>=0)
			   {
				   bResult=true;
				   GetIOProt(). write(ZFile,szZZZLLEBegin,0,szZZZLLEBegin.length,"");

				   //header block
				   GetIOProt(). write(ZFile,szHeaderBegin,0,szHeaderBegin.length,"");

				   //<ZLLEsize>
				   long v_S_ZLLE = ZHC.GetSizeZLLE();
				   szT=String.format("<ZLLESize>%d</ZLLESize>",v_S_ZLLE);
				   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");

				   //<Elements> block
				   long v_E_Count=ZHC.GetCount();
				   // Element type descriptions come from ZHC: for each, its ET and ES sizes and,
				   // when it has links, each link's type, count and sizes, then its data start and
				   // length.
				   if (v_E_Count>0)
				   {
					   GetIOProt().write(ZFile,szElementsBegin,0,szElementsBegin.length,"");

					   szT=String.format("\n\t\t\t<Count>%d</Count>",v_E_Count);
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");

					   GetIOProt().write( ZFile,szElementBegin,0,szElementBegin.length,"");
					   for (byte e=0; e<v_E_Count; e++)
					   {
						   szT=String.format("\n\t\t\t\t<%d>",e);
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");

						   //<SizeET/>
						   long v_S_ET=ZHC.GetSizeET(e);
						   szT=String.format("\n\t\t\t\t\t<SizeET>%d</SizeET>",v_S_ET);
						   GetIOProt(). write( ZFile,szT.getBytes(),0,szT. length(),"");

						   //<SizeES/>
						   long v_S_ES=ZHC.GetSizeES(e);
						   szT=String.format("\n\t\t\t\t\t<SizeES>%d</SizeES>",v_S_ES);
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

						   //<Links>
						   long v_ELs_Count=ZHC.GetCountELs(e);
						   if (v_ELs_Count>0)
						   {
							   GetIOProt().write(ZFile,szLinksBegin,0,szLinksBegin.length,"");
							   szT=String.format("\n\t\t\t\t\t\t<Count>%d</Count>",v_ELs_Count);
							   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
							   GetIOProt().write(ZFile,szLinkBegin,0,szLinkBegin.length,"");

							   for (byte l=0; l<v_ELs_Count; l++)
							   {
								   szT=String.format("\n\t\t\t\t\t\t\t<%d>",l);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   //<TypeELs>
								   long v_ELs_Type=ZHC.GetTypeELs(e,l);
								   szT=String.format("\n\t\t\t\t\t\t\t\t<TypeELs>%d</TypeELs>",v_ELs_Type);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   //<CountELs>
								   long v_ELs_Count1=ZHC.GetCountELs(e,l);
								   szT=String.format("\n\t\t\t\t\t\t\t\t<CountELs>%d</CountELs>",v_ELs_Count1);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   //<LESizeELs>
								   long v_ELs_LESize=ZHC.GetLESizeELs(e,l);
								   szT=String.format("\n\t\t\t\t\t\t\t\t<LESizeELs>%d</LESizeELs>",v_ELs_LESize);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   //<LFSizeELs>
								   long v_ELs_LFSize=ZHC.GetLFSizeELs(e,l);
								   szT=String.format("\n\t\t\t\t\t\t\t\t<LFSizeELs>%d</LFSizeELs>",v_ELs_LFSize);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   szT=String.format("\n\t\t\t\t\t\t\t</%d>",l);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
							   }
							   GetIOProt().write(ZFile,szLinkEnd,0,
							                            szLinkEnd. length,"");
							   GetIOProt().write(ZFile,szLinksEnd,0,
							                            szLinksEnd. length,"");

							   //<DataStart/>
							   long v_Data_Start=ZHC.GetDataStart(e);
							   szT=String.format("\n\t\t\t\t\t<DataStart>%d</DataStart>",v_Data_Start);
							   GetIOProt().write(ZFile, szT.getBytes(),0, szT.length(),"");

							   //<DataLength/>
							   long v_Data_Length=ZHC.GetDataLength(e);
							   szT=String.format("\n\t\t\t\t\t<DataLength>%d</DataLength>",v_Data_Length);
							   GetIOProt().write(ZFile, szT.getBytes(),0, szT.length(),"");
						   }
						   szT=String.format("\n\t\t\t\t</%d>",e);
						   GetIOProt().write(ZFile, szT.getBytes(),0, szT.length(),"");
					   }
					   GetIOProt().write(ZFile,szElementEnd,0,
					                            szElementEnd.length,"");
					   GetIOProt().write(ZFile,szElementsEnd,0,
					                            szElementsEnd.length,"");
				   }

				   //system types
				   byte[][] szSTName={
						                 "systemType".getBytes(),
						                 "userType".getBytes(),
						                 "allTypes".getBytes(),
						                 "longElement".getBytes(),
						                 "lockRead".getBytes(),
						                 "lockWrite".getBytes(),
						                 "lockReadWrite".getBytes(),
						                 "lockKey".getBytes(),
						                 "ZZZPoint".getBytes(),
						                 "ZZZPointPosition".getBytes()
				                 };
				   // System type names in szSTName are paired with ZHC's types by index t.
				   long  v_ST_Count=ZHC.GetSystemTypesCount();
				   int v_ST=0;
				   GetIOProt().write(ZFile,szSystemTypesBegin,0,
				                            szSystemTypesBegin.length,"");
				   for (byte t=0; t<v_ST_Count; t++)
				   {
					   // The first value of each system type is printed as four hex digits inside
					   // a tag named after it.
					   v_ST = ZHC.GetSystemType(t)[0];
					   szT=String.format("\n\t\t\t<%s>0x%04X</%s>",new String(szSTName[t]),v_ST,new String(szSTName[t]));
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
				   }
				   GetIOProt().write(ZFile,szSystemTypesEnd,0,
				                            szSystemTypesEnd.length,"");

				   //header closing block
				   GetIOProt().write(ZFile,szHeaderEnd,0,
				                            szHeaderEnd.length,"");

				   //ID block
				   GetIOProt().write(ZFile,szIdBegin,0,szIdBegin.length,"");
				   long ZLLE_PTR=240,
				          ZZZSIZE=this.GetZZZFileSize();
				   long ZFH=GetZFH();
				   byte[] D;
				   long L;
				   long LDL=0;
				   // Every 66-byte slot from 240 to the end is dumped with its pointer and its
				   // index (P − 240) / 66. LDL counts the bytes of a long-data piece that spill
				   // into later slots; those slots are printed raw as Data instead of being read
				   // as records.
				   for (long    P=ZLLE_PTR, IDE=0; P<ZZZSIZE; P+=66 )
				   {
					   szT=String.format("\n\t\t<%010d>",P);
					   GetIOProt(). write(ZFile,szT.getBytes(),0, szT.length(),"");
					   szT=String.format("\n\t\t\t<ID>0x%010d</ID>",(P-ZLLE_PTR)/66);
					   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");

					   //seek to the element
					   GetIOProt().lseek((int)ZFH,P,0,"");
					   // A spill slot prints at most 66 bytes and lowers LDL by that much.
					   if (LDL>0)
					   {
						   L=LDL>66?66:LDL;
						   LDL-=L;
						   szT=String.format("\n\t\t\t<LLDP>%d</LLDP>",L);
						   GetIOProt().write(ZFile,szT.getBytes(),0, szT.length(),"");
						   D=ZMem.zmalloc((int)L+1);
						   if (D!=null)
						   {
							   GetIOProt().read((int)ZFH,
							                         D,
							                         0,
							                         (int)L,
							                         "");
							   D[(int)L]=0;
							   szT=String.format("\n\t\t\t<Data>");
							   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
							   GetIOProt().write(ZFile,D,0,(int)L,"");
							   szT=String.format("</Data>");
							   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
							   ZMem.zfree(D);
						   }
					   }else
					   {
						   szT=String.format("\n\t\t\t<IDE>0x%010d</IDE>",IDE);
						   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
						   IDE++;
						   byte[] data = new byte[2];
						   // The type is taken from the first 2 bytes of the slot as stored, and
						   // the position is set back to P for the full read that follows.
						   GetIOProt().read((int)ZFH,data,0,2,"");
						   short ET = ZMem._ByteArrayToShort(data,0);
						   GetIOProt().lseek((int)ZFH,P,0,"");
						   if ((ET&0x8000)==0x8000)
						   {
							   szT=String.format("\n\t\t\t<ETLD>0x%04X</ETLD>",ET);
							   GetIOProt().write(ZFile,szT.getBytes(),0, szT.length(),"");
							   // Only a slot whose type is exactly 0x8000 is read as a piece
							   // header; other values with that bit get an Error marker.
							   if (ET==(short)0x8000)
							   {
								   szT=ZET2XML(ET);
								   GetIOProt().write(ZFile,szT.getBytes(),0, szT.length(),"");
								   ZLDP LD= new ZLDP();
								   GetIOProt().read((int)ZFH,LD.b,0,26,"");
								   //LLD
								   szT=String.format("\n\t\t\t<LLD>%010d</LLD>",LD.GetLLD());
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
								   //Pr
								   if (LD.GetPr()>0)
								   {
									   szT=String.format("\n\t\t\t<Pr>%010d</Pr>",LD.GetPr());
									   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
									   if (LD.GetPr()>ZZZSIZE)
									   {
										   szT=String.format("\t<Error/>");
										   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
									   }
								   }
								   //Nx
								   if (LD.GetNx()>0)
								   {
									   szT=String.format("\n\t\t\t<Nx>%010d</Nx>",LD.GetNx());
									   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
									   if (LD.GetNx()>ZZZSIZE)
									   {
										   szT=String.format("\t<Error/>");
										   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
									   }
								   }
								   //EData
								   D=ZMem.zmalloc((int)LD.GetLLD()+1);
								   byte[] PC;
								   if (D!=null)
								   {
									   PC=ZMem.zmalloc(
					                                      (int)(LD.GetLLD()*3+1));
									   if (PC!=null)
									   {
										   //Data
										   GetIOProt().read((int)ZFH,
										                          D,
										                          0, 
										                          (int)LD.GetLLD(),
										                          "");
										   D[(int)LD.GetLLD()]=0;
										   L=LD.GetLLD();
										   // At most 40 data bytes fit in the slot after the
										   // 26-byte header; longer data is also printed whole as
										   // EData before the first 40 bytes are printed as Data.
										   if (L>40)
										   {
											   //EData
											   szT=String.format("\n\t\t\t<EData>");
											   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
											   PC=D;
											   GetIOProt().write(ZFile,PC,0,(int)LD.GetLLD(),"");
											   szT=String.format("</EData>");
											   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
											   L=40;
										   }

										   //LLDP
										   szT=String.format("\n\t\t\t<LLDP>%d</LLDP>",L);
										   GetIOProt().write(ZFile,szT.getBytes(),0, szT.length(),"");

										   //Data
										   szT=String.format("\n\t\t\t<Data>");
										   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
										   PC=D;
										   GetIOProt().write(ZFile,PC,0,(int)L,"");
										   szT=String.format("</Data>");
										   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
										   // LDL = 66 − (66 − LLD) + 26 − 66 = LLD − 40, the bytes
										   // left for the following slots. Example: LLD 106 leaves
										   // 66, which fills the next slot exactly.
										   LDL=66-(66-LD.GetLLD())+26-66;
										   ZMem.zfree(PC);
									   }
									   ZMem.zfree(D);
								   }
							   }else
							   {
								   szT=String.format("\n\t\t\t<Error/>");
								   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
							   }
						   } else
						   {
							   szT=String.format("\n\t\t\t<ET>0x%04X</ET>",ET);
						       GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
							   //Element Type to XML
							   szT=ZET2XML(ET);
							   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
							   //ZLLE 66
							   ZLLE LLE= new ZLLE();
							   GetIOProt().read((int)ZFH,LLE.b,0,66,"");
							   if (LLE.GetEST()> 14 && LLE.GetEST()<15)
							   {
								   szT=String.format("\n\t\t\t<Error %d LT EST=%d LT %d/>",
								                            14,LLE. GetEST(),15);
								   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
								   ZLLE2XML(ZFile,LLE);
							   }else 
							   {
								   ZLLE2XML(ZFile ,LLE);
							   }
						   }
					   }
					   szT=String.format("\n\t\t</%010d>",P);
					   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
				   }
				   GetIOProt(). write(ZFile,szIdEnd,0, szIdEnd.length,"");

				   GetIOProt().write(ZFile,szZZZLLEEnd ,0,  szZZZLLEEnd. length,"");

				   GetIOProt(). close(ZFile,"");
			   }
			   GetIOProt().lseek(GetZFH(),fptTemp, 0,"");
			   return bResult;
		   }
			
	
	boolean moveToUpSymbol() throws ZZZException {
	    if(ZZZ.GetET((short)-32768) == -32768) {
	        return false;
	    }
	    
	    if(GetZCPtr() == 0) {
	        return false;
	    }
	    
	    // A top symbol has no Up; the cursor then stays put and false is returned.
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
	        // At a symbol that is not an element end it first follows Dn links down to the nearest
	        // end and leaves the cursor there, so the length is that element's.
	        if(ZZZ.IsNxSEQ(0)) {
	            while(ZZZ.IsNxSEQ(0)) {
	                if(ZZZ.IsDnEQ(0)) {
	                    break;
	                }
	                moveToDownSymbol();
	            }
	        }        
	    }
	    
	    // Zero for an empty cursor, for a symbol with no element end below it, or for a long-data
	    // piece.
	    if(GetZCPtr() == 0 || ZZZ.GetNxS() == 0 || ZZZ.GetET((short)-32768) == -32768) {
	        return retValue;
	    }
	    
	    long TmpZCPtr = GetZCPtr();
	    long TmpPrS = ZZZ.GetPrS();
	    // Adds up EL of every symbol from here up to the top, then reloads the end symbol with its
	    // PrS. Example: "ab" over "cd" gives 4.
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
	        // Both the saver entries and the point found by removePoint for this record are
	        // dropped; the result is true when either step reports true.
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
	    // Comment is a format string for args; the result is only the log text passed to the
	    // protocol write.
	    szComment = String.format(null, Comment, args);
	    if(SP > 0) {
	        // Writes go only to 240 + 66·n; pointer 0 or less writes nothing.
	        if( (SP - 240L) % 66L != 0 )
	            ZZZShowError("#02 ZCPutPtr - invalid SP [%d]", SP);
	        byte[] EncrE = null;
	        EncrE = ZMem.zrealloc(EncrE, (int)PL);
	        if(EncrE == null) {
	            ZZZShowError("#39");
	        }
	        // The PL bytes go to SP + FP, encoded with that position into a copy, so E itself is
	        // not changed.
	        GetIOProt().lseek(GetZFH(),SP + FP,0,"");
	        encrypt(SP + FP, E, off, EncrE, PL);
	        if(GetIOProt().write(GetZFH(),EncrE,0,(int)PL,"%s -> %s","6.",szComment) != PL) {
	            ZZZShowError("#5 Неправилен запис");
	        }
	        // When the block reaches past the end of the store, the bytes from FP + PL up to ES
	        // are written as encoded zeros, so the whole ES-byte block exists. Example: a new
	        // record at the end with ES 66, FP 0 and PL 26 gets 40 zero bytes at SP + 26.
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
	        if(GetZZZFileSize() < SP + ES) {
	            SetZZZFileSize(SP + ES);
	        }
	    }
	}
	
	void deleteSymbol(long Ptr, long Size, ZLLE PE) throws ZZZException, NotOpenedZZZException {
	    //Освобождаваме елемента. Трябва да превключим указателите от/към елемента.
	    if(PE != null) {
	        // While PE carries flag 0x1000 (ZZZPoint), the points to Ptr are removed first.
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
	    // A block at the end of the store is cut off the file instead of being listed; free blocks
	    // at the head of the list that now end at the new end are cut as well, and the new head's
	    // Nx is cleared.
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
	            if(TmpLD1.GetNx() != 0) {
	                TmpLD1.SetNx(0);
	                ZCPutPtr(GetZDSQP(), TmpLD1.b,0, 0, 0, 26L,"");
	            }
	            break;
	        }
	    } else {
	        // Метаме го в ZDSQP
	        TmpLD1.SetLLD(AllL - 26L);
	        // Otherwise the block becomes the new head: its header gets LLD, Pr = the old head and
	        // Nx 0, the old head's Nx is set to it, and ZDSQP points at it.
	        TmpLD1.SetPr(GetZDSQP());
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
	    
	    // Each pass starts at a block and, while the block before it in the Pr direction lies at a
	    // higher address, swaps the two and fixes their outer neighbours, at most 30 swaps per
	    // pass; passes go on through the original Pr links. Returns true when any swap was made.
	    if(SrcPtr != 0) {
	        while(true) {
	            ZCSetPtr(SrcPtr,SrcLD.b,0L,0L,26L);
	            long TestPtr1 = SrcLD.GetPr();
	            long TestPtr = TestPtr1;
	            int iN = 0;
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
	            SrcPtr = TestPtr1;
	            if(SrcPtr == 0) {
	                break;
	            }
	        }
	        
	        // The head is then moved to the far end of the Nx chain, so that ZZZTrunk, which cuts
	        // blocks that end at the file end, starts from there.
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
	    // Cuts the file while the head free block ends exactly at the end of the store, moving the
	    // head to its Pr each time; it stops at the first block that does not.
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
	        CAP();
	        // The header is read before deleteSymbol, which overwrites it with free-list links, so
	        // the next pointer is taken from this copy.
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
	    // Rounds the request plus its 26-byte header up to 66: 14 gives 66 bytes with 40 usable,
	    // 100 gives 132 with 106 usable.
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
	    // With no free block the store grows by AllL zero bytes at the end, written as they are,
	    // and the handle position is put back after the write.
	    if(GetZDSQP() == 0) {
	        // no free elements
	        RetP = GetZZZFileSize();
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
	        
	        // A head block bigger than needed is split: its first AllL bytes are returned and the
	        // rest becomes the new head at ZDSQP + AllL. Example: LLD 172 (198 bytes) and a
	        // request of 14 leave LLD 106 at +66.
	        if(TmpLD1.GetLLD() > RealNeededL) {
	            // Разрязваме го и остатъка го нареждаме като LLD в Дека
	            SetZDSQP(GetZDSQP() + AllL);
	            TmpLD1.SetLLD(TmpLD1.GetLLD() - AllL);
	            AllocatedL[0] = RealNeededL;
	            ZCPutPtr(GetZDSQP(), TmpLD1.b, 0,26L + TmpLD1.GetLLD(), 0, 26L,"4. newZZZ");
	            
	            long TmpPrSmbPtr;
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
	            // A head block no bigger than the usable size is taken whole, and AllocatedL
	            // reports its real size, which may be less than NeededL; saveLongDataChain uses
	            // this to spread data over pieces. Free blocks are at least 66 bytes, so a 14-byte
	            // symbol request always fits.
	            if(!TmpLD1.IsPrEQ(0)) {
	                // TmpLD1 е различен от първия
	                if(TmpLD1.GetPr() >= GetZZZFileSize()) {
	                    ZZZShowError("Не може Pr на символ от изтритите да сочи след размера на файла.");
	                }
	                ZLDP PrLD = new ZLDP();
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
	        // After a free block was used, the cursor record is reloaded and only its PrS and NxS
	        // put back, so callers change ZZZ fields after calling newZZZ, not before.
	        ZZZSetPtr(SaveCP);
	        ZZZ.SetPrS(SavePrS);
	        ZZZ.SetNxS(SaveNxS);
	    }
	    return RetP;
	}
	
	void ZZZPutPtr(long SP) throws ZZZException
	{
	    // Writes the cursor record at SP and makes each neighbour point back at SP, so it also
	    // serves to move a record to a new place.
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
	    // Only the first sibling, the one with no Pr, is the target of its parent's Dn.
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
	        // The owner's NxS is repointed only when it named the old pointer; otherwise it
	        // already names another record of the set.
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
	        
	        // Last piece: LLD is what is left and Nx is NxPtr, the chain that follows.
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
	                // With bRealloc and room in this block for the next piece's data too, that
	                // data is pulled into this piece and the next piece is freed, shortening the
	                // chain; its successor is relinked to this piece.
	                if(LDLen[0] >= TestLen && bRealloc) {
	                    // Освобождаваме NxLD.GetLLD()
	                    NxDT = ZMem.zrealloc(NxDT,(int)NxLD.GetLLD());
	                    NewLen = AlignElementSize(26L+LDLen[0]);
	                    long NxLen = AlignElementSize(26L+NxLD.GetLLD());
	                    
	                    ZCSetPtr(NxPtr,NxDT,NxLen,26L,NxLD.GetLLD());
	                    TmpLD1.SetLLD(TestLen);
	                    TmpLD1.SetNx(NxLD.GetNx());
	                    if(NxLD.GetNx() != 0) {
	                        // The freed element's successor now follows this block.
	                        ZLDP NxNxLD = new ZLDP();
	                        ZCSetPtr(NxLD.GetNx(),NxNxLD.b,0L,0L,26L);
	                        NxNxLD.SetPr(LDPtr);
	                        ZCPutPtr(NxLD.GetNx(),NxNxLD.b,0,26L + NxNxLD.GetLLD(),0,26L,"39.1 saveLongDataChain");
	                    }
	                    deleteSymbol(NxPtr, NxLD.GetLLD(), null);
	                } else {
	                    // Otherwise the following piece only needs its Pr pointed back at this
	                    // piece.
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
	        
	        // The header is written first, with ES covering the whole block, so a block at the end
	        // of the store is padded out.
	        ZCPutPtr(LDPtr,TmpLD1.b,0,AlignElementSize(26L+LDLen[0]),0,26L,"39. saveLongDataChain");
	        if(LDLen[0] >= Size) {
	            // Data starts 26 bytes into the piece; i counts how much of LD is already stored.
	            // Example: Size 100 with a 66-byte free head stores 40 here, then newZZZ(60)
	            // appends 132 bytes and the second piece stores 60.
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
	            // A full piece's data is written with ES 26, and the loop then continues at the
	            // block allocated as its Nx.
	            ZCPutPtr(LDPtr, LD, (int)i + off, 26L, 26L, LDLen[0],"41. saveLongDataChain");
	            i += LDLen[0];
	            Size -= LDLen[0];
	            LDLen[0] = LDLenNx[0];
	            PrPtr = LDPtr;
	            LDPtr = TmpLD1.GetNx();// От старт !
	        }
	    }
	    return retValue;
	}
	

    void ZCReadPtr(long SP,byte[] E, long ES, long FP,long PL) throws ZZZException {

        // Like ZCSetPtr, but the file position is restored afterwards, and a misaligned pointer
        // returns right after the error; the ES 0 path expects a 26-byte piece header.
        if(SP!=0L) {
            if((SP-240)%66!=0) {
                ZZZShowError("#03 ZCReadPtr - invalid SymbolPointer [%d]",SP);
                return;
            }
            long zptPos=GetIOProt().tell(GetZFH(),"");
            if(GetIOProt().lseek(GetZFH(),SP,0,"")==-1) ZZZShowError("#10.1");
            if(ES==0 && PL==26) {
                GetIOProt().read(GetZFH(),E, 0,(int) PL,"");
                decrypt(SP,E, 0, PL);
                ZLDP EZLDP = new ZLDP();
                // E itself becomes the header buffer, so LLD is read straight from what was just
                // loaded.
                EZLDP.b=E;
                long  LengthLD=EZLDP.GetLLD();
                byte[] TmpD = ZMem.zmalloc((int) LengthLD);
                if(TmpD==null) {
                    ZZZShowError("#10.2");
                }
                GetIOProt().read(GetZFH(),TmpD, 0,(int) LengthLD,"");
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
                decrypt(SP,TmpD, 0, ES);
                System.arraycopy(TmpD, (int)FP, E, 0, (int)PL);
                ZMem.zfree(TmpD);
            }

            if(GetIOProt().lseek(GetZFH(),zptPos,0,"")==-1) ZZZShowError("#11.2");

        } else {
            for(long i=0;i<PL;i++) E[(int)(FP+i)]=0;
        }

        if(ZZZ.b==E) SetZCPtr(SP);
    }

    //returns false if memory allocation fails
    boolean makeFirstSymbolPiece(int j, byte[] ZSS, long TmpLngDPtr, ZZZSaverLD SmbSvrLD, byte[][] TmpD, ZLDP TmpLD, long[] ZZZPtr, ZLLE NewE) throws ZZZException {


        long[] AllocatedMemory=new long[1];
        ZZZPtr[0]=newZZZ(14L,AllocatedMemory);

        // 1. put coinsideces bytes to j-1 (included) virtual smb to new smb from wadded element
        if(j<=14) {
            // The split's first j matched bytes, kept in ZSS, are stored inline in the new record
            // when there are at most 14 of them.
            NewE.SetEST((short)j);
            for(byte k=0;k<j;k++)
                NewE.SetDBt(ZSS,k,k,1);
        } else {
            // 2. if j is not coinsid posiable bytes
            //    regard of LD
            {
                // For a longer prefix the new record keeps a piece chain cut where the split
                // falls; at a piece boundary the piece before it just ends the chain, and the new
                // record takes a copy of the current record, including its data pointer.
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
                        // A split at the very end of a piece only needs that piece's Nx cleared.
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

                    // Otherwise the bytes of the cut piece before the split are saved as a new
                    // piece chained after the piece before it.
                    ZCSetPtr(LDPiecePtr, TmpD[0], 26L + LDPiece.GetLLD(), 26L, LDPiece.GetLLD());

                    //     2.2.2. save it in LD chane of new smb
                    long[] zptDataPtr = new long[1];
                    zptDataPtr[0] = NewE.GetDP();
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

                NewE.SetEST((short)15);
                NewE.SetDL(j);
            }
        }

        //copy links to next and previous smb
        NewE.copyLinksFrom(ZZZ);
        // The new record sits above the current symbol through Dn and does not end an element (NxS
        // 0).
        NewE.SetDn(GetZCPtr());
        NewE.SetNxS(0L);

        ZCPutPtr(ZZZPtr[0],NewE.b,0,66L,0L,66L, "18. makeFirstSymbolPiece");


        return true;
    }

    //returns false if memory allocation fails
    boolean makeSecondSymbolPiece(int j, long ActualL, long TmpLngDPtr, byte[] ZSS, ZZZSaverLD SmbSvrLD, byte[][] TmpD, ZLDP TmpLD, long[] ZZZPtr, ZLLE NewE) throws ZZZException {

        // The current symbol keeps bytes j to ActualL. Example: a 20-byte symbol split after 8
        // keeps 12, which fit inline.
        long newL=ActualL-j; // 3.5.1. cut actual ZZZ element

        // When the rest fits in 14 bytes it is moved inline, gathered from the cut piece and any
        // following pieces or from the symbol itself, and the old chain is freed.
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
            // Otherwise the rest stays in a chain: from a piece boundary the chain only loses its
            // Pr; from the middle of a piece the bytes after the split are saved as a new piece in
            // front of the remaining chain.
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

        // The shortened symbol hangs below the new record and has no siblings of its own, so its
        // Pr and Nx are cleared.
        ZZZ.SetUp(ZZZPtr[0]);

        ZLLE SrcE=new ZLLE();
        SrcE.copyFrom(ZZZ);

        SrcE.SetPr(0L);
        SrcE.SetNx(0L);
        ZCPutPtr(GetZCPtr(),SrcE.b,0,66L,0L, 66L, "21. makeSecondSymbolPiece");

        // The new record took the shortened symbol's place among its siblings, so the parent's Dn
        // (when it is the first sibling), the previous sibling's Nx and the next sibling's Pr are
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


        if(!NewE.IsNxEQ(0L)) {
            ZCSetPtr(NewE.GetNx(),ZZZ.b,66L,0L,66L);
            ZZZ.SetPr(ZZZPtr[0]);
            ZLLE ZZZNextElement=new ZLLE();
            ZZZNextElement.copyFrom(ZZZ);
            ZCPutPtr(NewE.GetNx(), ZZZNextElement.b, 0,66L, 0L, 66L, "23. makeSecondSymbolPiece");
        }

        // The cursor ends on the new record, which holds the matched bytes.
        ZCSetPtr(ZZZPtr[0],ZZZ.b,66L,0L,66L);

        return true;
    }

    boolean searchSymbol(byte[] ch, long[] i, long L, boolean AddElm) throws ZZZException {

        byte[] Symbolj=new byte[1];

        Symbolj[0]=ch[(int)i[0]];
        // TmpI lets a failed lookup give i back unchanged.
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
                // A match shorter than the symbol: a lookup fails here, while an add splits the
                // symbol so the matched bytes become their own record.
                if(!AddElm) {
                    i[0] = TmpI;
                    return false;
                }


                // ADVANCE add 2 to 1 if it possible (if 2 in 1 is less or eq to the MaxDataSize...

                if (ActualL > 14L && j[0] <= 14L && ActualL - j[0] <= 14L) {
                    // A long symbol that splits into two parts of at most 14 bytes each: all its
                    // data is read, its chain freed, and both parts stored inline; the new record
                    // NewP takes the first j bytes and the old one keeps the rest below it.
                    // Example: 20 bytes split after 8 give 8 and 12.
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
                    // The old record keeps the rest and hangs below NewP with no siblings of its
                    // own.
                    ZZZ.SetPr(0L); //deleting the old links
                    ZZZ.SetNx(0L); //deleting the old links
                    ZZZ.SetUp(NewP);    //set the up pointer to new element
                    ZZZ.SetDBt(E,(int) j[0] ,0, (int) E1Len); // building the smb pieces


                    // ZZZPutPtr writes the old record and points its neighbours back at it before
                    // the new record is written.
                    ZZZPutPtr(E1Ptr);
                    ZCPutPtr(NewP, NewLLE.b, 0, 66L, 0L, 66L, "");
                    //new pointer in both buffers == value of zcptr

                    ZZZSetPtr(NewP);

                } else {


                    // not less than a element can be easely separated
                    if (ActualL > 14L) {
                        // For a long symbol the data pointer is kept and SmbSvrLD.save takes state
                        // from this object, for the split helpers to use.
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
        // Up to 14 bytes are stored inline in NewE; more go to a new piece chain whose head
        // becomes NewE's DP.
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
        // An empty file first gets the 240-byte area of zeros, so the first record lands at 240.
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

        // For a new file the free list is empty, so newZZZ returns the current size, 240.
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
        // A one-symbol element marks its end with NxS pointing at itself, meaning it has no subset
        // yet.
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
        encrypt(GetZCPtr(),E.b,0,ZEncrE,66L);
        if(GetIOProt().write(GetZFH(),ZEncrE,0,66,"3.")!= 66) {
            ZZZShowError("#2 Неправилен запис");
        }
        ZMem.zfree(ZEncrE);

        // Inside a set, the owner's NxS is pointed at the new record so that moveToSubSet finds
        // it; the cursor then reloads the new record.
        if(ZZZ.GetPrS()!=0L) {
            long tempPtr = GetZCPtr();
            ZCSetPtr(ZZZ.GetPrS(),ZZZ.b,66L,0L,66L);
            ZZZ.SetNxS(tempPtr);
            E.copyFrom(ZZZ);
            ZCPutPtr(GetZCPtr(),E.b,0,66L,0L,66L,"11. writeFirstSymbol");
            ZCSetPtr(tempPtr,ZZZ.b,66L,0L,66L);
        }


    }


/*
 * Element insertion, traversal, text import/export and element read helpers.
 */

    


    void insertSymbolNext(byte[] ch, long i, long L, boolean isLast, short Type) throws ZZZException {
        // With an empty cursor (empty set or new file) the element becomes the first record of its
        // set.
        if (GetZCPtr() == 0) {
            writeFirstSymbol(ch, i, L, isLast, Type);
        } else {
            ZLLE E = new ZLLE();

            byte[] Symbolj = new byte[1];
            iSymbol(Symbolj, 0, 0);
            long ZZZPtr;

            // The cursor is on the sibling where searchFirstSymbol stopped; the new symbol goes
            // after it when its first byte is larger and before it otherwise, keeping the sibling
            // order.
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
                if (isLast) {
                    E.SetET((short) -16, Type);
                    E.SetNxS(ZZZPtr);
                } else {
                    E.SetNxS(0);
                }
                // ZZZPutPtr also writes a Pr into the new record's place through the Nx link; E is
                // written afterwards and replaces that.
                ZZZPutPtr(GetZCPtr());

                ZCPutPtr(ZZZPtr, E.b, 0,
                        66L, 0, 66L,
                        "8. insertSymbolNext");

                ZZZSetPtr(ZZZPtr);

                // The former next sibling gets its Pr pointed at the new record.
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

                // A new first sibling also takes over its parent's Dn, which ZZZPutPtr does not
                // change once the old first sibling has a Pr.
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

            // addElement calls this only after moveToDownSymbol failed, so the Dn copied is 0
            // there; the new symbol hangs below the current one and holds all the remaining bytes.
            addSymbol(ch, i, L, E);
            E.SetPr(0);
            E.SetNx(0);
            E.SetUp(GetZCPtr());
            E.SetDn(ZZZ.GetDn());
            E.SetPrS(ZZZ.GetPrS());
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
        // The bytes use the platform charset.
        return addElement(sE.getBytes(), sE.getBytes().length);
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
        // Walks down from the top of the current set: matching symbols are followed, and split
        // where a match ends inside a symbol; at the first mismatch the rest of E becomes one new
        // symbol beside or below, and i jumps to the end.
        if (ZZZ.GetET((short) 0x8000) == -32768) {
            return (false);
        }
        long[] i = new long[1];

        i[0] = 0;
        moveToTop();
        // The Type is applied only to newly written symbols; an element that already exists keeps
        // its type.
        while (i[0] < L) {

            CAP();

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

        // Only an element end can have a subset.
        if (ZZZ.IsNxSEQ(0)) {
            return false;
        }

        // NxS pointing at the element itself means an empty subset: the cursor becomes an
        // in-memory record with ZCPtr 0 whose PrS names the owner, ready for writeFirstSymbol.
        if (ZZZ.IsNxSEQ(GetZCPtr())) {
            ZZZ.ZLLEInit();
            ZZZ.SetPrS(GetZCPtr());

            SetZCPtr(0);
        } else {
            // Otherwise NxS points at some record of the subset, and moveToFirstElement finds the
            // first element from there, so NxS need not name the first one.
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
        // Saved points are listed under the SaverPtr element beside the main element; each child
        // under Pointers holds a decimal record pointer, and removePoint runs on whatever element
        // is first until none is left or it fails.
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

                    do {
                        if (!moveToFirstElement()) {
                            break;
                        }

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

            // The SaverPtr element is removed only when every point was removed without error.
            ZZZSetPtr(mainSetPtr);
            if (!bError) {
                if (moveToElement(ZZZDefs.SaverPtr, ZZZDefs.SaverPtr.length)) {
                    removeElement();
                }
            }
        }

        // The free-list head is stored as an 8-byte value of type 48 in the subset of MsgDSQP.
        if (!addElement(ZZZDefs.MsgDSQP, ZZZDefs.MsgDSQP.length, (short) 16)) {
            retValue = false;
        }

        if (!moveToSubSet()) {
            retValue = false;
        }
        long ZZZDSQPValue = GetZDSQP();

        // The state byte is 1 while the old value is replaced and 0 after, so a close cut short is
        // seen by isZZZFile.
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
                // Each element becomes a 2-byte type, a 1-byte level, an 8-byte length and the
                // data, each field encoded with its position in the output file, the layout
                // txtToZZZ reads. Each subset follows its owner.
                short EAllTypes = ZZZ.GetET((short) -16);
                byte[] EAllTypesB = ZMem._ShortToByteArray(EAllTypes);
                encrypt(
                        GetIOProt().tell(OptZFile, ""), EAllTypesB, 0, null, 2L);
                GetIOProt().write(OptZFile, EAllTypesB, 0, 2, "9.");
                // The level is written as 1 byte, as txtToZZZ reads it.
                byte[] LB = { (byte) L[0] };
                byte[] LEncrB = new byte[1];
                encrypt(
                        GetIOProt().tell(OptZFile, ""), LB, 0, LEncrB, 1L);
                GetIOProt().write(OptZFile, LEncrB, 0, 1, "10.");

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

                // The level rises by one inside each subset, so the reader can replay moves into
                // and out of sets.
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

        if (OptZFile >= 0) {
            retValue = ZZZToTxtRecursion(ZZZLevel);
            GetIOProt().close(OptZFile, "");
        }
        return retValue;

    }

    boolean txtToZZZ(String FN, long First, long L, long RmvDupELvl) throws ZZZException {
        // Opened with the same flags that open uses for the store.
        OptZFile = GetIOProt().sopen(FN, 33026, 64, 384, "");

        File importFile = new File(FN);
        // The file length bounds each record's length, so a corrupt length stops the import with
        // an error instead of a huge allocation.
        long importFileLen = importFile.isFile() ? importFile.length() : -1L;
        boolean retValue = true;
        byte[] EUTypeB = new byte[2];
        byte Lvl[] = new byte[1];
        long E = 1;
        byte OldLvl = 0, FirstLvl = 0;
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
            // A level change from the previous record is replayed as that many moveToSubSet or
            // moveToSuperSet calls.
            moveToLevel = (Lvl[0] - OldLvl);
            IOP.read(OptZFile, ELB, 0, 8, "");
            decrypt(
                    IOP.tell(OptZFile, "") - 8L, ELB, 0, 8L);
            EL = ZMem._ByteArrayToLong(ELB, 0);
            long OptPos = IOP.tell(OptZFile, "");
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
            // Records up to First are read and skipped; L, when above 0, caps how many are
            // imported. Example: First 2 and L 3 import records 3 to 5 and stop at 6, since 3 < 6
            // − 2.
            if (E > First) {
                if (L > 0) //If L=0 use all otherwise take only L
                {
                    if (L < E - First) {
                        break;
                    }
                }
                // The first imported record's level is taken as the starting set, whatever its
                // absolute level in the file.
                if (E == First + 1) { //if we start on first element
                    moveToLevel = 0;
                    FirstLvl = Lvl[0];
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
                    // The removal takes the existing element's subset with it; without it,
                    // addElement would find the element and keep its children.
                    if (moveToElement(EB, EL)) {
                        removeElement();
                    }
                }
                addElement(EB, EL, EUType);
            }
            OldLvl = Lvl[0];
            E++;

        } while (!IOP.eof(OptZFile, ""));

        // The loop also ends on a bad length; the cursor is still moved back and the file closed.
        ZMem.zfree(EB);
        // Returns upward from the last level read to the first imported one, so the cursor ends at
        // the set the import started from.
        moveToLevel = FirstLvl - OldLvl;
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
        // Converted with the platform charset.
        long lLen = getZZZElementLength();
        byte[] E = ZMem.zmalloc((int) lLen);
        lLen = getElement(E, lLen);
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
            // With a null buffer or zero L the method sizes a buffer of its own and returns only
            // the length.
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
        // Symbols are read from the element end up to the top, each written reversed after the
        // ones before, and the whole buffer is reversed at the end. Example: "ab" over "cd" writes
        // "dc" then "ba", giving "dcba" and then "abcd".
        do {
            CAP();
            TmpL = ZZZ.GetEL();
            // A caller buffer too small for the element gives error #4.2 and length 0.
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

            if (TmpL <= 14L) { //The data is stored inside the ZZZ element. Their max size is 14 bytes
                //We copy the data inside the provided buffer in the same order as we got it
                for (k = 0, TmpL--; k <= TmpL; k++) {
                    E[(int) (i + TmpL - k)] = ZZZ.GetDBt((int) (k));
                }
            } else {
                // Long data is read in order, then reversed in place to match the inline case.
                getLongData(E, (int) (i), TmpL, TmpL, ZZZ.GetDP(), 0);
                byte b;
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

        // The cursor goes back to the symbol it started on, with its PrS and NxS.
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
        // Loads the piece's header into LDP and the piece into TmpLD; the result is always true.
        searchLongData(LDPPtr, LDP, k);
        return true;
    }

    long getLongDataChainLastPiece(
            long Ptr, ZLDP LDP) throws ZZZException {
        ZLDP TmpLD = new ZLDP();
        long TmpNx = Ptr;

        // Follows Nx to the piece whose Nx is 0 and returns its pointer; 0 for an empty chain.
        while (TmpNx != 0) {
            CAP();

            ZCSetPtr(TmpNx, TmpLD.b, 0L, 0, 26L);
            if (TmpLD.IsNxEQ(0)) {
                if (LDP != null) {
                    LDP = TmpLD;
                }
                return TmpNx;
            } else {
                TmpNx = TmpLD.GetNx();
            }
        }
        return TmpNx;
    }

	void fusionSymbols(ZLLE E, long EPtr) throws ZZZException {

		// Merges the symbol at the cursor with its only child E at EPtr: the child takes the
		// parent's place with the parent's bytes in front of its own, and the parent's record is
		// freed or reused as a data piece.
		long UpCPtr = GetZCPtr();
		ZLLE UpE = new ZLLE();
		ZLLE TmpE = new ZLLE();

		UpE.copyFrom(ZZZ);

		// Every link that named the parent (the owner's NxS, the parent's Dn, the siblings' Nx and
		// Pr) is pointed at EPtr first.
		if (UpE.GetPrS() != 0) {
			ZCSetPtr(UpE.GetPrS(), ZZZ.b, 66, 0, 66);
			if (ZZZ.GetNxS() == UpCPtr) {
				TmpE.copyFrom(ZZZ);
				TmpE.SetNxS(EPtr);
				ZCPutPtr(UpE.GetPrS(), TmpE.b, 0, 66, 0, 66, "25. fusionSymbols");
			}
		}

		if (!UpE.IsUpEQ(0)) {
			ZCSetPtr(UpE.GetUp(), ZZZ.b, 66, 0, 66);
			if (ZZZ.IsDnEQ(UpCPtr)) {
				TmpE.copyFrom(ZZZ);
				TmpE.SetDn(EPtr);
				ZCPutPtr(UpE.GetUp(), TmpE.b, 0, 66, 0, 66, "26. fusionSymbols");
			}
		}

		if (!UpE.IsPrEQ(0)) {
			ZCSetPtr(UpE.GetPr(), ZZZ.b, 66, 0, 66);
			TmpE.copyFrom(ZZZ);
			TmpE.SetNx(EPtr);
			ZCPutPtr(UpE.GetPr(), TmpE.b, 0, 66, 0, 66, "27. fusionSymbols");
		}

		if (!UpE.IsNxEQ(0)) {
			ZCSetPtr(UpE.GetNx(), ZZZ.b, 66, 0, 66);
			TmpE.copyFrom(ZZZ);
			TmpE.SetPr(EPtr);
			ZCPutPtr(UpE.GetNx(), TmpE.b, 0, 66, 0, 66, "28. fusionSymbols");
		}

		ZZZ.copyFrom(UpE);
		SetZCPtr(UpCPtr);

		long SrcSmbL = ZZZ.GetEL();
		long SmbL = E.GetEL();

		E.SetUp(ZZZ.GetUp());
		E.SetPr(ZZZ.GetPr());
		E.SetNx(ZZZ.GetNx());

		// Both inline and at most 14 bytes together: the child's bytes shift right by the parent's
		// length and the parent's bytes fill the front. Example: "ab" over "cd" becomes "abcd"
		// with EST 4.
		if ((SrcSmbL + SmbL) <= 14) {
			long k;
			for (k = SmbL; k > 0; k--) {
				byte[] DataByte = new byte[1];
				DataByte[0] = E.GetDBt((int) k - 1);
				E.SetDBt(DataByte, 0, (int) (SrcSmbL + k - 1), 1);
			}
			for (k = 0; k < SrcSmbL; k++) {
				byte[] DataByte = new byte[1];
				DataByte[0] = ZZZ.GetDBt((int) k);
				E.SetDBt(DataByte, 0, (int) k, 1);
			}
			E.SetEST((short) (SrcSmbL + SmbL));
			ZCPutPtr(EPtr, E.b, 0, 66, 0, 66, "29. fusionSymbols");
			if (ZZZ.GetEST() == 15) {
				deleteLongDataChain(ZZZ.GetDP(), ZZZDefs.moveType.toNext);
			}
			deleteSymbol(GetZCPtr(), 14, ZZZ);
			ZZZ.copyFrom(E);
		} else {
			ZLDP TmpLDP = new ZLDP();
			// Over 14 bytes with a short parent: its record is rewritten as a data piece (26-byte
			// header, data from offset 26, inline bytes copied from offset 2 of the records)
			// holding both parts, or heading the child's chain when the child is long. Example: 10
			// and 8 bytes make one 18-byte piece.
			if (SrcSmbL <= 14) {
				if (SmbL <= 14) {
					TmpLDP.SetLLD(SrcSmbL + SmbL);
					TmpLDP.SetPr(0);
					TmpLDP.SetNx(0);
					System.arraycopy(TmpLDP.b, 0, ZZZ.b, 0, 2 * 13);
					System.arraycopy(UpE.b, 2, ZZZ.b, 2 * 13, (int) SrcSmbL);
					System.arraycopy(E.b, 2, ZZZ.b, (int) (2 * 13 + SrcSmbL),
							(int) SmbL);
					E.SetDL(TmpLDP.GetLLD());
					E.SetDP(GetZCPtr());
					E.SetEST((short) 15);
					ZCPutPtr(GetZCPtr(), ZZZ.b, 0, 2 * 13 + TmpLDP.GetLLD(), 0,
							2 * 13 + TmpLDP.GetLLD(), "30. fusionSymbols");
				} else {
					TmpLDP.SetLLD(SrcSmbL);
					TmpLDP.SetPr(0);
					TmpLDP.SetNx(E.GetDP());
					System.arraycopy(TmpLDP.b, 0, ZZZ.b, 0, 2 * 13);
					System.arraycopy(UpE.b, 2, ZZZ.b, 2 * 13, (int) SrcSmbL);
					ZCPutPtr(GetZCPtr(), ZZZ.b, 0, 2 * 13 + TmpLDP.GetLLD(), 0,
							2 * 13 + TmpLDP.GetLLD(), "31. fusionSymbols");
					putLongDataPieceInHash(E.GetDP(), TmpLDP);
					TmpLDP.SetPr(GetZCPtr());
					ZCPutPtr(E.GetDP(), TmpLDP.b, 0, 2 * 13, 0, 2 * 13,
							"32. fusionSymbols");
					E.SetDL(E.GetDL() + SrcSmbL);
					E.SetDP(GetZCPtr());
				}
			} else if (SmbL <= 14) {
				// Long parent with a short child: the parent's record becomes a piece holding the
				// child's bytes, appended after the last piece of the parent's chain.
				long LastPiecePtr = getLongDataChainLastPiece(UpE.GetDP(), null);
				TmpLDP.SetLLD(SmbL);
				TmpLDP.SetNx(0);
				TmpLDP.SetPr(LastPiecePtr);
				System.arraycopy(TmpLDP.b, 0, ZZZ.b, 0, 2 * 13);
				System.arraycopy(E.b, 2, ZZZ.b, 2 * 13, (int) SmbL);
				ZCPutPtr(GetZCPtr(), ZZZ.b, 0, 2 * 13 + SmbL, 0, 2 * 13 + SmbL,
						"33. fusionSymbols");
				putLongDataPieceInHash(LastPiecePtr, TmpLDP);
				TmpLDP.SetNx(GetZCPtr());
				ZCPutPtr(LastPiecePtr, TmpLDP.b, 0, 2 * 13, 0, 2 * 13,
						"34. fusionSymbols");
				E.SetDL(UpE.GetDL() + SmbL);
				E.SetDP(UpE.GetDP());
				E.SetEST((short) 15);
			} else {
				// Both long: the child's chain is appended to the parent's, and the parent's
				// record is freed.
				long LastPiecePtr = getLongDataChainLastPiece(ZZZ.GetDP(), null);
				putLongDataPieceInHash(E.GetDP(), TmpLDP);
				TmpLDP.SetPr(LastPiecePtr);
				ZCPutPtr(E.GetDP(), TmpLDP.b, 0, 2 * 13, 0, 2 * 13,
						"35. fusionSymbols");
				putLongDataPieceInHash(LastPiecePtr, TmpLDP);
				TmpLDP.SetNx(E.GetDP());
				ZCPutPtr(LastPiecePtr, TmpLDP.b, 0, 2 * 13, 0, 2 * 13,
						"36. fusionSymbols");
				E.SetDP(ZZZ.GetDP());
				E.SetDL(E.GetDL() + SrcSmbL);
				deleteSymbol(GetZCPtr(), 14, ZZZ);
			}
			// The child record, now holding the merged data, is written whole at EPtr.
			ZCPutPtr(EPtr, E.b, 0, 2 * 33, 0, 2 * 33, "37. fusionSymbols");
		}
		ZZZSetPtr(EPtr);
	}

	void readLowLevelElement(long Ptr, ZLLE E) throws ZZZException {
		// Reads a 66-byte record and decodes it with its file position, without moving the cursor.
		GetIOProt().lseek(GetZFH(), Ptr, 0, "");
		GetIOProt().read(GetZFH(), E.b, 0, 66, "");
		decrypt(Ptr, E.b, 0, 66);
	}

	public boolean moveToNextElement() throws ZZZException {

		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return false;

		if (GetZCPtr() == 0)
			return false;

		long TmpZCP = GetZCPtr();
		long TmpPrS = ZZZ.GetPrS();

		// At a symbol with no Dn, the next element is reached by climbing Up until a symbol has a
		// next sibling and stepping there; that sibling is the answer when it ends an element.
		if (ZZZ.IsDnEQ(0)) {

			while (ZZZ.IsNxEQ(0)) {
				CAP();
				if (!moveToUpSymbol())
					break;
			}
			if (!moveToNextSymbol()) {
				ZZZSetPtr(TmpZCP);
				ZZZ.SetPrS(TmpPrS);
				return false;
			} else if (!ZZZ.IsNxSEQ(0))
				return true;
		}

		boolean res = true;

		// Otherwise it goes down and leftmost until an element end, so an element's extensions
		// follow it in order.
		do {
			CAP();
			if (!moveToDownSymbol()) {
				ZZZSetPtr(TmpZCP);
				ZZZ.SetPrS(TmpPrS);
				break;
			}
			moveToLeft();
		} while (ZZZ.IsNxSEQ(0));

		// A walk that ends where it started means there is no next element.
		if (TmpZCP == GetZCPtr())
			res = false;

		return res;
	}

	void moveToRight() throws ZZZException {

		if (GetZCPtr() == 0)
			return;

		while (moveToNextSymbol()) {
			CAP();
		}
	}

	long getZET(short ET) throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#16");
			return 0;
		}

		return ZZZ.GetET(ET);
	}

	void setZET(short ET, short newT) throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#17");
			return;
		}

		// The low 4 bits are cleared from both mask and value, so they are left out of any change.
		// Example: mask 0x4003 with value 0x4001 acts as 0x4000 with 0x4000.
		newT &= ~0xf;
		ET &= ~0xf;
		ZZZ.SetET(ET, newT);

	}

	long GetZSS(byte[] ZSS) throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#18");
			return 0;
		}

		long ShrtSL = ZZZ.GetEST();

		// Inline symbols only; EST 15 (a piece chain) returns 0 with ZSS zeroed after error #19,
		// and any other EST gives error #20.
		if (ShrtSL <= 14) {
			for (int i = 0; i < ShrtSL; i++) {
				ZSS[i] = ZZZ.GetDBt(i);
			}
		} else if (ShrtSL == 15) {
			ShrtSL = 0;
			for (int i = 0; i < 14; i++) {
				ZSS[i] = 0;
			}
			ZZZShowError("#19");
		} else {
			ZZZShowError("#20");
		}

		return ShrtSL;

	}

	long getZDPtr() throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#22");
			return 0;
		}

		if (ZZZ.GetEST() == 15)
			return ZZZ.GetDP();
		else {
			ZZZShowError("#23");
			return 0;
		}
	}

	long getZDLength() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#24");
			return 0;
		}

		if (ZZZ.GetEST() == 15)
			return ZZZ.GetDL();
		ZZZShowError("#25");
		return 0;
	}

	long getZZZPrevious() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#26");
			return 0;
		}

		return ZZZ.GetPr();
	}

	long getZZZNext() throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#27");
			return 0;
		}

		return ZZZ.GetNx();
	}

	long getZZZUp() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#28");
			return 0;
		}

		return ZZZ.GetUp();
	}

	long getZZZDown() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#29");
			return 0;
		}

		return ZZZ.GetDn();
	}

	long getZZZPreviousSet() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#30");
			return 0;
		}

		return ZZZ.GetPrS();
	}

	long getZZZNextSet() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#31");
			return 0;
		}

		return ZZZ.GetNxS();
	}

	void moveToBottomRight() throws ZZZException {

		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return;

		if (GetZCPtr() == 0)
			return;

		// Down, then rightmost, until no Dn: the last element below the current symbol.
		while (!ZZZ.IsDnEQ(0)) {
			CAP();
			ZCSetPtr(ZZZ.GetDn(), ZZZ.b, 66, 0, 66);
			moveToRight();
		}
	}

	public boolean moveToPreviousElement() throws ZZZException {
		return moveToPreviousElement(true);
	}

	public boolean moveToPreviousElement(boolean bErrCheck) throws ZZZException {
		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return false;

		if (GetZCPtr() == 0)
			return false;

		long TmpZCP = GetZCPtr();
		long TmpPrS = ZZZ.GetPrS();
		boolean res = true;

		// Steps to the previous sibling and then to the last element below it; with no previous
		// sibling it climbs Up, and it stops when the symbol reached ends an element, so a prefix
		// comes before its extensions.
		do {
			CAP();
			if (moveToPreviousSymbol()) {
				moveToBottomRight();
				// With bErrCheck, a bottom-right symbol that does not end an element is reported
				// as error #5.
				if (bErrCheck && ZZZ.IsNxSEQ(0)) {
					String szErr = "";
					szErr = String.format("#5 Ptr=%d", GetZCPtr());
					ZZZShowError(szErr);
					res = false;
					break;
				}
			} else {
				if (!moveToUpSymbol()) {
					ZZZSetPtr(TmpZCP);
					ZZZ.SetPrS(TmpPrS);
					res = false;
					break;
				}
			}
		} while (ZZZ.IsNxSEQ(0));

		return res;
	}

	void RemoveSymbol(ZLLE E, long[] FusionEP, long[] ARmvEP, long[] TmpZCP,
			long[] TmpUp, long[] TmpPr, long[] TmpNx, long[] TmpPrS)
			throws ZZZException {

		CAP();
		// Frees the symbol at the cursor and its piece chain and links its previous and next
		// siblings to each other; E is left holding the last sibling read.
		TmpZCP[0] = GetZCPtr();
		TmpUp[0] = ZZZ.GetUp();
		TmpPr[0] = ZZZ.GetPr();
		TmpNx[0] = ZZZ.GetNx();
		TmpPrS[0] = ZZZ.GetPrS();

		if (ZZZ.GetEST() == 15) {
			deleteLongDataChain(ZZZ.GetDP(), ZZZDefs.moveType.toNext);
		}

		deleteSymbol(TmpZCP[0], 14, ZZZ);

		if (TmpPr[0] != 0) {
			FusionEP[0] = TmpPr[0];
			ZCSetPtr(TmpPr[0], E.b, 66, 0, 66);
			E.SetNx(TmpNx[0]);
			ZCPutPtr(TmpPr[0], E.b, 0, 66, 0, 66, "2. removeElement");
		}

		if (TmpNx[0] != 0) {
			FusionEP[0] = TmpNx[0];
			ZCSetPtr(TmpNx[0], E.b, 66, 0, 66);
			E.SetPr(TmpPr[0]);
			ZCPutPtr(TmpNx[0], E.b, 0, 66, 0, 66, "3. removeElement");
		}

		// The parent's Dn is moved off the freed symbol, unless exactly one sibling is left and
		// the parent does not end an element; then parent and sibling are merged by fusionSymbols.
		if (TmpUp[0] != 0) {
			ZZZSetPtr(TmpUp[0]);

			if (((TmpPr[0] == 0) && (TmpNx[0] == 0)) || !E.IsPrEQ(0)
					|| !E.IsNxEQ(0) || !ZZZ.IsNxSEQ(0)) {
				if (TmpPr[0] != 0) {
					if (ZZZ.IsDnEQ(TmpZCP[0]))
						ZZZ.SetDn(TmpPr[0]);
				} else if (TmpNx[0] != 0) {
					if (ZZZ.IsDnEQ(TmpZCP[0]))
						ZZZ.SetDn(TmpNx[0]);
				} else {
					ZZZ.SetDn(0);
				}
				ZZZPutPtr(TmpUp[0]);
			} else {
				fusionSymbols(E, FusionEP[0]);
			}

		}

		// A symbol that had siblings, or was at the top, ends the upward removal: the cursor is
		// emptied so removeElement's loop stops.
		if ((TmpPr[0] != 0) || (TmpNx[0] != 0) || (TmpUp[0] == 0)) {
			ZZZ.ZLLEInit();
			SetZCPtr(0);
		}

		// If the owner's NxS named the freed symbol, it is pointed at the neighbour element, or
		// back at the owner itself when the set is now empty.
		if (TmpPrS[0] != 0) {
			long TmpEP = GetZCPtr();
			ZZZSetPtr(TmpPrS[0]);
			if (ZZZ.IsNxSEQ(TmpZCP[0])) {
				if (ARmvEP[0] == 0)
					ZZZ.SetNxS(TmpPrS[0]);
				else
					ZZZ.SetNxS(ARmvEP[0]);
				ZZZPutPtr(TmpPrS[0]);
			}
			ZZZSetPtr(TmpEP);
			ZZZ.SetPrS(TmpPrS[0]);
		}
	}

	public boolean removeElement() throws ZZZException {
		return removeElement(0);
	}

	public boolean removeElement(long Level) throws ZZZException {
		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return false;

		// Only an element end can be removed.
		if (ZZZ.IsNxSEQ(0))
			return false;

		long[] TmpZCP = new long[1];
		TmpZCP[0] = GetZCPtr();
		long TmpNxS = ZZZ.GetNxS();

		// Children are removed first, depth first, unless NxS is the element itself, which means
		// there is no subset.
		if (TmpNxS != TmpZCP[0]) {
			ZZZ.GetPrS();
			if (moveToSubSet()) {
				while (moveToFirstElement()) {
					CAP();
					removeElement(Level + 1);
				}
				moveToSuperSet();
			}
		}

		// An element that is a prefix of others keeps its symbols and only loses its end mark; a
		// lone child below it is merged into it.
		if (!ZZZ.IsDnEQ(0)) {
			ZZZ.SetNxS(0);

			ZLLE DnE = new ZLLE();
			ZCSetPtr(ZZZ.GetDn(), DnE.b, 66, 0, 66);

			if (DnE.IsPrEQ(0) && DnE.IsNxEQ(0)) {
				fusionSymbols(DnE, ZZZ.GetDn());
			} else {
				ZZZPutPtr(TmpZCP[0]);
				if (!moveToNextElement()) {
					ZZZShowError("#1 RE");
				}
			}
		} else {
			// A leaf element is removed symbol by symbol from its end upward, until a symbol that
			// has siblings, ends another element or is at the top.
			ZZZPutPtr(TmpZCP[0]);

			ZLLE E = new ZLLE();
			long[] TmpUp = new long[1];
			long[] TmpPr = new long[1];
			long[] TmpNx = new long[1];
			long[] TmpPrS = new long[1];
			TmpPrS[0] = 0;
			long[] FusionEP = new long[1];
			FusionEP[0] = 0;
			long[] ARmvEP = new long[1];
			ARmvEP[0] = 0;

			// The neighbour is found before anything is freed, since its pointer is where the
			// cursor ends up.
			if (moveToPreviousElement(false)) {
				ARmvEP[0] = GetZCPtr();
			} else {
				if (moveToNextElement()) {
					ARmvEP[0] = GetZCPtr();
				}
			}

			ZZZSetPtr(TmpZCP[0]);

			if (GetZCPtr() != 0) {
				RemoveSymbol(E, FusionEP, ARmvEP, TmpZCP, TmpUp, TmpPr, TmpNx,
						TmpPrS);
			}

			// Each call climbs one symbol; an emptied cursor or a symbol that ends an element
			// stops the loop.
			while (ZZZ.IsNxSEQ(0) && (GetZCPtr() != 0)) {
				RemoveSymbol(E, FusionEP, ARmvEP, TmpZCP, TmpUp, TmpPr, TmpNx,
						TmpPrS);
			}

			ZZZSetPtr(ARmvEP[0]);
			ZZZ.SetPrS(TmpPrS[0]);
		}

		return true;
	}

	byte readState() throws ZZZException {
		byte[] retState = new byte[1];
		// the state byte lives at a fixed offset in the file header
		GetIOProt().lseek(GetZFH(), 239, 0, "");
		// Byte 239 lies just below the first record, and it is read and written as stored, without
		// encoding.
		GetIOProt().read(GetZFH(), retState, 0, 1, "");
		return (retState[0]);
	}

	public boolean moveToElement(String sE) throws ZZZException {
		return moveToElement(sE.getBytes(), sE.getBytes().length);
	}

	public boolean moveToElement(byte[] E, int off, long L) throws ZZZException {
		byte[] E1 = new byte[(int) L];
		System.arraycopy(E, off, E1, 0, (int) L);
		return moveToElement(E1, L);
	}

	public boolean moveToElement(byte[] E, long L) throws ZZZException {
		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return false;

		if (GetZCPtr() == 0)
			return false;

		if (L == 0)
			return false;

		long[] i = new long[1];
		i[0] = 0;

		// Matches E symbol by symbol from the top of the current set without changing anything;
		// only a last symbol that ends an element counts, and on failure the cursor stays where
		// matching stopped.
		moveToTop();

		while (i[0] < L) {
			CAP();
			if (!searchSymbol(E, i, L, false))
				return false;

			if ((i[0] < (L - 1)) && !moveToDownSymbol()) {
				return false;
			}

			i[0]++;
		}

		if (ZZZ.IsNxSEQ(0))
			return false;

		return true;
	}

	void changeSuperSetPtr(long newSuperSetPtr) throws ZZZException {

		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return;

		// Works as a flood fill over Pr, Nx, Up and Dn: every symbol of the set gets the new PrS,
		// and a symbol that already holds it stops the walk there.
		if (ZZZ.GetPrS() == newSuperSetPtr)
			return;

		ZLLE E = new ZLLE();

		// The new PrS is set in the cursor and written through a copy, so later moves see it both
		// in memory and in the file.
		ZZZ.SetPrS(newSuperSetPtr);
		E.copyFrom(ZZZ);
		E.SetPrS(newSuperSetPtr);
		ZCPutPtr(GetZCPtr(), E.b, 0, 66, 0, 66, "38. changeSuperSetPtr");

		if (moveToPreviousSymbol())
			changeSuperSetPtr(newSuperSetPtr);

		if (moveToNextSymbol())
			changeSuperSetPtr(newSuperSetPtr);

		if (moveToUpSymbol())
			changeSuperSetPtr(newSuperSetPtr);

		if (moveToDownSymbol())
			changeSuperSetPtr(newSuperSetPtr);
	}

	boolean changeElement(String sE) throws ZZZException {
		return changeElement(sE.getBytes(), sE.getBytes().length);
	}



	boolean changeElement(byte[] E, int off, long L) throws ZZZException
	{
		byte[]E1=new byte[(int)L];
		System.arraycopy(E, off, E1, 0, (int)L);
		return changeElement(E1,L);
		}
	
	/**
	 *  Промени данна на елемента
	 * @param	E указател до буфер за данна
	 * @param	L дължина на данна
	 * 
	 * При грешка връща false
	 * При невъзможност връща false  
	 */
	boolean changeElement(byte []E, long L) throws ZZZException
	{
		 if(ZZZ.GetET((short)-32768)==-32768)return false;
		 if(null==E||0==L)return false;
	  // When the element is the start of its sequence, or the sequence link is empty, no neighbour
	  // points at it and a plain remove and add is enough, unless another element holds the data.
	  if(ZZZ.IsNxSEQ(0L)||ZZZ.IsNxSEQ(GetZCPtr()))
	  { 
		  long l=GetZCPtr();
		  // New data that already exists in the set makes the change fail, with the cursor put
		  // back.
		  if(moveToElement(E, L))
		  {
		   ZZZSetPtr(l);
		   return false;
		  }
		  ZZZSetPtr(l);
		  removeElement();
		  return addElement(E, L, (short)0);
		}else
		{
		 	long l=GetZCPtr();
		 	long nxs=ZZZ.GetNxS();
			if(moveToElement(E, L))
			{// вече има елемент с такава данна
			 ZZZSetPtr(l);
			 return false;
			}
			
			ZZZSetPtr(l);
			// Setting NxS to the element itself hides its subset, so removeElement keeps the
			// children; after the add the saved subset pointer is put back and, when the end
			// record changed, every child's PrS is pointed at the new one.
			ZZZ.SetNxS(l);
			removeElement();
			addElement(E, L,(short)0);
			if(nxs!=0L&&nxs!=l)
			{
				ZZZ.SetNxS(nxs);
				ZZZPutPtr(GetZCPtr());
				if(l!=GetZCPtr())
				{
					l=GetZCPtr();
					ZZZSetPtr(nxs);
					changeSuperSetPtr(l);
					ZZZSetPtr(l);
				} 
				}    	
		}    	
	  return true;
	}
	
	/**
	 *  Определя дали файлът е ZZZ файл
	 * @return	false - при невъзможност или грешка
	 */
	boolean isZZZFile()throws ZZZException
	{
	  boolean retValue = true;		
	  // The base set starts at record 240.
	  SetZCPtr(240L);
	  ZCSetPtr(GetZCPtr(), ZZZ.b, 66L, 0L, 66L);
	  			
	  if(!moveToFirstElement()) 
	    retValue = false;
	       	      	
	  // addElement finds the MsgDSQP element, or adds it when missing.
	  if (!addElement(ZZZDefs.MsgDSQP, ZZZDefs.MsgDSQP.length, (short)16))
	    retValue = false;
	           			   
	  if (!moveToSubSet())
	    retValue = false;
	          			  
	  long L=8,ZZZDSQP = 0L;
	  byte []data=ZMem._LongToByteArray(ZZZDSQP);      	
	  // Reads the stored 8-byte free-list head.
	  getElement(data,L);      	  	    	  
	  ZZZDSQP=ZMem._ByteArrayToLong(data, 0);
	  SetZDSQP(ZZZDSQP);      	   	
	  			
	  // A writable store replaces the stored head with 0 while it is open; ZZZClose writes the
	  // real value back.
	  if(!IsItReadOnly())
	  {
	  	removeElement();
	  	addElement(ZMem._LongToByteArray(0L), L, (short)48);
	  }            	  
	      	  
	  // A nonzero state byte means a close did not finish writing the head, so the free list is
	  // dropped and its blocks stay unused.
	  if(readState() != 0) 
	    SetZDSQP(ZZZDSQP = 0L);
	     				
	  if (!moveToSuperSet())
	    retValue = false;
	     				
	  // mainSetPtr is the end record of the MsgZZZ element, and the cursor ends in its subset.
	  if (moveToElement(ZZZDefs.MsgZZZ, ZZZDefs.MsgZZZ.length))
	    mainSetPtr = GetZCPtr();
	  else
	    retValue = false;
	     	  
	  if(!moveToSubSet()) 
	  	retValue = false;

	   return retValue;
	 	 
	}
	
	void writeState(byte State)throws ZZZException 
	{ 
	   	byte []setState=new byte[1];
	   	setState[0]=State;      	
	    // Written as it is, without encoding, at byte 239.
	    GetIOProt().lseek(GetZFH(), 239L, 0,"");		    	
	 	GetIOProt().write(GetZFH(), setState,0,1, "8.");
	}     
	 
	 boolean ZZZFileInit() throws ZZZException
	 {
		boolean bRet = true;
		  long L = 0;
		  L = ZZZDefs.MsgDSQP.length;
		      	 
		  // Builds a new store: MsgDSQP (type 16) holding an 8-byte zero free-list head (type 48),
		  // with the state byte set around that write, then MsgZZZ, whose pointer becomes
		  // mainSetPtr and whose subset the cursor enters.
		  if (!addElement(ZZZDefs.MsgDSQP, L, (short)16))
		    bRet = false;
		  			  
		  long NxP = ZZZ.GetNx();
		  if (!moveToSubSet())
		    bRet = false;
		  
		  writeState((byte)1);
		  
		  removeElement();
		  
		  long ZZZDSQP = 0L;
		  if(!addElement(ZMem._LongToByteArray(ZZZDSQP), 8L, (short)48))
			  bRet = false;
		  
		  SetZDSQP(ZZZDSQP);
		  			  
		  writeState((byte)0); 
			  
		  NxP = ZZZ.GetNx();
		  if (!moveToSuperSet())
		    bRet = false;
		  
		  NxP = ZZZ.GetNx();
		  L = ZZZDefs.MsgZZZ.length;
		  if (addElement(ZZZDefs.MsgZZZ, L, (short)16))
		    mainSetPtr = GetZCPtr();
		  else
		    bRet = false;
		 			  
		  if (!moveToSubSet())
		    bRet = false;
		  
		  return bRet;
	}
	 
	 /**
	  *  Връща нивото на текущия елемент
	  * @return	число - ниво на елемента. При невъзможност връща нула
	  */
	 long GetElementLevel()throws ZZZException 
	 {	    
		long Result = 0;
	    ZZZSTATE zs = new ZZZSTATE(); 
	    GetZZZState(zs);
	    // Counts moveToSuperSet steps until there is no PrS; 0 for the base set.
	    while (ZZZ.GetPrS() != 0L )
	    {
	      moveToSuperSet();
	      Result++; 
	    }
	    RestoreZZZState(zs);
	    return Result;
	 }

	 /**
	  *  Определя дали елемента има наследници
	  * @return	false - при невъзможност или грешка
	  */
	 boolean HasChildren()throws ZZZException 
	 {		    
	 	boolean bResult = false;
	    ZZZSTATE zs = new ZZZSTATE(); 
	    GetZZZState(zs);
	    if (moveToSubSet()) 
	    {
	      if (moveToFirstElement())
	          bResult = true;
	    }
	    RestoreZZZState(zs);         
	    return bResult;
	 }
	 
	 
	/**
	 * Дали наследниците на текущия елемент се показват
	 * @return true - ако флагът за показване на наследниците е вдигнат
	 */
	boolean GetShowChildrens(){
	    // Flag 0x4000 (showChildrens).
	    return ZZZ.GetET((short)16384)==16384;
	 }	

	
	/**
	 *  Задава флага за показване на наследниците
	 * @param	bShowChildrens да/не да покаже в списъка наследниците
	 * @return предишната стойност на флага
	 */
	boolean SetShowChildrens(boolean bShowChildrens)throws ZZZException 
	{	    
	    boolean bResult = GetShowChildrens();
	    if (bShowChildrens) 
	    	ZZZ.SetET((short)16384, (short)16384);
	    else 
	    	ZZZ.SetET((short)16384, (short)0);
	    // The changed flag is written to the file at once.
	    ZCPutPtr(GetZCPtr(), ZZZ.b, 0, 66L, 0L, 66L,"12.1. ZZZPutPtr");
	    return bResult;
	}
	 
	
	boolean NotAlone()throws ZZZException 
	{		    
	  boolean bResult = false;
      ZZZSTATE zs = new ZZZSTATE();
      GetZZZState(zs);

      if (moveToNextElement() || moveToPreviousElement()) 
          bResult = true;
	     	     
	  RestoreZZZState(zs);
	  return bResult;
	}

	boolean IsFirst()throws ZZZException 
	{		    
	  boolean bResult = false;
	  ZZZSTATE zs = new ZZZSTATE();
	  GetZZZState(zs);

	  if (!moveToPreviousElement()) 
	    bResult = true;
	     	     
	  RestoreZZZState(zs);
	  return bResult;
	}

	boolean IsLast()throws ZZZException 
	{		    
	  boolean bResult = false;
	  ZZZSTATE zs = new ZZZSTATE();
      GetZZZState(zs);

      if (!moveToNextElement()) 
          bResult = true;
	     	     
	  RestoreZZZState(zs);
	  return bResult;
	}

	boolean GetPathToFirstVisible(byte[][] Path)throws ZZZException 
	{	    
	    boolean bResult = false;
	      // Path[0] is filled with the stored path.
	      ZDividerPathToPath("ZZZ\\изчертаване\\първи\\път\\".getBytes(), "\\".getBytes(), Path);
	      
	      // The element at that fixed path holds another path, which replaces Path[0] with one
	      // extra byte.
	      if (ZMoveToElementByPath(Path[0], Path[0].length)) 
	      {
	        long Len = getZZZElementLength();
	        Path[0] = ZMem.zrealloc(Path[0],(int)Len + 1);
	        getElement(Path[0], Len);
	        bResult = true;
	      }
	 	return bResult;
	}

	boolean GetPathToLastVisible(byte[][] Path)throws ZZZException 
	{	    
	    boolean bResult = false;
	    ZDividerPathToPath("\\изчертаване\\последен\\път\\".getBytes(),"\\".getBytes(), Path);
	      
	      // Same as GetPathToFirstVisible, but the path starts with a divider, so its first record
	      // is zero-length and the walk starts in the base element's subset; no extra byte is
	      // added.
	      if (ZMoveToElementByPath(Path[0], Path[0].length)) 
	      {
	        long Len = getZZZElementLength();
	        Path[0] = ZMem.zrealloc(Path[0],(int)Len);
	        getElement(Path[0], Len);
	        bResult = true;
	      }
	  return bResult;
	 }

	 /**
	  *  Рекурсивно копира наследниците на PathToSrc под PathToDest
	  * @param	PathToDest пълния път на новия елемент
	  * @param	PathToSrc пълния път на копирания елемент
	  * @return false - при невъзможност или грешка
	  */
	 boolean CopyElementRecursion(byte[] PathToDest, byte[] PathToSrc) throws ZZZException 
	 {		
		boolean bResult = false;
		byte[] Dest = null, Src = null, DestE = null;
		byte[][] DivDest = new byte[1][], DivSrc = new byte[1][];
		byte[] sSource = null;
	    // Copies each child of the source under the destination, then recurses with the new
	    // child's path; paths are rebuilt with ZMakePathToElement after each add, since adds can
	    // move records.
	    if (ZMoveToElementByPath(PathToDest, ZMem.zmsize(PathToDest))) 
	    {
	      ZPathToDividerPath(DivDest,"\\".getBytes(), PathToDest);	        	
	      moveToSubSet();
	      Dest = ZMakePathToElement(true);
	      ZPathToDividerPath(DivDest,"\\".getBytes(), Dest);

	      if (ZMoveToElementByPath(PathToSrc, ZMem.zmsize(PathToSrc))) 
	      {
	        ZPathToDividerPath(DivSrc,"\\".getBytes(), PathToSrc);

	        bResult = true;
	        moveToSubSet();
	        if (moveToFirstElement()) 
	        {
	          do 
	          {
	            Src = ZMakePathToElement(true);
	            ZPathToDividerPath(DivSrc,"\\".getBytes(), Src);
	            long zptLen=getZZZElementLength();
	            short zetType=ZZZ.GetET((short)-16);
	            sSource = ZMem.zmalloc((int)zptLen);
	            zptLen=getElement(sSource,zptLen);
	            ZMoveToElementByPath(Dest, ZMem.zmsize(Dest));
	            addElement(sSource,zptLen,zetType);
	            ZMem.zfree(sSource);
	            DestE = ZMakePathToElement(true);
	            ZPathToDividerPath(DivDest,"\\".getBytes(), DestE);

	            CopyElementRecursion(DestE, Src);	              
	            // Returns to the source child by path, so that moveToNextElement continues in the
	            // source set.
	            ZMoveToElementByPath(Src, ZMem.zmsize(Src));
	          } while (moveToNextElement());
	        }
	      }
	    }
	    ZMem.zfree(Dest);
	    ZMem.zfree(Src);
	    ZMem.zfree(DestE);
	    ZMem.zfree(DivDest[0]);
	    ZMem.zfree(DivSrc[0]);
	     
	    return bResult;
	}

	/**
	 *  Прави копие на елемента
	 * @param	PathToDest пълния път на новия елемент
	 * @param	PathToSrc пълния път на копирания елемент
	 * @return false - при невъзможност или грешка
	 */
	 boolean CopyElement(byte[] PathToDest, byte[] PathToSrc)throws ZZZException 
	 {
	    boolean bResult = false;
	    if(isOpened&&ZMoveToElementByPath(PathToSrc,ZMem.zmsize(PathToSrc)))
	    {
	    	byte[] Src=null;
		    long Len=getZZZElementLength();
		    short Type=ZZZ.GetET((short)-16);
		    Src=ZMem.zmalloc((int)Len);
		    Len=getElement(Src,Len);
		    // The source's data and type are added under the destination, and the recursion then
		    // copies its subtree.
		    if(ZMoveToElementByPath(PathToDest,ZMem.zmsize(PathToDest)))
		    {
		    	moveToSubSet();
		    	addElement(Src,Len,Type);
		    	
		    	byte[] Dest = null;
			    Dest = ZMakePathToElement(true);
			    bResult = CopyElementRecursion(Dest,PathToSrc);
			    ZMem.zfree(Dest);
			    Dest=null;
		    }
		    ZMem.zfree(Src);
		    Src=null;
	    }
	     
	    return bResult;
	  }

	 /**
	  *  Премества елемента
	  * @param	PathToDest пълния път на новия елемент
	  * @param	PathToSrc пълния път на местения елемент
	  * @return false - при невъзможност или грешка
	  */
	 boolean MoveElement(byte[] PathToDest, byte[] PathToSrc)
	 			throws ZZZException
	 {
	    boolean bResult = false;
	    byte[]	E=null;
	    long len;
	   
	    if(ZMoveToElementByPath(PathToSrc,ZMem.zmsize(PathToSrc)))
	    {
	    	len=getZZZElementLength();
	    	short zetType=ZZZ.GetET((short)-16);
	    	long ESrcPtr=GetZCPtr();
	    	E=ZMem.zmalloc((int)len);
	    	len=getElement(E,len);
	    	if(len>0&&ZMoveToElementByPath(PathToDest,ZMem.zmsize(PathToDest)))
	    	{
	    		moveToSubSet();
	    		// An equal element already under the destination is removed first, unless it is
	    		// the source itself, which gives false.
	    		if (moveToElement(E, len)) 
	            {
	    			if(ESrcPtr==GetZCPtr())
	    			{
	    				ZMem.zfree(E);
	    				return bResult;
	    			}
	              	removeElement();
	            }
	    		
	    		// Both paths are walked again because the removal may have changed records.
	    		if(ZMoveToElementByPath(PathToSrc, ZMem.zmsize(PathToSrc))
	    				&&ZMoveToElementByPath(PathToDest, ZMem.zmsize(PathToDest)))
	    		{
	    			moveToSubSet();
	    			addElement(E, len,zetType);
	    			long EDestPtr=GetZCPtr();
	    			
	    			ZMoveToElementByPath(PathToSrc, ZMem.zmsize(PathToSrc));
	    			// The source's children are moved, not copied: their PrS is pointed at the new
	    			// element and its NxS at their first record.
	    			if(moveToSubSet()&&moveToFirstElement())
	    			{
	    				long FirstSubEPtr=GetZCPtr();
	    				changeSuperSetPtr(EDestPtr);
	    				if(ZMoveToElementByPath(PathToDest, ZMem.zmsize(PathToDest)))
	    				{
	    					moveToSubSet();
	    					moveToElement(E, len);
	    					ZZZ.SetNxS(FirstSubEPtr);
	    					ZCPutPtr(EDestPtr, ZZZ.b, 0, 66L, 0L, 66L,"12.2. ZZZPutPtr");
	    				}
	    			}
	    			
	    			ZMoveToElementByPath(PathToSrc, ZMem.zmsize(PathToSrc)); 
	    			// Cuts the source off from its children by making it point to itself before
	    			// removing it.
	    			ZZZ.SetNxS(ESrcPtr);
	    			ZCPutPtr(ESrcPtr, ZZZ.b, 0, 66L, 0L, 66L,"12.3. ZZZPutPtr");
	    			removeElement();
	    			bResult = true;
	    		}
	    	}	    	
	    }
	    	    	    
	    ZMem.zfree(E);
	    return bResult;
	 }

	 /**
	  * Премества се към предишния видим елемент. Ако предишният елемент
	  * показва наследниците си, слиза до последния му видим наследник;
	  * ако няма предишен елемент, се премества към елемента-суперсет.
	  * @return указателя към новия текущ елемент. 
	  * При невъзможност връща нула
	  */
	 long MoveToPreviousVisibleElement() throws ZZZException
	 {		
	    long Result = 0L;
	    if (moveToPreviousElement()) 
	    {
	    	while(GetShowChildrens())
	    	{
	    		moveToSubSet();
	    		if(!moveToLastElement())
	    		{
	    			moveToSuperSet();
	    			break;
	    		}	    			
	    	}
	      Result = GetZCPtr();
	    } else if (ZZZ.GetPrS() != 0L)
	    {
           moveToSuperSet();    
	       Result = GetZCPtr();
	    }
	    return Result;
	 }

	 /**
	  * Премества се към следващия видим елемент.
	  * @return указателя към новия текущ елемент. 
	  * При невъзможност връща нула и запазва текущата позиция
	  */
	 long MoveToNextVisibleElement() throws ZZZException 
	 {		
	    long Result = 0L;
	    // When children are not shown, moves to the next element, climbing to owning sets when a
	    // set ends; past the end of the base set the cursor goes back and 0 is returned.
	    if(!GetShowChildrens())
	    {	
	    	ZZZSTATE zs = new ZZZSTATE();
	    	GetZZZState(zs);
	    	boolean bMoveToNext=true;
	    	while(!moveToNextElement())
	    	{
	    		if(ZZZ.GetPrS() == 0L)
	    		{
	    			bMoveToNext=false;
	    			break;
	    		}
	    		moveToSuperSet();
	    	}
	    	
	    	if(bMoveToNext)
	    	{
	    		Result = GetZCPtr(); 	    		
	    	}else
	    	{
	    		RestoreZZZState(zs);

	    	} 
	      	return Result;
	    }else
	    {
	    	// With shown children the first child is next; an empty subset returns 0 with the
	    	// cursor back on the element.
	    	moveToSubSet();
	    	if(moveToFirstElement())
	    		Result = GetZCPtr();
	    	else
	    		moveToSuperSet();
	    }	    
	     
	    return Result;
	 }
	 
	 boolean IsPathsEQ(byte[] p1, byte[] p2)
	 {
		 boolean bResult = false;
		    // Equal allocated sizes and equal bytes.
		    int L = ZMem.zmsize(p1); 
		    if(L == ZMem.zmsize(p2)) 
		    {
		      bResult = ZMem.memcmp(p1, p2, L) == 0 ? true : false;
		    }
       return bResult;
	}

	 
	 
}//class ZC66 extends ZCTrace
