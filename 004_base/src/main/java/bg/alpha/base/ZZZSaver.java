/*
 * Records a cursor position of a ZC66 in a "Savers" area under the main set of the same structure,
 * and later brings the cursor back to it. save picks a state from the cursor: Element when its
 * pointer is non-zero, otherwise SuperSet or SubSet after a trial move. It then stores the pointer
 * under SaverPtr / Pointers / "<pointer>S<state ordinal>" through addToSaversSet, and restorePoint
 * undoes the trial move. restore finds that entry again, follows a stored Path if there is one,
 * and repositions the cursor through restorePoint. removePoint and empty lower or erase the entry,
 * and a static pool holds numbered savers that can be deleted by number or by pointer.
 */
package bg.alpha.base;

import java.awt.Toolkit;
import java.io.UnsupportedEncodingException;

// ;=====================  ZZZ ОБЪЕКТ  ================================
// ;  Сохранение курсора и его восстановление. Если состояние Empty, то состояние
// класса считается пустым
public class ZZZSaver extends ZZZObject {

  String ZZZSaverClassName = "ZZZSaver";

  /**
   * Values for removePoint's iMode: ciNormal counts the stored Count down, while
   * ciBeforeRemovePointedElement erases the entry at once and records the path of the pointed
   * element.
   */
  public static final int ciNormal = 0;
  public static final int ciBeforeRemovePointedElement = 1;
  /**
   * Pointer the cursor had when saved; addToSaversSet and removePoint only act on it when it is
   * 240 plus a multiple of 66, the same 66 that removePoint uses as the record length.
   */
  protected long CursorPtr;
  protected ZC66 Cursor;
  /**
   * Empty means nothing is recorded; the ordinal is part of the stored key, so State must be the
   * same at restore as at save or the entry is not found.
   */
  protected ZZZSaverStateType State;
  /**
   * Binary path: records of element bytes and an 8-byte length, passed through ZMem.zmemrep; it is
   * built by MakePathToElement, or taken from ZMakePathToElement or from a stored Path value in
   * restore.
   */
  protected byte[/*ZLongintTypeDefine*/] PathToElement; //fptr

  private void ZZZSaverInit() {
    this.SetClassName(ZZZSaverClassName);
    PathToElement = null;
  }

  // Constructor of class
  public ZZZSaver() {
    State = ZZZSaverStateType.Empty;
    ZZZSaverInit();
  }

  @Override
  protected void finalize() throws Throwable {

    try {
      empty(Cursor);
      if (PathToElement != null) {
        PathToElement = null;
      }
    } finally {
      super.finalize();
    }
  }

