/*
 * Deletes from the form buffer every form named by the active primitive's arguments 1 through
 * length().
 */
package bg.alpha.trac.primitive;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;

public class D {

    public static void action(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        for (int i = 1; i <= active.length(); i++) trac.formBuffer.delete(active.getArg(i));
    }
}
