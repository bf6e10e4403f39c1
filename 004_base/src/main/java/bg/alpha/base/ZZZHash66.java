/*
 * Caches element bytes in an in-memory ZC66 store keyed by their 8-byte big-endian file position.
 * Each key element in the main set's subset holds one data element, and a data element with
 * anything in its own subset is marked for writing. PutZZZHash builds that shape, Search reads it
 * into the shared zmdptResult buffer via GetHashElement, and flush writes marked data through the
 * attached ZC and empties the store.
 */
package bg.alpha.base;

class ZZZHash66 extends ZZZHash	{

	static final long DefaultHashSize = 0x20000;

	String HashMemFN = "???ZZZ:MEM";
	long zptHashElements;
	long zptResultLength;
	byte[] zmdptResult;
	ZC66 m_Hash;

	ZC m_ZC;
	boolean bForWrite;
	long zptElements;

	/**
	 * Reads the first element under the cursor's current element into zmdptResult, resized to its
	 * length, then steps back out; false leaves the buffer untouched.
	 */
	boolean GetHashElement(ZC66 Cursor)   {

		boolean bResult;
		long zptElementLength;

		bResult = false;
		try {
			if (Cursor.moveToSubSet())	{
				if (Cursor.moveToFirstElement())	{
					zptElementLength = Cursor.getZZZElementLength();
					zmdptResult = ZMem.zrealloc(zmdptResult, (int) zptElementLength);
					Cursor.getElement(zmdptResult, zptElementLength);
					zptResultLength = zptElementLength;
					bResult = true;
				}
				Cursor.moveToSuperSet();
			}
		} catch (ZZZException ex)	{
			ex.printStackTrace();
		}
		return bResult;
	}
	ZZZHash66()	{
	}
	/**
	 * ZZZHashInit resets m_ZC to null, so SetZC must come after it.
	 */
	ZZZHash66(ZC zc)	{

		ZZZHashInit();
		SetZC(zc);
	}
	void ZZZHashInit()	{

		ZZZHashInit(DefaultHashElements);
	}
	/**
	 * If creating the store throws, m_Hash keeps its previous value, null on a first init, and
	 * Search, PutZZZHash and flush then do nothing.
	 */
	void ZZZHashInit(long zptHashElements)	{

		zptElements = 0;
		bForWrite = false;
		SetZC(null);
		try {
			m_Hash = new ZC66(HashMemFN, ZZZDefs.cZSO_DEFAULT_MEM);
		} catch (ZZZException ex)	{
			ex.printStackTrace();
		}
		zptResultLength = 0;
		zmdptResult = null;

		this.zptHashElements = zptHashElements;
	}
	@Override
	protected void finalize() throws Throwable	{

		try {
			SetZC(null);
			if (zmdptResult != null)	{
				zmdptResult = null;
			}
			if (m_Hash != null)	{
				m_Hash = null;
			}
		} finally	{
			super.finalize();
		}
	}
	@Override
	boolean Search(long zptPtr)	{

		return Search(ZMem._LongToByteArray(zptPtr), ZPT.SIZE);
	}
	/**
	 * Restarts from the main set on each call; a miss leaves zmdptResult as it was.
	 */
	@Override
	boolean Search(byte[] zmdptElement, long zptLength)	{

		boolean bResult = false;
		if (m_Hash != null)	{
			ZC66 Cursor = m_Hash;
			try {
				Cursor.ZZZSetPtr(Cursor.mainSetPtr);
				if (Cursor.moveToSubSet())	{
					if (Cursor.moveToElement(zmdptElement, zptLength))	{
						bResult = GetHashElement(Cursor);
					}
				}
			} catch (ZZZException ex)	{
				ex.printStackTrace();
			}
		}
		return bResult;
	}
	/**
	 * Merges pieceLength bytes of Element at fromPosition into the cached copy for key Ptr and
	 * stores it back. bWrite is forced true when the old data element already had a write mark, so
	 * replacing it keeps the pending write.
	 */
	@Override
	void PutZZZHash(long Ptr, byte[] Element, long ElementSize, long fromPosition, long pieceLength, boolean bWrite) throws ZZZException	{

		if (m_Hash != null)	{
			ZC66 Cursor = m_Hash;
			try {
				// When the in-memory store reaches DefaultHashSize, pending writes are flushed and
				// a fresh store replaces the old one once they all reached the file.
				if (Cursor.GetZZZFileSize() >= DefaultHashSize)	{
					if (bForWrite)	{
						flush();
					}
					// A failed flush keeps its pending entries, so the store is not replaced.
					if (bForWrite)	{
						throw new ZZZException("Write not succesful !!!, Error");
					}

					m_Hash = new ZC66(HashMemFN, ZZZDefs.cZSO_DEFAULT_MEM);
					Cursor = m_Hash;
				}

				Cursor.ZZZSetPtr(Cursor.mainSetPtr);
				if (Cursor.moveToSubSet())	{
					zptElements++;
					if (Cursor.addElement(ZMem._LongToByteArray(Ptr), ZPT.SIZE))	{
						// Starts from the cached bytes when present, else from a zeroed buffer.
						if (GetHashElement(Cursor))   {
							if (zptResultLength != ElementSize)	{
								zmdptResult = ZMem.zrealloc(zmdptResult, (int) ElementSize);
							}
						} else   {
							zmdptResult = ZMem.zrealloc(zmdptResult, (int) ElementSize);
							ZMem.memset(zmdptResult, (byte) 0, (int) ElementSize);
						}
						// fromPosition + pieceLength must fit within ElementSize, which is the
						// buffer's length at this point.
						System.arraycopy(Element, 0, zmdptResult, (int) fromPosition, (int) pieceLength);

						if (Cursor.moveToSubSet())	{

							if (Cursor.moveToFirstElement())	{
								if (Cursor.moveToSubSet())	{
									if (Cursor.moveToFirstElement())	{
										bWrite = true;
									}
									Cursor.moveToSuperSet();
								}
							}

							// Removes the key's old data element so only the new one follows.
							while (Cursor.moveToFirstElement())	{
								Cursor.removeElement();
							}

							zptElements++;
							if ((Cursor.addElement(zmdptResult, ElementSize)) && (bWrite))	{
								bForWrite = true;
								if (Cursor.moveToSubSet())	{
									zptElements++;
									// Any element in this subset acts as the write mark that flush
									// and later puts test for.
									Cursor.addElement("ЗАПИС".getBytes(), "ЗАПИС".getBytes().length);
									Cursor.moveToSuperSet();
								}
							}
						}
					}
				}
			} catch (ZZZException ex)	{
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	@Override
	byte[] GetResult()	{

		return zmdptResult;
	}

	@Override
	long GetResultLength()	{

		return zptResultLength;
	}

	/**
	 * Removes every key from the main subset; a marked 8-byte key first has its data written to
	 * that file position through the ZC's I/O, while keys of other lengths are dropped unwritten.
	 */
	@Override
	void flush()	{
		boolean bWrite;
		long zptPtr, zptPtrLen;
		ZC66 Cursor;

		bWrite = false;
		zptPtr = 0;
		zptPtrLen = 0;
		if (m_Hash != null)	{
			Cursor = m_Hash;
			try {
				Cursor.ZZZSetPtr(Cursor.mainSetPtr);

				if (Cursor.moveToSubSet())	{
					while (Cursor.moveToFirstElement())	{
						zptPtrLen = Cursor.getZZZElementLength();
						if (zptPtrLen == ZPT.SIZE)	{
							// the element holds the file position to write back to
							byte[] zmdptPtr = ZMem._LongToByteArray(zptPtr);
							// The array from _LongToByteArray only serves as an 8-byte buffer for
							// this call to fill.
							Cursor.getElement(zmdptPtr, zptPtrLen);
							zptPtr = ZMem._ByteArrayToLong(zmdptPtr, 0);
							if (Cursor.moveToSubSet())	{
								bWrite = false;
								if (Cursor.moveToSubSet())	{
									bWrite = Cursor.moveToFirstElement();
									Cursor.moveToSuperSet();
								}
								Cursor.moveToSuperSet();
							}
							if (bWrite)	{
								GetHashElement(Cursor);
								GetZC().GetIOProt().lseek(GetZC().GetZFH(), zptPtr, 0, "");
								GetZC().GetIOProt().write(GetZC().GetZFH(), zmdptResult, 0, (int) zptResultLength, "");
							}
						}
						Cursor.removeElement();
					}
					Cursor.moveToSuperSet();
				}
				// Cleared only when every pending entry was written; else the next flush retries.
				bForWrite = false;
			} catch (ZZZException ex)	{
				ex.printStackTrace();
			}
		}
	}

	void SetZC(ZC zc)	{
		m_ZC = zc;
	}

	ZC GetZC()	{

		return m_ZC;
	}
}
