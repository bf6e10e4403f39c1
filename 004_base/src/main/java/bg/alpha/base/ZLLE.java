/*
 * Keeps one list element as a fixed 66-byte big-endian record in b, its only field, so elements
 * copy as raw bytes. The record holds a 2-byte type word, a data area whose first 16 bytes overlay
 * the DP and DL longs, and six 8-byte links (Pr, Nx, Up, Dn, PrS, NxS). The type word's low nibble
 * doubles as a length: GetEL and SetEL keep lengths up to ZZZDefs.MaxZSSL there and move larger
 * ones into DL.
 */
package bg.alpha.base;

/*
 *   Class Description: ZET Linked List Element Class
 *
 */


class ZLLE	{

    /**
     * Offsets: type at 0, DP at 2, DL at 10, then the links at 18, 26, 34, 42, 50 and 58.
     */
    private static final int iET = 0;
 	protected static final int iDP = iET+2;
    private static final int iDL = iDP+8;

    private static final int iPr = iDL+8;
    private static final int iNx = iPr+8;
    private static final int iUp = iNx+8;
    private static final int iDn = iUp+8;
    private static final int iPrS = iDn+8;
    private static final int iNxS = iPrS+8;
	/**
	 * IsDEQ compares these 16 bytes from iDP, which span both DP and DL.
	 */
	private static final int iDLen = iDP+14;

    public static final int Size = iNxS + 8;	// 66

    byte[] b;

	public ZLLE()	{
		b = new byte[Size];
		ZLLEInit();
	}

	protected void ZLLEInit()	{
		int     n = b.length;
		for (int i = 0; i < n; i++) {
			b[i] = 0;
		}

		_SetET((short)0L);
		_SetLong(iDP, 0L);
		_SetLong(iDL, 0L);
		SetPr(0L);
		SetNx(0L);
		SetUp(0L);
		SetDn(0L);
		SetPrS(0L);
		SetNxS(0L);
	}
	/**
	 * Copies b.length bytes, so the source array must be at least as long.
	 */
	public void copyFrom(ZLLE E)	{
		System.arraycopy(E.b, 0, b, 0, b.length);
	}
	public void copyLinksFrom(ZLLE E)	{
		SetPr(E.GetPr());
		SetNx(E.GetNx());
		SetUp(E.GetUp());
		SetDn(E.GetDn());
		SetPrS(E.GetPrS());
		SetNxS(E.GetNxS());
	}
	/**
	 * Copies just the 2-byte type word.
	 */
	public void copyElementTypeFrom(ZLLE E)	{
		System.arraycopy(E.b, 0, b, 0, iDP);
	}

    void _SetET(short siET)	{
		b[iET] = (byte) ((siET >>> 8) & 0xff);
		b[iET + 1] = (byte) (siET & 0xff);
	}
    short _GetET()	{
		return (short) (((b[iET] & 0xff) << 8) + ((b[iET + 1] & 0xff)));
	}
    /**
     * Clears the Mask bits, then ORs Type in unmasked: type 0x0153 with SetET(0x00F0, 0x0020)
     * becomes 0x0103 | 0x0020 = 0x0123.
     */
    void SetET(short Mask, short Type)	{
		int     iMask = Mask & 0xffff;
		int     iType = Type & 0xffff;
		_SetET((short)((_GetET() & ~iMask) | iType));
	}
    short GetET(short Type)	{
		int     iType = Type & 0xffff;
		return (short)(iType & _GetET());
	}
    void SetEST(short Type)	{
		_SetET((short)((_GetET() & ~0xf) | (0xf & Type)));
    }
    short GetEST()	{
		return ZZZDefs.GetST(_GetET());
    }

    public void _SetLong(int iF, long liV)	{
		b[iF] = (byte) ((liV >>> 56) & 0xff);
		b[iF + 1] = (byte) ((liV >>> 48) & 0xff);
		b[iF + 2] = (byte) ((liV >>> 40) & 0xff);
		b[iF + 3] = (byte) ((liV >>> 32) & 0xff);
		b[iF + 4] = (byte) ((liV >>> 24) & 0xff);
		b[iF + 5] = (byte) ((liV >>> 16) & 0xff);
		b[iF + 6] = (byte) ((liV >>> 8) & 0xff);
		b[iF + 7] = (byte) (liV & 0xff);
    }
    /**
     * Joins two big-endian ints; the low one is masked to unsigned so its sign bit cannot spill
     * into the high half.
     */
    public long _GetLong(int iF)	{
		int hi = ((b[iF] & 0xff) << 24) + ((b[iF + 1] & 0xff) << 16) + ((b[iF + 2] & 0xff) << 8) + (b[iF + 3] & 0xff);
		int lo = ((b[iF + 4] & 0xff) << 24) + ((b[iF + 5] & 0xff) << 16) + ((b[iF + 6] & 0xff) << 8) + (b[iF + 7] & 0xff);
		return (((long) hi) << 32) + (lo & 0xFFFFFFFFL);
    }

