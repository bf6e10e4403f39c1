/*
 * Renders each byte of the first argument with TRACHex.findHex and appends the joined text to the
 * active primitive, using the optional second argument as a separator.
 */
package bg.alpha.trac.primitive.bit;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACHex;

public class BOX{

    public static void action(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        if (active.length() >= 1) {
            byte[] input = active.getArg(1);
            byte[] sep = null;
            if(active.length() >= 2)
                sep = active.getArg(2);
            ByteBuffer output = new ByteBuffer();
            for (int i = 0; i < input.length; i++) {
                output.add(TRACHex.findHex(input[i]));
                // The separator follows every byte, including the last, so two input bytes give
                // hex, sep, hex, sep; empty input gives an empty value.
                if(sep != null)
                    output.add(sep);
            }
            active.addValue(output.get());
        }
    }
}
