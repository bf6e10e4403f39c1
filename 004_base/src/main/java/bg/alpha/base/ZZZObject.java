/*
 * Stores a class-name string; the constructor and the no-argument SetClassName both set it to
 * ZZZObjectClassName.
 */
package bg.alpha.base;

class ZZZObject	{

	public static final String ZZZObjectClassName ="ZZZObject";
	private String m_Name;

	public static final int TEMPLEN = 1024;

	public ZZZObject()	{
		m_Name = ZZZObjectClassName;
		SetClassName(ZZZObjectClassName);
	}
	public String GetClassName()	{
		return m_Name;
	}
	public void SetClassName()	{
		m_Name = ZZZObjectClassName;
	}
	public final void SetClassName(String sName)	{
		m_Name = sName;
	}
}
