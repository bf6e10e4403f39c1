/*
 * Compares arguments 1 and 2 and gives argument 3 as the value when they match. Otherwise it gives
 * argument 4, or empty text when argument 4 is absent. Fewer than three arguments give no value.
 */
package bg.alpha.trac.primitive;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;

import java.util.Arrays;

public class E {

    public static void action(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        if (active.length() >= 3) {
            byte[] op1 = active.getArg(1);
            byte[] op2 = active.getArg(2);
            byte[] yes = active.getArg(3);
            byte[] no = new byte[0];
            if (active.length() >= 4) no = active.getArg(4);
            // Both length and every byte must match, so "ab" and "abc" are unequal.
            if (Arrays.equals(op1, op2)) active.addValue(yes); else active.addValue(no);
        }
    }
}
