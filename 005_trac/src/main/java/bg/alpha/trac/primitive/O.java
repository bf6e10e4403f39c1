/*
 * Writes argument 1 of the active primitive to the output device. With no arguments, nothing is
 * written.
 */
package bg.alpha.trac.primitive;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;

/* (O) Output
*/
public class O {

    public static void action(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        if (active.length() >= 1) {
            trac.ioHandler.output(active.getArg(1));
        }
    }
}
