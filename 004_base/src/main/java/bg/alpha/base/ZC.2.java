/*
 * Holds the state of one ZZZ file: its name, handle, size, position fields, the parsed header, and
 * three I/O streams chosen from the option bits in CO. Construction sets the handle to -1, picks
 * the general, file and protected streams, and then parses the built-in default header into ZHC.
 * Once a non-negative handle is set, ReadHeader either replaces that header with 240 bytes read
 * through the protected stream or writes the current one out. ItHasTr and ItHasNotTr swap the
 * protected stream whenever bit 0x20 changes, so CO and m_IOProt stay in step only when they are
 * changed through those methods.
 */
package bg.alpha.base;

class ZC {
    static  String szDefaultZZZFileName = "";
	/**
	 * Bit 1 is tested by IsItReadOnly, bit 4 by IsItInMemory and bit 0x20 by IsItHasTr; bits 2, 4,
	 * 8 and 0x20 also pick the streams.
	 */
	private int CO; // Class Options

	// ZZZ File Descriptor

	    String ZFN; // ZZZFileName
	ZLLE ZZZ;

	    long m_ZCPtr;
	long /*ZFH*/ m_ZFH;
	long m_ZZZFileSize;
	// special type of ZLD
	ZLDP LDPiece;
	long LDPtr;
	long LDPos;
	long LDPiecePtr;
	long LDPiecePos;
	boolean isOpened;
	long ZDSQP;
	// ZZZStream
	ZZZStream m_IO;
	ZZZStream m_IOFile;
	ZZZStream m_IOProt;
	byte[] TmpLD;
	ZZZHash m_ZZZHash;
	long mainSetPtr;
	ZCHType ZHC;
	byte[] m_ZCHeader;


	 public ZC(String zfn) {
		ZCInit(zfn);
	}

	 public ZC(String zfn, int CO) {
		ZCInit(zfn, CO);
	}

	private void ZCInit(String zfn) {
		// Option value 8 selects file streams, with an uncached protected stream.
		ZCInit(zfn, 8);
	}

	private void ZCInit(String zfn, int CO) {

	ZFN = zfn;

	ZHC = new ZCHType();
	m_ZCHeader = null;
	LDPiece = new ZLDP();

	this.CO = CO;
	// The value -1 means there is no handle; ReadHeader does nothing while the handle is negative.
	SetZFH(-1);
	// szDefaultZZZFileName stands in only when no file name was given.
	if (zfn == null) SetZFN(szDefaultZZZFileName);

	m_IO = null;
	m_IOFile = null;
	m_IOProt = null;
	m_ZZZHash = null;
	SetIOFile(new ZZZStreamFile());
	// With CO 8, both m_IO and m_IOProt are ZZZStreamFile. With 10 (8|2) the protected stream is a
	// ZZZStreamCachedFile. With 0x24 memory streams are set first, and then the protected one is
	// replaced by ZZZStreamProt. If neither 4 nor 8 is set, m_IO stays null.
	if ((CO & 4)!=0) {
	SetIO(new ZZZStreamMem());
	SetIOProt(new ZZZStreamMem());
	} else if ((CO & 8)!=0) {
	SetIO(new ZZZStreamFile());
	if ((CO & 2)!=0){
	SetIOProt(new ZZZStreamCachedFile(this));
	} else {
	SetIOProt(new ZZZStreamFile());
	}
	}
	if ((CO & 0x20)!=0){
	SetIOProt(new ZZZStreamProt(this));
	}

	SetHeader(btDefaultZCHeader);
	}

	 void ZZZShowError(String szMessage, Object... args) throws ZZZException {
		String szTemp = "";
	    // A null Locale applies no localization. Every call ends by throwing a ZZZException.
	    szTemp = String.format(null, szMessage , args);
		throw new ZZZException("Error: " + szTemp);
	}

	String GetZFN() {
		return ZFN;
	}

	void SetZFN(String sFN) {
		ZFN=sFN;
	}

	long GetZCPtr() {
		return m_ZCPtr;
	}
	
	void SetZCPtr(long P) {
		m_ZCPtr=P;
	}

	long/*ZFH*/ GetZFH() {
		return m_ZFH;
	}
	
	void SetZFH(long f) {
		m_ZFH=f;
	}


	long GetZZZFileSize() {
		return m_ZZZFileSize;
	}

