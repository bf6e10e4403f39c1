/*
 * Declares one method implemented in native code; it has no Java body.
 */
package bg.alpha.trac.util;

public class Native {
	public static native void linuxInput(int length,boolean echo,byte dump,
		byte meta,ByteBuffer outputBuffer);
}
