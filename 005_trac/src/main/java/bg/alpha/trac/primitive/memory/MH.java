package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      MH - memory have
 SIDE EFFECTS
      none
 DESCRIPTION
      When <expr1> yields a form that is defined, <expr2> is returned
      to the caller; otherwise <expr3> (the failure case) is returned.
      If <expr3> is omitted, the null expression is returned.
</pre>
*/
public class MH {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        // With fewer than two arguments nothing is returned, even when the form exists.
        if (p.length() >= 2) {
            if (trac.formBuffer.exists(p.getArg(1))) {
                p.addValue(p.getArg(2));
            } else if (p.length() >= 3) {
                p.addValue(p.getArg(3));
            }
        }
    }
}