  /**
   * Walks from the element at pointPtr up through its super sets, gathering each element's bytes
   * followed by its 8-byte length into PathToElement, then stores that path under the point's
   * entry in Savers. With bSavePos the file position, the cursor pointer and the previous/next set
   * pointers are put back afterwards. Returns whether a path was built.
   */
  boolean MakePathToElement(ZC66 ZCursor, long pointPtr, boolean bSavePos) throws ZZZException {
    boolean bResult = false;
    long fptTemp = 0;
    long tempZCPtr = 0;
    long tempZZZPreviousSetPtr = 0;
    long tempZZZNextSetPtr = 0;

    if (bSavePos) {
      // store Cursor position
      fptTemp = ZCursor.GetIOProt().tell(ZCursor.GetZFH(), "");
      tempZCPtr = ZCursor.GetZCPtr();
      tempZZZPreviousSetPtr = ZCursor.ZZZ.GetPrS();
      tempZZZNextSetPtr = ZCursor.ZZZ.GetNxS();
    }
    ZCursor.ZZZSetPtr(pointPtr);
    if (this.PathToElement != null) {
      ZMem.zfree(this.PathToElement);
      this.PathToElement = null;
    }

    long PEPos = 0;
    long PELen = ZCursor.getZZZElementLength();
    do {
      // Grows the buffer by the element length plus 8 for the length that follows it; e.g. at
      // PEPos 20 with a 5-byte element it becomes 33 bytes.
      PathToElement = ZMem.zrealloc(PathToElement, (int) (PEPos + 8L + PELen));
      PELen = ZCursor.getElement(this.PathToElement, (int) PEPos, PELen);
      ZMem.zmemrep(this.PathToElement, (int) PEPos, (int) PELen);
      PEPos = PEPos + PELen;
      byte[] data = ZMem._LongToByteArray(PELen);
      System.arraycopy(data, 0, this.PathToElement, (int) PEPos, data.length);
      ZMem.zmemrep(this.PathToElement, (int) PEPos, 8);
      PEPos = PEPos + 8L;
      // Climbs only while the cursor pointer is above 240; a pointer of 240 or less, a failed move
      // up or a zero element length ends the walk.
      if ((ZCursor.GetZCPtr() > 240L)) {
        if (ZCursor.moveToSuperSet()) {
          PELen = ZCursor.getZZZElementLength();
        } else {
          PELen = 0;
        }
      } else {
        PELen = 0;
      }
    } while (PELen > 0);
    ZMem.zmemrep(this.PathToElement, 0, (int) PEPos);

    // Save in Saver: Savers / Pointers / "<pointPtr>S<state>" / Path
    if (moveToPointPtr(ZCursor, pointPtr, true)) {
      if (ZCursor.moveToSubSet()) {
        // SET PATH
        if (ZCursor.moveToElement(ZZZDefs.sPath, ZZZDefs.sPath.length)) {
          ZCursor.removeElement();
        }
        if (ZCursor.addElement(ZZZDefs.sPath, ZZZDefs.sPath.length, (short) 0)) {
          if (ZCursor.moveToSubSet()) {
            ZCursor.addElement(this.PathToElement, ZMem.zmsize(this.PathToElement), (short) 0);
            ZCursor.moveToSuperSet();
          }
        }
        // \\ SET PATH
        ZCursor.moveToSuperSet();
      }
    }

    bResult = (this.PathToElement != null);

    // Puts back what was saved at the start; the saved pointer is applied to the cursor both by
    // SetZCPtr and by ZZZSetPtr.
    if (bSavePos) {
      // load Cursor position
      ZCursor.SetZCPtr(tempZCPtr);
      ZCursor.ZZZSetPtr(tempZCPtr);
      ZCursor.ZZZ.SetPrS(tempZZZPreviousSetPtr);
      ZCursor.ZZZ.SetNxS(tempZZZNextSetPtr);
      ZCursor.GetIOProt().lseek(ZCursor.GetZFH(), fptTemp, 0, "");
    }

    return bResult;
  }

  /**
   * Positions ZCursor on the "<pointPtr>S<state ordinal>" entry under SaverPtr / Pointers,
   * starting from the main set. With bAdd each level is added where missing, and only the
   * moveToSubSet steps are checked; without it the first missing level returns false. The result
   * is that of the last step.
   */
  boolean moveToPointPtr(ZC66 ZCursor, long pointPtr, boolean bAdd) throws ZZZException {
    boolean bResult = false;
    // SET Savers
    ZCursor.ZZZSetPtr(ZCursor.getZZZMainSetPtr());

    if (bAdd) {
      ZCursor.addElement(ZZZDefs.SaverPtr, ZZZDefs.SaverPtr.length, (short) 0);
    } else if (!ZCursor.moveToElement(ZZZDefs.SaverPtr, ZZZDefs.SaverPtr.length)) {
      return bResult;
    }

    if (!ZCursor.moveToSubSet()) {
      return bResult;
    }

    if (bAdd) {
      ZCursor.addElement(ZZZDefs.Pointers, ZZZDefs.Pointers.length, (short) 0);
    } else if (!ZCursor.moveToElement(ZZZDefs.Pointers, ZZZDefs.Pointers.length)) {
      return bResult;
    }

    if (!ZCursor.moveToSubSet()) {
      return bResult;
    }

    String szPointPtr = "";
    // E.g. pointPtr 306 with State Element gives the key "306S1", encoded as windows-1251 bytes
    // like the other keys here.
    szPointPtr = String.format("%dS%d", pointPtr, this.State.ordinal());
    try {
      if (bAdd) {
        bResult = ZCursor.addElement(szPointPtr.getBytes("windows-1251"), szPointPtr.getBytes("windows-1251").length, (short) 0);
      } else {
        bResult = ZCursor.moveToElement(szPointPtr.getBytes("windows-1251"), szPointPtr.getBytes("windows-1251").length, 0L);
      }
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
    }

    return bResult;
  }

