/*
 * ZZZException subtype carrying a message; MyFrame.paint catches it around GetZDSQP.
 */
package bg.alpha.base;

public class NotOpenedZZZException extends ZZZException{
	public NotOpenedZZZException(String sMsg){
		super(sMsg);
	}
}
