/*
 * Keeps an array of ZCEType entries and a table of byte rows. Most methods take an entry index e,
 * and some also take an index l into that entry's link groups reached through GetZCLs. These
 * methods check the indices, forward the get or set to that entry, and return the previous value.
 * If an index is out of range they return a sentinel, -1 or 0, and change nothing. The table rows
 * take their length from SystemTypesSize when SetSystemTypesCount allocates them, so set the size
 * first.
 */
package bg.alpha.base;

//Класс элемента

class ZCHType
{
private byte 		SizeZLLE;		//Размер символа
private byte 		Count;			//Число ZCE
private byte 		SystemTypesCount;
private byte 		SystemTypesSize;
/**
 * Each row holds SystemTypesSize bytes as that size stood at the last positive SetSystemTypesCount
 * call.
 */
private byte[][] 	SystemTypes;
private ZCEType [] ZCE;

  public ZCHType()
  {
     SizeZLLE = 66;
     Count = 0;
	 SystemTypesCount = 0;
	 SystemTypesSize = 0;
	 SystemTypes = null;
  }

  /**
   * Setting both counts to zero drops the entries and the table; the finally block makes sure the
   * superclass finalizer still runs if a reset throws.
   */
  protected void finalize() throws Throwable
  {
	  try {
          SetCount((byte)0);
		  SetSystemTypesCount((byte)0);
	  } finally {
          super.finalize();
      }
  }

  byte  GetSizeZLLE()
  {
    return SizeZLLE;
  }

  byte SetSizeZLLE(byte S)
  {
     byte OldS = SizeZLLE;

     SizeZLLE = S;

     return OldS;
  }

  /**
   * A positive C always builds C fresh default entries and discards the old ones with their
   * settings, even when C equals the current Count. C of zero or less empties the array. The old
   * count is returned.
   */
  byte SetCount(byte C)
  {
     int i;
     byte bRet = Count;

     if(C <= 0) {
         if (ZCE != null && ZCE.length > 0) {
             for (i = 0; i < Count; i++) {
                 ZCE[i] = null;
             }
			 ZCE = null;
         }

         Count = 0;
     } else {
         Count = C;
         ZCE = new ZCEType[Count];
         for (i = 0; i < Count; i++) {
             ZCE[i] = new ZCEType();
         }
     }

     return bRet;
  }

  byte GetCount()
  {
    return Count;
  }

  /**
   * Returns null when e is not below Count; every caller in this class checks e against GetCount
   * first.
   */
  ZCEType GetZCE(byte e)
  {
    if(e < Count)
      return ZCE[e];

    return null;
  }

	byte SetSystemTypesCount(byte C)
	{
		int i, j, n;
		byte bRet = SystemTypesCount;

		if(C <= 0) {
			if (SystemTypes != null) {
				SystemTypes = null;
			}

			SystemTypesCount = 0;
		} else {
			SystemTypesCount = C;
			// Row length is fixed here. If SystemTypesSize is 4 and C is 2, you get two 4-byte
			// rows, and a later size change does not resize them. New Java arrays are already
			// zero-filled, so the loop below writes zeros again.
			SystemTypes = new byte[SystemTypesCount][SystemTypesSize];
			n = GetSystemTypesSize();
			for (i = 0; i < SystemTypesCount; i++) {
				for (j = 0; j < n; j++) {
					SystemTypes[i][j] = 0;
				}
			}
		}

		return bRet;
	}

	byte GetSystemTypesCount()
	{
		return SystemTypesCount;
	}

	byte SetSystemTypesSize(byte s)
	{
		byte bRet = GetSystemTypesSize();
		SystemTypesSize = s;
		return bRet;
	}

	byte GetSystemTypesSize()
	{
		return SystemTypesSize;
	}

	/**
	 * Copies exactly SystemTypesSize bytes. t and row i must each hold at least that many, or
	 * arraycopy throws IndexOutOfBoundsException.
	 */
	void SetSystemType(byte i, byte[] t)
	{
		if (i < SystemTypesCount) {
			System.arraycopy(t, 0, SystemTypes[i], 0, SystemTypesSize);
		}
	}

	/**
	 * Returns the row itself, so writes through it change the table.
	 */
	byte[] GetSystemType(byte i)
	{
		if (i < SystemTypesCount) {
			return SystemTypes[i];
		}
		return null;
	}

  /**
   * Returns the old size, or -1 if e is out of range. SystemTypesSize only grows to the largest
   * size set here: sizes 3, 5, then 2 leave it at 5. Rows already allocated keep their length.
   */
  byte SetSizeET(byte e,byte s)
  {
     byte bRet = -1;

     if(e < GetCount())
     {
       bRet = GetZCE(e).GetSizeET();
       GetZCE(e).SetSizeET(s);

	   if (s > GetSystemTypesSize()) {
	   		SetSystemTypesSize(s);
	   }
     }

     return bRet;
  }

  byte GetSizeET(byte e)
  {
     if(e < GetCount())
     {
       return GetZCE(e).GetSizeET();
     }

     return -1;
  }


  byte SetSizeES(byte e,byte s)
  {
     byte bRet = -1;

     if(e < GetCount())
     {
       bRet = GetZCE(e).GetSizeES();
       GetZCE(e).SetSizeES(s);
     }

     return bRet;
  }