  String szNameTemplate = "F=%s, L=%d";
  String szCommentBuffer = "";


  /**
   * Formats with no locale and keeps the text in szCommentBuffer as well as returning it.
   */
  String MakeName(String szTemplate, Object... args) {
    szCommentBuffer = String.format(null, szTemplate, args);
    return szCommentBuffer;
  }

  /**
   * Adds or finds the entry Savers / Label / "<CursorPtr>S<state>" and, below it, the State value
   * with its Name, Count and Path children. Returns false for a misaligned pointer; otherwise
   * returns true only when the Count child could be added.
   */
  boolean addToSaversSet(byte[/*ZLongintTypeDefine*/] Label, long CursorPtr, byte[/*ZLongintTypeDefine*/] Value) throws ZZZException
  {
    boolean bResult = false;
    // Only pointers of 240 plus a multiple of 66 are stored: 306 passes, while 300 leaves 60 and
    // is refused.
    if ((CursorPtr - 240L) % 66L != 0) {
      return bResult;
    }
    // SET Savers
    this.Cursor.ZZZSetPtr(this.Cursor.getZZZMainSetPtr());
    this.Cursor.addElement(ZZZDefs.SaverPtr, ZZZDefs.SaverPtr.length, (short) 0);
    this.Cursor.moveToSubSet();

    // SET Label
    // SET-ET 00 00; не включает, а добавляет, если такого нет
    // SET-ET 00 00; делаем, чтобы дальше работало добавление в сеть, а не команда на перемещение
    this.Cursor.addElement(Label, Label.length, (short) 0);
    this.Cursor.moveToSubSet();
    // AddElement NUMBER"PointPtr" (State), не SET-ET
    String szCursorPtr = "";
    szCursorPtr = String.format("%dS%d", CursorPtr, this.State.ordinal());

    try {
      // The key is added with flag 8192, unlike the other elements here, which use 0; each
      // following step runs only if the one before succeeded.
      if (this.Cursor.addElement(szCursorPtr.getBytes("windows-1251"), szCursorPtr.getBytes("windows-1251").length, (short) 8192)
          && this.Cursor.moveToSubSet()
          && this.Cursor.addElement(ZZZDefs.sState, ZZZDefs.sState.length, (short) 0)
          && this.Cursor.moveToSubSet()) {

        String szState = "";
        szState = String.format("%d", this.State.ordinal());
        // The current state ordinal replaces an equal value already there, and the Name, Count and
        // Path children are kept under it.
        if (this.Cursor.moveToElement(szState.getBytes("windows-1251"), szState.getBytes("windows-1251").length)) {
          this.Cursor.removeElement();
        }
        this.Cursor.addElement(szState.getBytes("windows-1251"), szState.getBytes("windows-1251").length, (short) 0);

        if (this.Cursor.moveToSubSet()) {
          // AddElement(Value) if value
          if (Value != null) {
            if (this.Cursor.addElement(ZZZDefs.sName, ZZZDefs.sName.length, (short) 0) && this.Cursor.moveToSubSet()) {
              this.Cursor.addElement(Value, Value.length, (short) 0);
              this.Cursor.moveToSuperSet();
            }
          }

          // AddElement(U"Count") and increment its counter
          if (this.Cursor.addElement(ZZZDefs.sCount, ZZZDefs.sCount.length, (short) 0)) {
            if (this.Cursor.moveToSubSet()) {
              long fptCount = 0;
              byte[/*ZLongintTypeDefine*/] szCountV;
              long l;
              szCountV = new byte[20];
              l = 20;
              l = this.Cursor.getElement(szCountV, l);
              szCountV[(int) l] = 0;
              fptCount = Long.parseLong(new String(szCountV, 0, (int) l));
              fptCount++;
              String sCountV = Long.toString(fptCount);
              szCountV = sCountV.getBytes();
              this.Cursor.removeElement();
              this.Cursor.addElement(szCountV, szCountV.length, (short) 0);
              this.Cursor.moveToSuperSet();
            }

            bResult = true;
          }

          // Path
          // Path border is like Saver border
          this.PathToElement = this.Cursor.ZMakePathToElement(true);
          if (this.PathToElement == null) {
            if (this.Cursor.moveToElement(ZZZDefs.sPath, ZZZDefs.sPath.length)) {
              this.Cursor.removeElement();
            }
          } else if (this.Cursor.addElement(ZZZDefs.sPath, ZZZDefs.sPath.length, (short) 0) && this.Cursor.moveToSubSet()) {
            while (this.Cursor.moveToFirstElement()) {
              this.Cursor.removeElement();
            }
            this.Cursor.addElement(this.PathToElement, ZMem.zmsize(this.PathToElement), (short) 0);
            this.Cursor.moveToSuperSet();
          }

          this.Cursor.moveToSuperSet();
        }
        this.Cursor.moveToSuperSet();
      }
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
    }
    return bResult;
  } // AddToSaversSet

