/*
 * Holds one 8-byte pointer value in a long, defaulting to ZZZDefs.ZNP (0) when built without one.
 */
package bg.alpha.base;

/**
 *   Class Description: ZZZ pointer value
 *
 */

class ZPT	{

	public static final int SIZE = 8;
	private long lValue;


	public ZPT()	{
		lValue = ZZZDefs.ZNP;
	}
	public ZPT(long lValue)	{
		this.lValue = lValue;
	}

	public long GetLongValue()	{
		return lValue;
	}
	public void SetLongValue(long lValue)	{
		this.lValue = lValue;
	}
}
