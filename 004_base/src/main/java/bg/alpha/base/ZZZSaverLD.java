/*
 * Keeps a copy of a ZC66's four LD fields (LDPiece, LDPtr, LDPiecePtr, LDPiecePos) and writes them
 * back later; State is FullLD once save has copied them.
 */
package bg.alpha.base;

class ZZZSaverLD {

  enum ZZZSaverLDStateType {EmptyLD, FullLD}

  protected ZZZSaverLDStateType State = ZZZSaverLDStateType.EmptyLD;

  ZLDP symbolLDPiece;
  long symbolLDPtr;
  long symbolLDPiecePtr;
  long symbolLDPiecePosition;

  public ZZZSaverLD() {
  }

  boolean save(ZC66 ZC)
  {
    // A null cursor empties the saver, so restore then returns false without touching anything.
    if (ZC == null) State = ZZZSaverLDStateType.EmptyLD;
    else {
      symbolLDPiece = ZC.LDPiece;
      symbolLDPtr = ZC.LDPtr;
      symbolLDPiecePtr = ZC.LDPiecePtr;
      symbolLDPiecePosition = ZC.LDPiecePos;
      State = ZZZSaverLDStateType.FullLD;
    }
    return State != ZZZSaverLDStateType.EmptyLD;
  }

  boolean restore(ZC66 ZC)
  {
    if ((ZC == null) || (State == ZZZSaverLDStateType.EmptyLD)) return false;
    ZC.LDPiece = symbolLDPiece;
    ZC.LDPtr = symbolLDPtr;
    ZC.LDPiecePtr = symbolLDPiecePtr;
    ZC.LDPiecePos = symbolLDPiecePosition;
    return true;
  }

  /**
   * The setters change stored values without changing State, so they reach a cursor only through
   * restore after a successful save.
   */
  void setLDPiece(ZLDP LDPiece) {
    symbolLDPiece = LDPiece;
  }

  ZLDP getLDPiece() {
    return symbolLDPiece;
  }

  void setLDPtr(long LDPtr) {
    symbolLDPtr = LDPtr;
  }

  long getLDPtr() {
    return symbolLDPtr;
  }

  void setLDPiecePtr(long LDPiecePtr) {
    symbolLDPiecePtr = LDPiecePtr;
  }

  long getLDPiecePtr() {
    return symbolLDPiecePtr;
  }

  void setLDPiecePosition(long LDPiecePosition) {
    symbolLDPiecePosition = LDPiecePosition;
  }

  long getLDPiecePosition() {
    return symbolLDPiecePosition;
  }
}