  /**
   * Records ZC's current place: an earlier point of this saver is removed first, the state is
   * chosen, the element is marked and entered in the Savers set, and restorePoint then puts ZC
   * back. Returns false when the state ends Empty or the GetET check fails.
   */
  boolean save(ZC66 ZC, byte[/*ZLongintTypeDefine*/] Name/*ZStringTypeDefine*/) throws ZZZException {
    if (State != ZZZSaverStateType.Empty) {
      removePoint(CursorPtr, ZC, true, 0);
    }
    // A zero pointer means no element is current: a successful move up gives SuperSet, otherwise a
    // successful move down gives SubSet, and if both fail the saver stays Empty.
    if (ZC.GetZCPtr() == 0) {
      if (ZC.moveToSuperSet()) {
        State = ZZZSaverStateType.SuperSet;
      } else if (ZC.moveToSubSet()) {
        State = ZZZSaverStateType.SubSet;
      } else {
        State = ZZZSaverStateType.Empty;
      }
    } else {
      State = ZZZSaverStateType.Element;
    }

    if (State != ZZZSaverStateType.Empty) {
      CursorPtr = ZC.GetZCPtr();
      this.Cursor = ZC;
      // The 4096 mark set here is the one removePoint clears with SetET(4096, 0) on the record at
      // the same pointer.
      ZC.setZET((short) 4096, (short) 4096);
      // When GetET reports the bits of -32768 set, save returns false without storing the point,
      // with State, CursorPtr and Cursor already assigned.
      if (ZC.ZZZ.GetET((short) -32768) == -32768) {
        return false;
      }
      ZC.ZZZPutPtr(this.CursorPtr);
      // Reverses the trial move made while choosing the state, which returns ZC to where the
      // caller had it before the point is stored.
      switch (this.State) {
        case SuperSet:
          ZC.moveToSubSet();
          break;
        case SubSet:
          ZC.moveToSuperSet();
          break;
        default:
          break;
      }
      // A misaligned pointer only beeps here; addToSaversSet then refuses it.
      if ((((CursorPtr) - 240L) % 66L) != 0) {
        Toolkit.getDefaultToolkit().beep();
      }
      addToSaversSet(ZZZDefs.Pointers, CursorPtr, Name);
      if (!restorePoint(ZC)) {
        State = ZZZSaverStateType.Empty;
      }
    }

    return State != ZZZSaverStateType.Empty;
  }

