package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      MT - memory tree
 SIDE EFFECTS
      none
 DESCRIPTION
      When <expr1> yields a node, the forms below that node are sent
      to the user.  MT returns the null expression.
</pre>
*/
public class MT {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        if (p.length() >= 1) {
            byte[] node = p.getArg(1);
            // A non-node argument prints nothing.
            if (trac.formBuffer.isNode(node)) {
                trac.ioHandler.output(trac.formBuffer.toString(node));
            }
        }
    }
}