	void SetZZZFileSize(long FileSize) {
		m_ZZZFileSize=FileSize;
	}

	/**
	 * Returns the value being replaced.
	 */
	long /*ZDSQP*/ SetZDSQP(long /*ZDSQP*/ NewDSQP) {
		long /*ZDSQP*/ PrevDSQP =ZDSQP ;
		ZDSQP = NewDSQP;
		return PrevDSQP;
	}

	long /*ZDSQP*/ GetZDSQP() throws NotOpenedZZZException {
		return ZDSQP;
	}

	void DeleteStream(ZZZStream ZS) {
		if (ZS != null) {
			ZS = null;
		}

	}

	ZZZStream GetIO() {
		return m_IO;
	}

	void SetIO(ZZZStream IO) {
		if (m_IO != null) {
			DeleteStream(m_IO);

		}
		m_IO = IO;
	}

	ZZZStream GetIOFile() {
		return m_IOFile;
	}

	void SetIOFile(ZZZStream IOFile) {
		if (m_IOFile != null) {
			DeleteStream(m_IOFile);
		}
		m_IOFile =IOFile;
}

	ZZZStream GetIOProt() {
		return m_IOProt;
	}

	void SetIOProt(ZZZStream IOProt) {
		if (m_IOProt != null) {
			DeleteStream(m_IOProt);

		}
		m_IOProt =IOProt;
	}


	boolean IsItHasTr() {
		boolean bResult = (CO & 0x20) == 0x20;
		return bResult;
	}

	void ItHasTr() {
		if (!IsItHasTr()) {
			CO |= 0x20;
			SetIOProt(new ZZZStreamProt(this));
		}

	}


	void ItHasNotTr() {
		if (IsItHasTr()) {
			// Puts back a plain memory or file stream according to bits 4 and 8. Bit 2 is not
			// checked, and if neither bit is set the ZZZStreamProt stays in place.
			CO &=~0x20;
			if ((CO & 4)!=0) {
			SetIOProt( new ZZZStreamMem());
			} else if ((CO & 8)!=0) {
			SetIOProt(new ZZZStreamFile());
			}
		}
	}

	boolean IsItReadOnly() {
		boolean bResult = (CO & 1) == 1;
		return bResult;
	}

	void ItReadOnly() {
			// The read-only bit is set only while bit 0x20 is clear, and ItNotReadOnly clears it
			// only while 0x20 is set.
			if (!IsItHasTr()) {
			CO |= 1;
			
			}

	}

	void ItNotReadOnly() {
					if (IsItHasTr()) {
				CO &=~1;
				}

	}

	boolean IsItInMemory() {
		boolean bResult = (CO & 4)  == 4;
		return bResult;
	}
	
	 ZZZHash GetHash() {
		return m_ZZZHash; 
	  } 
	  
	void SetHash(ZZZHash m_ZZZHash) { 
	  if (this.m_ZZZHash != null) 
		this.m_ZZZHash=null; 
	  this.m_ZZZHash = m_ZZZHash; 
	  }
	  
