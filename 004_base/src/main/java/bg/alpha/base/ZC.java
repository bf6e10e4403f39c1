/*
 * Holds the state of a ZC container. The option bits in CO choose the streams: memory streams when
 * bit 4 is set, otherwise file streams when bit 8 is set, and a ZZZStreamProt for protected I/O
 * when bit 32 is set. The constructor then loads the default header. SetHeader copies header bytes
 * into m_ZCHeader while filling the ZCHType descriptor ZHC. ReadHeader loads a 240-byte header
 * from the open handle through the protected stream, or writes the current header there when a
 * full read fails. Bits 1 and 32 can also be changed later through the It... methods.
 */
package bg.alpha.base;


class ZC
{

	/**
	 * File name given to every new instance by ZCInit.
	 */
	static String szDefaultZZZFileName = "";
	private int CO;
	String	ZFN;
	ZLLE	ZZZ;
	
	long	m_ZCPtr;
	int	m_ZFH;
	long	m_ZZZFileSize;
	ZLDP	LDPiece;
	long	LDPtr;
	long	LDPos;
	long	LDPiecePtr;
	long	LDPiecePos;
	boolean	isOpened;
	long	ZDSQP;
	
	ZZZStream	m_IO;
	ZZZStream	m_IOFile;
	ZZZStream	m_IOProt;
	byte[]	TmpLD;
	
	ZZZHash	m_ZZZHash;
	
	long	mainSetPtr;	
	ZCHType		ZHC;
	byte[]			m_ZCHeader;
	/**
	 * Uses option value 8, which selects file streams.
	 */
	public ZC()
	{
		ZCInit();
	}
	public ZC(int CO)
	{
		ZCInit(CO);
	}
	private void ZCInit()
	{
		ZCInit(8);
	}
	private void ZCInit(int CO)
	{
		ZHC = new ZCHType();
		m_ZCHeader = null;
		LDPiece=new ZLDP();
		
		this.CO = CO;
		
		// A handle of -1 means no file is open; ReadHeader does nothing until it is non-negative.
		SetZFH(-1);
		SetZFN(ZC.szDefaultZZZFileName);
		
		m_IO = null;
		m_IOFile = null;
		m_IOProt = null;

		m_ZZZHash = null;
		// m_IOFile always gets a file stream, whatever the options.
		SetIOFile(new ZZZStreamFile());
		// Bit 4 is tested first, so memory streams win when bits 4 and 8 are both set. With
		// neither bit, m_IO and m_IOProt stay null unless bit 32 supplies the protected stream.
		if((CO&0x00000004)!=0)
		{
			SetIO(new ZZZStreamMem());
			SetIOProt(new ZZZStreamMem());
		}
		else		
		if((CO&0x00000008)!=0)
		{
			SetIO(new ZZZStreamFile());
			SetIOProt(new ZZZStreamFile());
		}
		if((CO&0x00000020)!=0)
			SetIOProt(new ZZZStreamProt(this));
		SetHeader(btDefaultZCHeader);
	}

	/**
	 * Formats the message with a null locale and always throws; it never returns normally.
	 */
	void ZZZShowError(String szMessage, Object... args) throws ZZZException
	{
		String szTemp ="";
		
		szTemp=String.format(null, szMessage, args);
		
		throw new ZZZException("Error: "+szTemp);
	}
	String	GetZFN()	{return ZFN;}
	void SetZFN(String sFN)	{ZFN = sFN;}
	long	GetZCPtr()	{return m_ZCPtr;}
	void SetZCPtr(long P)	{m_ZCPtr = P;}
	int	GetZFH()	{return m_ZFH;}
	void SetZFH(int f)	{m_ZFH = f;}
	long	GetZZZFileSize()	{return m_ZZZFileSize;}
	void SetZZZFileSize(long FileSize)	{m_ZZZFileSize = FileSize;}
	/**
	 * Returns the previous value so that a caller can restore it.
	 */
	long SetZDSQP(long NewDSQP)	{long PrevDSQP = ZDSQP; ZDSQP = NewDSQP; return PrevDSQP;}
	long GetZDSQP() throws NotOpenedZZZException	{return ZDSQP;}
	void DeleteStream(ZZZStream ZS)
	{
		if(ZS!=null){ZS=null;}
	}
	ZZZStream	GetIO()	{return m_IO;}
	void SetIO(ZZZStream IO)	
	{
		if(m_IO!=null)DeleteStream(m_IO);
		m_IO = IO;
	}
	ZZZStream	GetIOFile()	{return m_IOFile;}
	void SetIOFile(ZZZStream IOFile)	
	{
		if(m_IOFile!=null)DeleteStream(m_IOFile);
		m_IOFile = IOFile;
	}
	ZZZStream	GetIOProt()	{return m_IOProt;}
	void SetIOProt(ZZZStream IOProt)
	{
		if(m_IOProt!=null)DeleteStream(m_IOProt);
		m_IOProt = IOProt;
	}
	boolean	IsItHasTr()	{boolean bResult=((CO & 32) == 32); return (bResult);}
	void ItHasTr()
	{
		if(!IsItHasTr())
		{
			CO|=32;
			SetIOProt(new ZZZStreamProt(this));
		}
	}
	/**
	 * Clears bit 32 and puts back a memory or file protected stream chosen by bits 4 and 8. With
	 * neither bit set, the ZZZStreamProt stays installed.
	 */
	void ItHasNotTr()
	{
		if(IsItHasTr())
		{
			CO &= ~32;
			if((CO&0x00000004)!=0)
			{
				SetIOProt(new ZZZStreamMem());
			}
			else		
			if((CO&0x00000008)!=0)
			{
				SetIOProt(new ZZZStreamFile());
			}
		}
	}
	boolean IsItReadOnly()	{boolean bResult=((CO & 1) == 1); return (bResult);}
	/**
	 * Sets bit 1 only while bit 32 is clear; ItNotReadOnly below clears it only while bit 32 is
	 * set.
	 */
	void ItReadOnly()
	{
		if(!IsItHasTr())
		{
			CO|=1;
		}
	}
	void ItNotReadOnly()
	{
		if(IsItHasTr())
		{
			CO &= ~1;
		}
	}
	boolean	IsItInMemory()	{boolean bResult=((CO & 4) == 4);return (bResult);}


		
		
