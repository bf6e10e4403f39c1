/*
 * Checked exception with a message only; PutZZZHash in ZZZHash66 throws it.
 */
package bg.alpha.base;

public class ZZZException extends Exception	{

	public ZZZException(String sMsg)	{
		super(sMsg);
	}
}