	  /**
	   * The default header, parsed at construction by SetHeader.
	   */
	  byte btDefaultZCHeader[]={
				0x22,2,2,4,2,0,1,0,
				4,1,6,0,
				4,2,8,2,4,1,
				1,2,0,4,14,0,15,0,-16,0,-16,-1,0,-128,0,4,0,8,0,12,-128,0,0,16,0,32  	  
	  };

	 
	  /**
	   * Copies the header byte by byte into m_ZCHeader while parsing it into ZHC. Byte 0 gives the
	   * ZLLE size and byte 1 the entity count. Each entity then takes three bytes, four more per
	   * link type, and two bytes for data start and length. Ten two-byte system types follow.
	   * Example: one entity with one link type uses 2+3+4+2 = 11 bytes, plus 20, for 31 in all.
	   * The input must hold every byte these counts call for, or indexing btZCHeader throws. An
	   * input of length 0 or 1 stops early, leaving ZHC only partly set.
	   */
	  void SetHeader(byte[] btZCHeader) { 
		int m_S_ZLLE;
		int m_E_COUNT;
		int HLen = btZCHeader.length;
		int i=0;

	  // m_ZLLEPtr
	  if (HLen>i){
	  // Before each store at index i, the code requests i + 1 bytes from ZMem.zrealloc.
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
	  m_ZCHeader[i] = btZCHeader[i];
	  m_S_ZLLE=i;
	  ZHC.SetSizeZLLE(m_ZCHeader[m_S_ZLLE]);		
	  
	 // m_E_COUNT
	  if (HLen>++i){
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
	  m_ZCHeader[i] = btZCHeader[i];

	   m_E_COUNT=i;
	   ZHC.SetCount(m_ZCHeader[m_E_COUNT]);
		
	  // Counts are signed Java bytes, so a count byte of 0x80 or more is negative and its loop
	  // runs zero times.
	  for (byte e = 0; e < m_ZCHeader[m_E_COUNT]; e++) {
	
	 // TypeE
	
	  i+=1;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
	  m_ZCHeader[i] = btZCHeader[i];
	  ZHC.SetSizeET(e,(m_ZCHeader[i]));
		

	 // SizeES
	i+=1;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
		m_ZCHeader[i] = btZCHeader[i];
		ZHC.SetSizeES(e,(m_ZCHeader[i]));
		

	 // CountELs
	i+=1;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
		m_ZCHeader[i] = btZCHeader[i];
		int LinkTypesCount=i;
		ZHC.SetCountELs(e,(m_ZCHeader[i]));


	  for (byte l = 0; l < m_ZCHeader[LinkTypesCount]; l++) {
		
	 // TypeELs
		i+=1;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
		m_ZCHeader[i] = btZCHeader[i];
		ZHC.SetTypeELs(e,l,(m_ZCHeader[i]));
	

	 // CountELs
		i+=1;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
		  m_ZCHeader[i] = btZCHeader[i];
     	  ZHC.SetCountELs(e,l,(m_ZCHeader[i]));

		
	 // LESizeELs
		i+=1;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
		m_ZCHeader[i] = btZCHeader[i];
		ZHC.SetLESizeELs(e,l,(m_ZCHeader[i]));
				
	 // LFSizeELs
		i+=1;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
		m_ZCHeader[i] = btZCHeader[i];
		ZHC.SetLFSizeELs(e,l,(m_ZCHeader[i]));
	  }
	 
	  

	 // DataStart
		i+=1;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
		m_ZCHeader[i] = btZCHeader[i];
		ZHC.SetDataStart(e,(m_ZCHeader[i]));


	 // DataLength
		i+=1;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
		m_ZCHeader[i] = btZCHeader[i];
		ZHC.SetDataLength(e,(m_ZCHeader[i]));
	  }
	  final byte s=10;
	  ZHC.SetSystemTypesCount(s);
	  for (byte t = 0; t < s; t++) {
	 // SystemType
	  i+=2;
	  m_ZCHeader = ZMem.zrealloc(m_ZCHeader, i + 1);
	  m_ZCHeader[i-1] =  btZCHeader[i-1];
	  m_ZCHeader[i] =  btZCHeader[i];
		
	  final byte[] b3 = new byte[2];
	  b3[0]=m_ZCHeader[i - 1];
	  b3[1]=m_ZCHeader[i - 2];
	  ZHC.SetSystemType(t,b3);

	  }
	 
	 
	 }}

	
	  } 

	  void ReadHeader() { 
	    // Acts only when a header is held, ZMem.zmsize reports at most 240 bytes for it, and the
	    // handle is non-negative.
	    if (m_ZCHeader!=null) {
	      int HS = ZMem.zmsize(m_ZCHeader); 
	      if (240 >= HS) { 
	        long H = GetZFH(); 
	        if (H >= 0) { 
	          final int HLen=240;
	          byte[] B1 = new byte[HLen];
	          try {
	          	
	              int l = GetIOProt().read(H, B1, 0, HLen, "");
	              // A full 240-byte read replaces the header by parsing it again. A short read
	              // instead writes the current header, padded with zeros to 240 bytes, through the
	              // same protected stream.
	              if (l == HLen)
	            	  SetHeader(B1);
	              else	{
	            	  System.arraycopy(m_ZCHeader, 0, B1, 0, m_ZCHeader.length);
	            	  GetIOProt().write(H,B1,0,HLen,"");
	            	 }
	          } catch (ZZZException ex) {
				
				// The failure is printed and not rethrown, so the caller sees no error.
				ex.printStackTrace();
			}
	          B1 = null; 
	        } 
	      } 
	      
	    } 
	   } 
	  boolean CAP(){
	  return false;
	  }

	 
		}
