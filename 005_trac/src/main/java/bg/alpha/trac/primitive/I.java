/*
 * Reads from the I/O handler and gives the bytes read as the call's value.
 */
package bg.alpha.trac.primitive;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACInteger;

/* (I) Input - reads from the input device
*/
public class I {

    public static void action(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        // A negative count reads until META. It is kept when argument 1 is missing or is not an
        // integer.
        int num = -1;
        if (active.length() >= 1) {
            byte[] in = active.getArg(1);
            if (TRACInteger.isInt(in)) num = TRACInteger.parseInt(in);
        }
        active.addValue(trac.ioHandler.input(num));
    }
}