  /**
   * Finds this saver's entry by CursorPtr and State, follows its Path child with
   * ZMoveToElementByPath when there is one, then sets the cursor through restorePoint. Savers and
   * Pointers are added if absent, and a missing entry makes the saver Empty.
   */
  boolean restore(ZC66 ZC, byte[/*ZLongintTypeDefine*/] Name/*ZStringTypeDefine*/) throws ZZZException {
    if (State == ZZZSaverStateType.Empty) {
      return false;
    }
    // SET Savers
    ZC.ZZZSetPtr(ZC.getZZZMainSetPtr());

    // SET Savers
    ZC.addElement(ZZZDefs.SaverPtr, ZZZDefs.SaverPtr.length, (short) 0);
    ZC.moveToSubSet();

    // SET Pointers
    ZC.addElement(ZZZDefs.Pointers, ZZZDefs.Pointers.length, (short) 0);
    ZC.moveToSubSet();

    String szCursorPtr = "";
    szCursorPtr = String.format("%dS%d", CursorPtr, this.State.ordinal());
    try {
      if (ZC.moveToElement(szCursorPtr.getBytes("windows-1251"), szCursorPtr.getBytes("windows-1251").length)) {
        if (ZC.moveToSubSet()) {
          // search Path border
          if (ZC.moveToElement(ZZZDefs.sPath, ZZZDefs.sPath.length))
          {
            if (ZC.moveToSubSet()) {
              long PELen = ZC.getZZZElementLength();
              // PathToElement is resized to the stored value's length before the value is read
              // into it.
              PathToElement = ZMem.zrealloc(PathToElement, (int) PELen);
              ZC.getElement(this.PathToElement, PELen);
              ZC.moveToSuperSet();
              // Path
              if (this.PathToElement != null) {
                ZC.ZMoveToElementByPath(this.PathToElement, PELen);
              }
            }
          }
          ZC.moveToSuperSet();
        }
        // set inner state
        restorePoint(ZC);
      } else {
        State = ZZZSaverStateType.Empty;
      }
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
    }
    return State != ZZZSaverStateType.Empty;
  }

  /**
   * Sets ZZZ's pointer to CursorPtr and reverses the move that save recorded: SuperSet moves down,
   * SubSet moves up, and Element stays put. Returns false only when Empty.
   */
  boolean restorePoint(ZC66 ZZZ) throws ZZZException
  {
    if (State != ZZZSaverStateType.Empty) {
      ZZZ.ZZZSetPtr(this.CursorPtr);
      switch (State) {
        case SuperSet:
          ZZZ.moveToSubSet();
          break;
        case SubSet:
          ZZZ.moveToSuperSet();
          break;
        default:
          break;
      }
    }
    return State != ZZZSaverStateType.Empty;
  } // restorePoint

  boolean isEmpty() {
    return State == ZZZSaverStateType.Empty;
  }

  // Clear state with delete in Saver
  void empty(ZC66 ZZZ) throws ZZZException {
    if (State != ZZZSaverStateType.Empty) {
      removePoint(CursorPtr, ZZZ, true, 0);
    }
    State = ZZZSaverStateType.Empty;
  }

  /**
   * E.g. pointer 306 in state SuperSet gives "306,2", the form that fromStr reads back.
   */
  String toStr() {
    String sTemp = "";
    sTemp = String.format("%d,%d", CursorPtr, State.ordinal());
    return sTemp;
  }

  /**
   * Parses "pointer,ordinal"; an ordinal outside 0..3 leaves State unchanged, Cursor is not set,
   * and text without a comma or with non-numeric parts throws.
   */
  void fromStr(String s) {
    String[] sl;
    sl = s.split(",");
    CursorPtr = Long.valueOf(sl[0]);
    int v = Integer.valueOf(sl[1]);
    switch (v) {
      case 0:
        State = ZZZSaverStateType.Empty;
        break;
      case 1:
        State = ZZZSaverStateType.Element;
        break;
      case 2:
        State = ZZZSaverStateType.SuperSet;
        break;
      case 3:
        State = ZZZSaverStateType.SubSet;
        break;
      default:
        break;
    }
  }

