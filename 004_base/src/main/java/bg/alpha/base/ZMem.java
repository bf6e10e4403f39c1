/*
 * Static byte-array helpers in C style: allocation, resizing, in-place reversal, memset and memcmp
 * over a prefix, and big-endian conversions between long or short values and bytes, which
 * ZZZHash66 uses to turn file pointers into 8-byte keys.
 */
package bg.alpha.base;

public class ZMem {

	public static byte[] zmalloc(int size)	{
		return new byte[size];
	}

	/**
	 * Returns a new array of size holding the first min(old length, size) bytes, so it both grows
	 * and truncates; a null p yields all zeros. An OutOfMemoryError is rethrown after printing the
	 * requested size.
	 */
	public static byte[] zrealloc(byte[] p, int size)	{
		byte[]  temp = null;
		try {
			temp = new byte[size];
		} catch (OutOfMemoryError ex)	{
			System.err.println("size=" + size);
			throw ex;
		}
		int     l = p == null ? 0 : p.length;
		if (l > size) {
			l = size;
		}
		if (p != null) {
			System.arraycopy(p, 0, temp, 0, l);
		}
		p = temp;
		return p;
	}

	public static void zfree(byte[] p)	{
		p = null;
	}

	public static int zmsize(byte[] p)	{
		int     l = 0;
		if (p != null) {
			l = p.length;
		}
		return l;
	}

	/**
	 * Reverses the size bytes starting at off by swapping pairs from both ends; with size 5 the
	 * middle byte stays put.
	 */
	public static void zmemrep(byte[] p, int off, int size)	{

		byte    b;
		int half_size = size / 2;
		for (int i = 1; i <= half_size; i++) {
			b = p[i - 1 + off];
			p[i - 1 + off] = p[size - i + off];
			p[size - i + off] = b;
		}

	}

	/**
	 * data[0] holds the top byte, matching _ByteArrayToLong and ZLLE._SetLong.
	 */
	public static byte[] _LongToByteArray(long liV)	{

		byte[]  data = new byte[8];
		data[0] = (byte) ((liV >>> 56) & 0xff);
		data[1] = (byte) ((liV >>> 48) & 0xff);
		data[2] = (byte) ((liV >>> 40) & 0xff);
		data[3] = (byte) ((liV >>> 32) & 0xff);
		data[4] = (byte) ((liV >>> 24) & 0xff);
		data[5] = (byte) ((liV >>> 16) & 0xff);
		data[6] = (byte) ((liV >>> 8) & 0xff);
		data[7] = (byte) (liV & 0xff);

		return data;
	}

	public static long _ByteArrayToLong(byte[] b, int off)	{
		int hi = ((b[0 + off] & 0xff) << 24) + ((b[1 + off] & 0xff) << 16) + ((b[2 + off] & 0xff) << 8) + (b[3 + off] & 0xff);
		int lo = ((b[4 + off] & 0xff) << 24) + ((b[5 + off] & 0xff) << 16) + ((b[6 + off] & 0xff) << 8) + (b[7 + off] & 0xff);
		return (((long) hi) << 32) + (lo & 0xFFFFFFFFL);
	}

	public static byte[] _ShortToByteArray(short siV)	{
		byte[]  data = new byte[2];

		data[0] = (byte) ((siV >>> 8) & 0xff);
		data[1] = (byte) (siV & 0xff);

		return data;
	}

	/**
	 * Reads bytes off and off+1, as _ShortToByteArray writes them.
	 */
	public static short _ByteArrayToShort(byte[] b, int off)	{
		return (short) (((short) ((b[0 + off] & 0xff) << 8)) + ((short) (b[1 + off] & 0xff)));
	}

	public static void memset(byte[] b, byte iV, int iSize)	{

		for (int i = 0; i < iSize; i++) {
			b[i] = iV;
		}
	}

	/**
	 * Compares the first size bytes as signed Java bytes, so 0x80 sorts below 0x01; returns -1, 0
	 * or 1.
	 */
	public static int memcmp(byte[] b1, byte[] b2, int size)	{
		int     iResult = 0;

		for (int i = 0; i < size; i++) {
			if (b1[i] < b2[i])	{
				iResult = -1;
				break;
			} else if (b1[i] > b2[i])	{
				iResult = 1;
				break;
			}
		}
		return iResult;
	}

}
