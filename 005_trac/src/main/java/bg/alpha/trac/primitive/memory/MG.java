package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      MG - memory get
 SIDE EFFECTS
      fbuf
 DESCRIPTION
      When <expr1> yields a node, copies of the forms named by
      <expr2>...<exprn> are placed into the form buffer below node
      <expr1>.  Only defined forms are processed.  The null expression
      is returned.
</pre>
*/
public class MG {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        if (p.length() >= 2) {
            byte[] node = p.getArg(1);
            if (trac.formBuffer.isNode(node)) {
                // Arguments from 2 through length are form names; each is handled on its own, so
                // one failure does not stop the rest.
                for (int i = 2; i <= p.length(); i++) {
                    byte[] name = p.getArg(i);
                    Form f = trac.formBuffer.getForm(name);
                    // Undefined names are skipped silently.
                    if (f != null) {
                        try {
                            // A failed add reports its message and the loop continues.
                            trac.formBuffer.add(f, node);
                        } catch (Form.FormException fe) {
                            trac.ioHandler.output(fe.getMessage()); 
                        }
                    }
                }
            }
        }
    }
}
