/*
 * Describes one element type in a ZC header: the sizes of its type and size fields, Count link
 * descriptors, an optional data start and length, and a block size derived from these. SetHeader
 * fills these values through ZCHType. Each setter returns the previous value.
 */
package bg.alpha.base;

class ZCEType {
	private byte SizeET;
	private byte SizeES;

	private byte Count;

	private ZCLinksType[] ZCLs;

	private byte DataStart;
	private byte DataLength;


	private byte BlockSize;

	/**
	 * A DataStart and DataLength of -1 mean no data range; CalcBlockSize then ignores them.
	 */
	ZCEType() {
		SizeET = 2;
		SizeES = 4;
		DataStart = (byte) -1;
		DataLength = (byte) -1;
		Count = 0;

	};

	@Override
	protected void finalize() throws Throwable {
		try {
			SetCount((byte) 0);
		} finally {
			super.finalize();
		}
	}

	byte SetSizeET(byte s) {
		byte bRet = SizeET;
		SizeET = s;
		return (bRet);
	}

	byte GetSizeET() {
		return SizeET;
	}

	byte SetSizeES(byte s) {
		byte bRet = SizeES;
		SizeES = s;
		return (bRet);
	}

	byte GetSizeES() {
		return SizeES;
	}

	byte SetDataStart(byte s) {
		byte bRet = DataStart;
		DataStart = s;
		return (bRet);
	}

	byte GetDataStart() {
		return DataStart;

	}

	byte SetDataLength(byte l) {
		byte bRet = DataLength;
		DataLength = l;
		return (bRet);
	}

	byte GetDataLength() {
		return DataLength;
	}

	/**
	 * A count of zero or less nulls out the existing links and sets Count to 0. A positive count
	 * replaces the array with fresh ZCLinksType objects, dropping the old links.
	 */
	byte SetCount(byte C) {
		byte bRet = this.Count;
		if (C <= 0) {
			if (ZCLs != null && ZCLs.length> 0)
			{
				for (int i = 0; i<Count; i++)
				{
					ZCLs[i] = null;
				}
				
			}
			Count = 0;
		} else
		{
			Count = C;
			ZCLs = new ZCLinksType[C];
			for (int i = 0; i < Count; i++)
				ZCLs[i] = new ZCLinksType();
		}
		return (bRet);
	}

	byte GetCount() {
		return Count;
	}

	/**
	 * Indexes at or beyond Count give null instead of a descriptor.
	 */
	ZCLinksType GetZCLs(byte l) {
		if (l < Count)
			return ZCLs[l];
		return null;
	}

	byte SetBlockSize(byte s) {
		byte bRet = BlockSize;
		BlockSize = s;
		return (bRet);
	}

	byte GetBlockSize() {
		return BlockSize;
	}

	/**
	 * Example: ET 2, ES 4 and one link with LE 4 and LF 4 give 14. A data range at 8 with length 8
	 * ends at 16, so 16 is stored. The sums are byte arithmetic and wrap above 127.
	 */
	byte CalcBlockSize() {
		byte bRet = -1;
		bRet = (byte) (SizeET + SizeES);
		for(byte l=0;l<Count;l++)
		{
			bRet += (ZCLs[l].GetLESize()+ZCLs[l].GetLFSize());
		}
		if(GetDataStart()>=0 && GetDataLength()>=0)
		{
			byte bData = (byte) (GetDataStart()+GetDataLength());
			if(bData>bRet)bRet=bData;
		}
		SetBlockSize(bRet);
		return (bRet);
	}
}
