/*
 * Holds a byte array that callers may swap or grow; zrealloc copies the old bytes into a fresh
 * array of lBytes, which must be at least the current length.
 */
package bg.alpha.base;

class ZMDPT	{					// MDPT = Memory Data Pointer -> byte[]

	private byte[] b;

	public ZMDPT(byte[] b)	{
		this.b = b;
	}

	public byte[] Get()	{
		return b;
	}
	public byte Get(int i)	{
		return b[i];
	}
	public void Set(byte[] b)	{
		this.b = b;
	}
	public void Set(int iPos, byte b)	{
		this.b[iPos] = b;
	}

	public void zrealloc(int lBytes)	{
          byte[]  temp = new byte[lBytes];
          if (b != null)	{
              System.arraycopy(b, 0, temp, 0, b.length);
          }
          b = temp;
	}

	public int zmsize()	{
		return b.length;
	}
}