	ZZZHash GetHash()
	{
		return m_ZZZHash;
	}
	void SetHash(ZZZHash m_ZZZHash)
	{
		if(this.m_ZZZHash!=null)
		{
			this.m_ZZZHash = null;	
		}
		this.m_ZZZHash = m_ZZZHash;
	}

	byte[] btDefaultZCHeader = new byte[]
		{34,2,2,4,2,0,1,0,4,1,6,0,4,2,8,2,4,1,1,2,0,4,14,0,15,0,-16,0,-16,-1,0,-128,0,4,0,8,0,12,-128,0,0,16,0,32};
	
	// Copies the header byte by byte, filling the element type and link descriptions,
	// followed by ten two-byte system types.
	void SetHeader(byte[] btZCHeader)
	{
		
		int m_S_ZLLE;
		
		int m_E_COUNT = 0;


		int HLen=btZCHeader.length;
		
		int i=0;

		if(HLen> i )
		{
			
			// m_ZCHeader is regrown to i+1 bytes before each copy, so it ends exactly as long as
			// the part that was parsed.
			m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
			m_ZCHeader[i] = btZCHeader[i];
			m_S_ZLLE = i;
			ZHC.SetSizeZLLE(m_ZCHeader[m_S_ZLLE]);
			if(HLen> ++i )
			{
				m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
				m_ZCHeader[i] = btZCHeader[i];
				m_E_COUNT = i;
				ZHC.SetCount(m_ZCHeader[m_E_COUNT]);
				byte n=m_ZCHeader[m_E_COUNT];
				// The count is a signed byte, so a value of zero or below parses no elements.
				for(byte e=0; e<n; e++)
				{
					
					i++;
					m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
					m_ZCHeader[i] = btZCHeader[i];
					ZHC.SetSizeET(e, m_ZCHeader[i]);
					
					i++;
					m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
					m_ZCHeader[i] = btZCHeader[i];
					ZHC.SetSizeES(e, m_ZCHeader[i]);
					
					int LinkTypesCount;
					i++;
					m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
					m_ZCHeader[i] = btZCHeader[i];
					LinkTypesCount = i;
					ZHC.SetCountELs(e, m_ZCHeader[LinkTypesCount]);
					for(byte l=0; l<m_ZCHeader[LinkTypesCount]; l++)
					{
						i++;
						m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
						m_ZCHeader[i] = btZCHeader[i];
						ZHC.SetTypeELs(e, l, m_ZCHeader[i]);
						
						i++;
						m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
						m_ZCHeader[i] = btZCHeader[i];
						ZHC.SetCountELs(e, l, m_ZCHeader[i]);
						
						i++;
						m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
						m_ZCHeader[i] = btZCHeader[i];
						ZHC.SetLESizeELs(e, l, m_ZCHeader[i]);
						
						i++;
						m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
						m_ZCHeader[i] = btZCHeader[i];
						ZHC.SetLFSizeELs(e, l, m_ZCHeader[i]);
					}
					i++;
					m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
					m_ZCHeader[i] = btZCHeader[i];
					ZHC.SetDataStart(e, m_ZCHeader[i]);
					
					i++;
					m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
					m_ZCHeader[i] = btZCHeader[i];
					ZHC.SetDataLength(e, m_ZCHeader[i]);
				}
				ZHC.SetSystemTypesCount((byte) 10);
				for (byte t = 0; t<10; t++)
				{
					
					i+=2;
					m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i+1);
					m_ZCHeader[i-1] = btZCHeader[i-1];
					m_ZCHeader[i] = btZCHeader[i];
					ZHC.SetSystemType(t, new byte[]{m_ZCHeader[i-1], m_ZCHeader[i-2]});
				}
			}
		}
	}

	void ReadHeader()
	{
		if(m_ZCHeader != null)
		{
			// Acts only when the current header fits in 240 bytes, since it may be written into a
			// 240-byte block.
			int HS = ZMem.zmsize(m_ZCHeader);
			if(240 >= HS)
			{
				int H = GetZFH();
				if (H >= 0)
				{
					byte[] B1 = new byte[240];
					
					try
					{
						
						// A full 240-byte read replaces the header. Otherwise the current header
						// is copied into the zero-filled buffer and written as 240 bytes.
						if(GetIOProt().read(H, B1, 0, 240, "") == 240)
						{
							SetHeader(B1);
						}
						else
						{
							System.arraycopy(m_ZCHeader, 0, B1, 0, m_ZCHeader.length);
							GetIOProt().write(H, B1, 0, 240, "");
						}
					}
					catch (ZZZException ex)
					{
						ex.printStackTrace();
					}
					B1 = null;
				}
			}
		}
	}
	
	/**
	 * Always returns false.
	 */
	boolean CAP()
	{
		boolean bResult=false;
		return(bResult);
	}
}