  /**
   * Undoes a save for pointPtr. In ciNormal mode the entry's Count is lowered, and the entry is
   * erased only at 1 or when it has no Count; ciBeforeRemovePointedElement erases it at once. When
   * the point mark is to go, the aligned record at pointPtr has its 4096 mark cleared. Returns
   * true when the entry was found, and false for a null cursor or a missing entry.
   */
  boolean removePoint(long pointPtr, ZC66 ZCursor, boolean bSavePos, int iMode) throws ZZZException {
    boolean bResult = false;
    if (ZCursor == null) {
      return bResult;
    }
    long fptTemp = 0;
    long tempZCPtr = 0;
    long tempZZZPreviousSetPtr = 0;
    long tempZZZNextSetPtr = 0;
    // The position is also saved in ciBeforeRemovePointedElement mode, because that mode puts the
    // cursor pointers back after building the path even when bSavePos is false.
    if (bSavePos || (iMode == ciBeforeRemovePointedElement)) {
      // store Cursor position
      fptTemp = ZCursor.GetIOProt().tell(ZCursor.GetZFH(), "");
      tempZCPtr = ZCursor.GetZCPtr();
      tempZZZPreviousSetPtr = ZCursor.ZZZ.GetPrS();
      tempZZZNextSetPtr = ZCursor.ZZZ.GetNxS();
    }

    boolean bRemovePointMark = true;

    // Decrement the Count of the point entry; erase the entry when it was the last one or has no Count
    if (moveToPointPtr(ZCursor, pointPtr, false)) {
      bResult = true;
      boolean bErase = false;
      if (iMode == ciBeforeRemovePointedElement) {
        bErase = true;
        bRemovePointMark = true;
      } else {
        if (ZCursor.moveToSubSet()) {
          bRemovePointMark = false;
          if (ZCursor.moveToElement(ZZZDefs.sCount, ZZZDefs.sCount.length)) {
            ZCursor.moveToSubSet();
            long l;
            byte[/*ZLongintTypeDefine*/] szCountV;
            szCountV = new byte[20];
            l = 20;
            l = ZCursor.getElement(szCountV, l);
            long fptCount = Long.parseLong(new String(szCountV, 0, (int) l));
            // A Count of 1 means this was the last save of the point, so the entry goes along with
            // the mark. Higher counts, e.g. 3, are written back as 2, and the mark stays.
            if (fptCount == 1) {
              bErase = true;
              bRemovePointMark = true;
            } else {
              fptCount--;
              String sCountV = Long.toString(fptCount, 10);
              ZCursor.removeElement();
              try {
                ZCursor.addElement(sCountV.getBytes("windows-1251"), sCountV.getBytes("windows-1251").length, (short) 0);
              } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
              }
            }
            ZCursor.moveToSuperSet();
          } else {
            // Without a Count child the entry is erased, but bRemovePointMark stays false, so the
            // record mark is kept.
            bErase = true;
          }
          ZCursor.moveToSuperSet();
        } else {
          bErase = true;
        }
      }

      // After the entry is removed, an empty Pointers set leads to removing every element of the
      // set that holds Pointers and then the element owning that set. The saver is then emptied
      // through this.Cursor, and its path is released.
      if (bErase)
      {
        ZCursor.removeElement();
        if (!ZCursor.moveToFirstElement()) {
          ZCursor.moveToSuperSet();
          while (ZCursor.moveToFirstElement()) {
            ZCursor.removeElement();
          }
          ZCursor.moveToSuperSet();
          ZCursor.removeElement();
        }
        empty(Cursor);
        if (this.PathToElement != null) {
          ZMem.zfree(this.PathToElement);
          this.PathToElement = null;
        }
      }
    }

