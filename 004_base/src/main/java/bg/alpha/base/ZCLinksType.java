/*
 * Holds a group of ZCLinkType entries with a type byte and two size bytes. Each setter returns the
 * previous value.
 */
package bg.alpha.base;

class ZCLinksType extends ZZZObject
{
private byte Type;					//тип ссылки
private byte Count;				//число компонент
private byte LESize;				//Наимен. размер поля ссылки
private byte LFSize;				//Наимен. размер поля компоненты
ZCLinkType [] ZCL;

  public ZCLinksType()
  {
    Type     = 0;
    Count    = 0;
    ZCL      = null;
    LESize = 0;
    LFSize = 0;
  }

  byte SetType(byte T)
  {
     byte bRet = Type;

     Type = T;

     return bRet;
  }

  byte GetType()
  {
    return Type;
  }

  /**
   * A positive C replaces the array with C new entries. C of zero or less sets Count to 0, so
   * GetZCL returns null for every non-negative index afterwards.
   */
  byte SetCount(byte C)
  {
     int i;
     byte bRet = Count;

     if(C <= 0) {
         if (ZCL != null && ZCL.length > 0) {
         	for (i = 0; i < Count; i++) {
				ZCL[i] = null;
			}
		 }

        Count = 0;
     } else {
         Count = C;
         ZCL = new ZCLinkType[Count];
         for (i = 0; i < Count; i++) {
             ZCL[i] = new ZCLinkType();
         }
     }

     return bRet;
  }

  byte GetCount()
  {
    return Count;
  }

  /**
   * Null when l is not below Count.
   */
  ZCLinkType GetZCL(byte l)
  {
    if(l < Count)
      return ZCL[l];

    return null;
  }

  byte SetLESize(byte s)
  {
     byte bRet = LESize;

     LESize = s;

     return bRet;
  }

  byte GetLESize()
  {
     return LESize;
  }

  byte SetLFSize(byte s)
  {
     byte bRet = LFSize;

     LFSize = s;

     return bRet;
  }

  byte GetLFSize()
  {
     return LFSize;
  }
};
