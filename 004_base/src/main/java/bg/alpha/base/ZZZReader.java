/*
 * Thin wrapper over ZC66: readZZZ passes a position to the inherited ZZZSetPtr, and the getters
 * return the inherited ZZZ and m_IO fields.
 */
package bg.alpha.base;

public class ZZZReader
extends ZC66
{
	public ZZZReader(int CO)
			throws ZZZException
	{
		super(CO);
	}

	public ZZZReader(String ZZZFileName,int CO)
			throws ZZZException
	{
		super(ZZZFileName,CO);
	}
	
	public void readZZZ(long pos)
			throws ZZZException
	{
		ZZZSetPtr(pos);
	}
	
	public ZLLE getZZZ()
	{
		return ZZZ;
	}
	
	public ZZZStream getIO()
	{
		return m_IO;
	}
}