    // удалить PointPtr.State
    if (bRemovePointMark)
    {
      // Records the path of the pointed element before it goes, then puts the cursor pointers
      // back; the file position is restored only under bSavePos.
      if (iMode == ciBeforeRemovePointedElement) {
        this.PathToElement = ZCursor.ZMakePathToElement(true);
        ZCursor.SetZCPtr(tempZCPtr);
        ZCursor.ZZZSetPtr(tempZCPtr);
        ZCursor.ZZZ.SetPrS(tempZZZPreviousSetPtr);
        ZCursor.ZZZ.SetNxS(tempZZZNextSetPtr);
      }

      // E.g. pointPtr 372 (240 + 2*66) is read as a 66-byte record into ZLLE, its 4096 mark is
      // cleared and the record is written back; misaligned pointers are left alone.
      if (((pointPtr - 240L) % 66L) == 0) {
        ZLLE ZZZPointer = new ZLLE();
        ZCursor.ZCSetPtr(pointPtr, ZZZPointer.b, 66L, 0L, 66L);
        ZZZPointer.SetET((short) 4096, (short) 0);
        ZCursor.ZCPutPtr(pointPtr, ZZZPointer.b, 0, 66L, 0L, 66L, "");
      }
    }
    if (bSavePos) {
      // load Cursor position
      ZCursor.SetZCPtr(tempZCPtr);
      ZCursor.ZZZSetPtr(tempZCPtr);
      ZCursor.ZZZ.SetPrS(tempZZZPreviousSetPtr);
      ZCursor.ZZZ.SetNxS(tempZZZNextSetPtr);
      ZCursor.GetIOProt().lseek(ZCursor.GetZFH(), fptTemp, 0, "");
    }

