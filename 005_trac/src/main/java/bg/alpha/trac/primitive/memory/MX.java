package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      MX - memory explode
 SIDE EFFECTS
      form, forms count
 DESCRIPTION
      When <expr1> yields a node, that node is exploded in the form
      buffer.  Otherwise no action is taken.  The null expression is
      returned.
</pre>
*/
public class MX {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        if (p.length() >= 1) {
            byte[] node = p.getArg(1);
            // Non-node arguments are ignored without a message.
            if (trac.formBuffer.isNode(node)) {
                // The node's forms are exploded in place in the shared buffer.
                trac.formBuffer.explode(node);
            }
        }
    }
}
