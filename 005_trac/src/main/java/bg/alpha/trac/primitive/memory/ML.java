package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Primitive;

import java.util.Iterator;

/**
<pre>
 NAME
      ML - memory list
 SIDE EFFECTS
      prefix flag (MLf, MLo)
 DESCRIPTION
      If <expr2> yields a node, ML yields a list of the names of the
      forms below that node, each preceded by the value of <expr1>.
      Each name is the node followed by the form name, passed through
      the prefix setting of the form buffer.

      MLf turns the prefixing off; MLo turns it on.
</pre>
*/
public class ML {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        String mneumonic = p.getMneumonic();
        // The plain two-letter mnemonic lists; a three-letter one only sets the prefix flag and
        // lists nothing.
        if (mneumonic.length() == 2) {
            if (p.length() >= 2) {
                byte[] node = p.getArg(2);
                if (trac.formBuffer.isNode(node)) {
                    byte[] sep = p.getArg(1);
                    ByteBuffer result = new ByteBuffer();
                    Iterator sub = trac.formBuffer.getSubForms(node);
                    // A null iterator returns nothing, while a node with no subforms returns an
                    // empty value.
                    if (sub != null) {
                        while (sub.hasNext()) {
                            // The separator comes before every name, including the first:
                            // separator "," and names a, b give ",<a>,<b>" after prefixing.
                            result.add(sep);
                            // Each entry is the node bytes followed by the subform name, then
                            // passed through the prefix setting.
                            ByteBuffer temp = new ByteBuffer(node);
                            temp.add((byte[])sub.next());
                            result.
                                add(trac.formBuffer.addPrefix(temp.get()));
                        }
                        p.addValue(result.get());
                    }
                }
            }
        } else if (mneumonic.length() == 3) {
            // Any other third character leaves the flag unchanged.
            if (mneumonic.charAt(2) == 'f') {
                trac.formBuffer.PREFIX = false;
            }
            if (mneumonic.charAt(2) == 'o') {
                trac.formBuffer.PREFIX = true;
            }
        }
    }
}
