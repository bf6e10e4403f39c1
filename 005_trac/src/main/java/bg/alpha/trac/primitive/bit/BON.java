/*
 * Appends each byte of the first argument as TRACInteger.parseBytes text, each followed by a
 * space, so the result ends in a space unless the input is empty.
 */
package bg.alpha.trac.primitive.bit;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACInteger;

public class BON{

    public static void action(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        if (active.length() >= 1) {
            byte[] input = active.getArg(1);
            ByteBuffer output = new ByteBuffer();
            for (int i = 0; i < input.length; i++) {
                output.add(TRACInteger.parseBytes(input[i]));
                output.add((byte) 32); // Add a space.
            }
            active.addValue(output.get());
        }
    }
}
