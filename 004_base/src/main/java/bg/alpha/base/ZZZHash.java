/*
 * Declares a pointer-keyed cache: Search fills a result buffer on a hit, read through GetResult
 * and GetResultLength, PutZZZHash stores a piece of an element, and flush writes pending entries
 * out.
 */
package bg.alpha.base;

abstract class ZZZHash	{

	static final long DefaultHashElements = 0x10000L;

	public ZZZHash()	{
	}

@Override
protected void finalize() throws Throwable	{
		super.finalize();
}

	private void ZZZHashInit()	{

		ZZZHashInit(DefaultHashElements);
	}

	private void ZZZHashInit(long zptHashElements)	{
	}

	abstract boolean Search(long zptPtr);
	abstract boolean Search(byte[] zmdptElement, long zptLength);
	abstract void PutZZZHash(long Ptr, byte[] Element, long ElementSize,
			long fromPosition, long pieceLength, boolean bWrite) throws ZZZException;
	abstract byte[] GetResult();
	abstract long GetResultLength();
	abstract void flush();
}