    /**
     * Returns the old length. SetEL(10) stores 10 in the nibble; SetEL(100) stores longData (15)
     * there and 100 in DL.
     */
    long SetEL(long L)	{
		long    PrL = GetEL();
		if (L <= ZZZDefs.MaxZSSL)	{
			SetEST((short)L);
		} else {
			SetEST((short)ZZZDefs.longData);
			SetDL(L);
		}
		return PrL;
    }

    /**
     * A nibble of 15 means the length sits in DL.
     */
    long GetEL()	{
		long    L = GetEST();
		if (L > ZZZDefs.MaxZSSL) {
			return GetDL();
		} else {
			return L;
		}
    }

    /**
     * Copies Lng bytes from s[off] to the position From bytes past iDP.
     */
    void SetDBt(byte[] s, int off, int From, int Lng)	{

		int     n = Lng;
		for (int i = 0; i < n; i++) {
			b[iDP + i + From] = s[i + off];
		}
    }

    byte GetDBt(int From)	{
		return b[iDP + From];
    }

    void SetDP(long zptValue)	{
		_SetLong(iDP, zptValue);
    }
    long GetDP()	{
		return _GetLong(iDP);
    }

    /**
     * Only values above MaxZSSL also switch the nibble to longData.
     */
    void SetDL(long zptValue)	{
		_SetLong(iDL, zptValue);

		if (zptValue > ZZZDefs.MaxZSSL)	{
			SetEST((short)ZZZDefs.longData);
		}
    }
    long GetDL()	{
		return _GetLong(iDL);
    }

    /**
     * Writes D.b from iDP on, into the same bytes that hold DP and DL.
     */
    void SetD(ZD D)	{
		System.arraycopy(D.b, 0, b, iDP, D.b.length);
    }
    ZD GetD()	{
		ZD      zd = new ZD();
		System.arraycopy(b, iDP, zd.b, 0, zd.b.length);
		return zd;
    }
    double GetDblD()	{
		return GetLngD();
    }

    long GetLngD()	{
		int hi = ((b[iDL] & 0xff) << 24) + ((b[iDL+1] & 0xff) << 16) + ((b[iDL+2] & 0xff) << 8) + (b[iDL+3] & 0xff);
		int lo = ((b[iDL+4] & 0xff) << 24) + ((b[iDL+5] & 0xff) << 16) + ((b[iDL+6] & 0xff) << 8) + (b[iDL+7] & 0xff);
		return (((long) hi) << 32) + (lo & 0xFFFFFFFFL);
    }

    /**
     * Stops at the first differing byte.
     */
    boolean IsDEQ(ZD D)	{
		boolean bResult;
		bResult = true;
		for (int i = 0; i < iDLen; i++) {
			if (b[iDP + i] != D.b[i])	{
			  bResult = false;
			  break;
			}
		}
		return bResult;
    }

    void SetPr(long Pr)	{
		_SetLong(iPr, Pr);
    }

    long GetPr()	{
		return _GetLong(iPr);
    }

    boolean IsPrEQ(long Pr)	{
		return (_GetLong(iPr) == Pr);
    }

	void SetNx(long Nx)	{
		_SetLong(iNx, Nx);
	}

	long GetNx()	{
		return _GetLong(iNx);
	}

	boolean IsNxEQ(long Nx)	{
		return (_GetLong(iNx) == Nx);
	}

	void SetUp(long Up)	{
		_SetLong(iUp, Up);
	}

	long GetUp()	{
		return _GetLong(iUp);
	}

	boolean IsUpEQ(long Up)	{
		return (_GetLong(iUp) == Up);
	}

	void SetDn(long Dn)	{
		_SetLong(iDn, Dn);
	}

	long GetDn()	{
		return _GetLong(iDn);
	}

	boolean IsDnEQ(long Dn)	{
		return (_GetLong(iDn) == Dn);
	}

	void SetPrS(long PrS)	{
		_SetLong(iPrS, PrS);
	}

	long GetPrS()	{
		return _GetLong(iPrS);
	}

	boolean IsPrSEQ(long PrS)	{
		return (_GetLong(iPrS) == PrS);
	}

	void SetNxS(long NxS)	{
		_SetLong(iNxS, NxS);
	}

	long GetNxS()	{
		return _GetLong(iNxS);
	}

	boolean IsNxSEQ(long NxS)	{
		return (_GetLong(iNxS) == NxS);
	}
}