  byte GetSizeES(byte e)
  {
     if(e < GetCount())
     {
       return GetZCE(e).GetSizeES();
     }

     return -1;
  }

  /**
   * Out of range gives 0 rather than -1, which looks the same as a stored count of 0.
   */
  byte SetCountELs(byte e,byte c)
  {
     byte bRet = 0;

     if(e < GetCount())
     {
       bRet = GetZCE(e).GetCount();
       GetZCE(e).SetCount(c);
     }

     return bRet;
  }

  byte GetCountELs(byte e)
  {
     if(e < GetCount())
     {
       return GetZCE(e).GetCount();
     }

     return 0;
  }

  byte SetDataStart(byte e,byte s)
  {
     byte bRet = -1;

     if(e < GetCount())
     {
       bRet = GetZCE(e).GetDataStart();
       GetZCE(e).SetDataStart(s);
     }

     return bRet;
  }

  byte GetDataStart(byte e)
  {
     if(e < GetCount())
     {
       return GetZCE(e).GetDataStart();
     }

     return -1;
  }

  byte SetDataLength(byte e,byte l)
  {
     byte bRet = -1;

     if(e < GetCount())
     {
       bRet = GetZCE(e).GetDataLength();
       GetZCE(e).SetDataLength(l);
     }

     return bRet;
  }

  byte GetDataLength(byte e)
  {
     if(e < GetCount())
     {
       return GetZCE(e).GetDataLength();
     }

     return -1;
  }

  /**
   * Both levels must be in range: e below the entry count, then l below that entry's link-group
   * count. Otherwise nothing changes and 0 comes back.
   */
  byte SetTypeELs(byte e, byte l,byte t)
  {
     byte bRet = 0;

     if(e < GetCount())
         if(l < GetZCE(e).GetCount())
         {
             bRet = GetZCE(e).GetZCLs(l).GetType();
             GetZCE(e).GetZCLs(l).SetType(t);
         }

     return bRet;
  }

  byte GetTypeELs(byte e,byte l)
  {
     if(e < GetCount())
         if(l < GetZCE(e).GetCount())
         {
             return GetZCE(e).GetZCLs(l).GetType();
         }

     return 0;
  }

  /**
   * Overload of SetCountELs(e, c): with l it sets the count of link group l inside entry e rather
   * than the entry's own count.
   */
  byte SetCountELs(byte e, byte l,byte c)
  {
     byte bRet = 0;

     if(e < GetCount())
         if(l < GetZCE(e).GetCount())
         {
             bRet = GetZCE(e).GetZCLs(l).GetCount();
             GetZCE(e).GetZCLs(l).SetCount(c);
         }

     return bRet;
  }

  byte GetCountELs(byte e,byte l)
  {
     if(e < GetCount())
         if(l < GetZCE(e).GetCount())
         {
             return GetZCE(e).GetZCLs(l).GetCount();
         }

     return 0;
  }

  byte SetLESizeELs(byte e, byte l,byte s)
  {
     byte bRet = 0;

     if(e < GetCount())
     {
       if(l < GetZCE(e).GetCount())
       {
         bRet = GetZCE(e).GetZCLs(l).GetLESize();
         GetZCE(e).GetZCLs(l).SetLESize(s);
       }
     }

     return bRet;
  }

  byte GetLESizeELs(byte e,byte l)
  {
     if(e < GetCount())
     {
       if(l < GetZCE(e).GetCount())
       {
         return GetZCE(e).GetZCLs(l).GetLESize();
       }
     }

     return 0;
  }

  byte SetLFSizeELs(byte e,byte l,byte s)
  {
     byte bRet = 0;

     if(e < GetCount())
     {
       if(l < GetZCE(e).GetCount())
       {
         bRet = GetZCE(e).GetZCLs(l).GetLFSize();
         GetZCE(e).GetZCLs(l).SetLFSize(s);
       }
     }

     return bRet;
  }

  byte GetLFSizeELs(byte e,byte l)
  {
     if(e < GetCount())
     {
       if(l < GetZCE(e).GetCount())
       {
         return GetZCE(e).GetZCLs(l).GetLFSize();
       }
     }

     return 0;
  }

  /**
   * A stored value of zero or less means the size is unset. It is then computed on demand.
   */
  byte GetBlockSize(byte e)
  {
	// -1 marks an e that is out of range.
	byte bRet=-1;

      if(e < GetCount())
	  {
		bRet = GetZCE(e).GetBlockSize();
		if(bRet <= 0)
		{
			bRet = GetZCE(e).CalcBlockSize();
		}
      }

    return bRet;
  }

  byte SetBlockSize(byte e,byte s)
  {
	byte bRet=-1;

      if(e < GetCount())
	  {
		// Returns whatever the entry's own SetBlockSize returns.
		bRet = GetZCE(e).SetBlockSize(s);
      }

    return bRet;
  }

  byte CalcBlockSize(byte e)
  {
	byte bRet=-1;

      if(e < GetCount())
	  {
		// Always recomputes through the entry, whatever block size is stored.
		bRet = GetZCE(e).CalcBlockSize();
      }

    return bRet;
  }
};