    return bResult;
  }


  long GetCursorPtr() {
    return CursorPtr;
  }

  ZC66 GetZC() {
    return Cursor;
  }


  // Binary path to text: "L<length in hex>" followed by "#<byte in hex>" for each byte of the element,
  // then a 0 terminator; the text is handed back in StrPath[0]
  boolean BinPath2StrPath(byte[/*ZLongintTypeDefine*/] BinPath, byte[][] StrPath)
  {
    boolean bResult = false;
    String szPELen = "";
    String szCh = "";
    long BPLen = ZMem.zmsize(BinPath);
    long BPPos = 0;
    long SPLen = 0;
    long PELen;
    // Each record is read as an 8-byte length followed by that many bytes; e.g. length 2 with
    // bytes 0x41 and 0x42 gives "L2#41#42" followed by 0.
    while (BPLen > 0) {
      PELen = ZMem._ByteArrayToLong(BinPath, (int) BPPos);
      BPPos += 8L;
      BPLen -= 8L;
      szPELen = String.format("L%X", PELen);
      // Each growth keeps one spare byte, so the terminator written after the loop always fits.
      StrPath[0] = ZMem.zrealloc(StrPath[0], (int) (SPLen + szPELen.length() + 1));
      System.arraycopy(szPELen.getBytes(), 0, StrPath[0], (int) SPLen, szPELen.getBytes().length);
      SPLen += szPELen.getBytes().length;
      for (int i = 0; i < PELen; i++) {
        byte ch = BinPath[(int) BPPos + i];
        // A negative byte still prints as two hex digits, e.g. -1 gives "#FF".
        szCh = String.format("#%02X", ch);
        StrPath[0] = ZMem.zrealloc(StrPath[0], (int) (SPLen + szCh.getBytes().length + 1));
        System.arraycopy(szCh.getBytes(), 0, StrPath[0], (int) SPLen, szCh.getBytes().length);
        SPLen += szCh.getBytes().length;
      }
      BPPos += PELen;
      BPLen -= PELen;
    }
    // An empty BinPath adds nothing, so the result is false unless StrPath[0] already held a
    // buffer.
    if (StrPath[0] != null) {
      StrPath[0][(int) SPLen] = 0;
      bResult = true;
    }

    return bResult;
  }

  /**
   * Reads the "L..#.." text, up to its 0 terminator, back into a binary path in BinPath[0].
   */
  boolean StrPath2BinPath(byte[] StrPath, byte[/*ZLongintTypeDefine*/][] BinPath) {
    boolean bResult = false;
    if (StrPath != null) {
      long SPLen = StrPath.length;
      long BPPos = 0;
      char cMode = 0;
      byte[] b = new byte[1];
      byte[] Str = null;
      long StrLen = 0;
      // Digits are gathered until the next 'L', '#' or 0, which converts them; e.g. "L2#41#42"
      // then 0 yields an 8-byte length of 2 and the bytes 0x41 and 0x42. Digits with no marker
      // after them are dropped, and digits seen before any marker count as a length.
      for (int i = 0; i < SPLen; i++) {
        switch (StrPath[i]) {
          case 0:
          case 'L':
          case '#':
            // The digits read so far are a byte after '#' and an element length after 'L'.
            if (Str != null && cMode == '#') {
              b[0] = (byte) Long.parseLong(new String(Str), 16);
              BinPath[0] = ZMem.zrealloc(BinPath[0], (int) BPPos + 1);
              System.arraycopy(b, 0, BinPath[0], (int) BPPos, 1);
              BPPos++;
            } else if (Str != null) {
              long ELen = Long.parseLong(new String(Str), 16);
              BinPath[0] = ZMem.zrealloc(BinPath[0], (int) BPPos + 8);
              byte data[] = ZMem._LongToByteArray(ELen);
              System.arraycopy(data, 0, BinPath[0], (int) BPPos, 8);
              BPPos += 8L;
            }
            Str = null;
            StrLen = 0;
            cMode = (char) StrPath[i];
            break;
          default:
            StrLen++;
            Str = ZMem.zrealloc(Str, (int) StrLen);
            Str[(int) StrLen - 1] = StrPath[i];
        }
      }
    }
    // True whenever BinPath[0] is non-null, including when a filled buffer was passed in.
    if (BinPath[0] != null) {
      bResult = true;
    }

    return bResult;
  }

  /**
   * Pool of numbered savers: svrarray holds them, svrMaxCount bounds the numbers correctSaver
   * accepts, and svrFreeNumbers is a stack of freed numbers whose top index is svrFirstFreeNumber,
   * which is -1 when the stack is empty.
   */
  static int svrMaxCount = 0;
  static final int MAXSAVERS = 8192;
  static ZZZSaver[] svrarray = new ZZZSaver[MAXSAVERS];
  static int[] svrFreeNumbers = new int[MAXSAVERS];
  static int svrFirstFreeNumber = -1;

  /**
   * A number is valid only within 0..svrMaxCount-1 and only while its slot holds a saver.
   */
  public static boolean correctSaver(int saverNumber) {
    boolean bResult = false;
    if ((saverNumber >= 0) && (saverNumber < svrMaxCount) && (svrarray[saverNumber] != null)) {
      bResult = true;
    }
    return bResult;
  }

  /**
   * Removes the saver's point using its own cursor, clears the slot and pushes the number onto the
   * free stack; an invalid number returns false.
   */
  static boolean deleteSaver(long lSaverNumber) throws ZZZException {
    boolean bResult = false;
    if (correctSaver((int) lSaverNumber)) {
      svrarray[(int) lSaverNumber].removePoint(svrarray[(int) lSaverNumber].GetCursorPtr(), svrarray[(int) lSaverNumber].GetZC(), true, ciNormal);
      svrarray[(int) lSaverNumber] = null;
      svrFirstFreeNumber++;
      svrFreeNumbers[svrFirstFreeNumber] = (int) lSaverNumber;
      bResult = true;
    }
    return bResult;
  }

  /**
   * Deletes every pooled saver whose pointer equals fptPtr; the result is that of the first
   * deletion, or false when none match.
   */
  public static boolean deleteSaversByPtr(long fptPtr) throws ZZZException {
    boolean bResult = false;
    int iCount = 0;
    for (int i = 0; i < svrMaxCount; i++) {
      if (correctSaver(i) && (svrarray[i].GetCursorPtr() == fptPtr)) {
        if (iCount == 0) {
          bResult = deleteSaver(i);
        } else {
          deleteSaver(i);
        }
        iCount++;
      }
    }
    return bResult;
  }

  /**
   * The ordinal is written into keys and toStr text, so reordering these constants would keep
   * restore and fromStr from matching text written earlier.
   */
  enum ZZZSaverStateType {
    Empty,
    Element,
    SuperSet,
    SubSet
  }


}
