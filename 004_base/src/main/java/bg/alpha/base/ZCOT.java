/*
 * Wraps one mutable int, 8 by default, with a setter and a getter.
 */
package bg.alpha.base;

class ZCOT
{
private int iValue;

  public ZCOT()
  {
    iValue = 8;
  }

  public ZCOT(int iValue)
  {
    this.iValue = iValue;
  }

  public void SetIntValue(int iValue)
  {
    this.iValue = iValue;
  }

  public int GetIntValue()
  {
    return(iValue);
  }
};
