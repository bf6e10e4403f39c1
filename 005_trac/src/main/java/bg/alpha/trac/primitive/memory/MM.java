package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.form.FormUtil;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      MM - memory as macro
 SIDE EFFECTS
      forms
 DESCRIPTION
      When <expr1> yields a non-node form name, MM stores a macro form
      with that name.  The form's contents are <expr2> with its twiddles
      mapped into the binary representation.  The null expression is
      returned.
</pre>
 */

public class MM {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        if (p.length() >= 2) {
            byte[] name = p.getArg(1);
            // Names that are node names are rejected silently so a node cannot be overwritten by a
            // macro.
            if (!FormUtil.isNode(name)) {
                // Twiddles are converted before storing, so the stored contents are already
                // binary.
                byte[] text = FormUtil.twiddleToBinary(p.getArg(2));
                try {
                    // A failed store reports the form's message and returns nothing.
                    trac.formBuffer.addMacroForm(name, text);
                } catch (Form.FormException fe) {
                    trac.ioHandler.output(fe.getMessage());
                }

            }
        }
    }
}
