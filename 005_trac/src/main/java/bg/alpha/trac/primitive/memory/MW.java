package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.form.FormUtil;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      MW - memory twiddles to binary
 SIDE EFFECTS
      fbuf
 DESCRIPTION
      When <expr1> yields a text form, then the contents of the form are
      mapped into the binary representation, and the form is marked as
      a macro.  The null expression is returned.
</pre>
*/
public class MW {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        if (p.length() >= 1) {
            byte[] name = p.getArg(1);
            // Only text forms are converted.
            if (trac.formBuffer.isText(name)) {
                byte[] text = trac.formBuffer.getContents(name);
                try {
                    trac.formBuffer.setContents(name,
                            FormUtil.twiddleToBinary(text));
                } catch (Form.FormException fe) {
                    trac.ioHandler.output(fe.getMessage());
                }
                // The type becomes 3 even if setContents failed, leaving unconverted text marked
                // as macro.
                trac.formBuffer.setType(name, Form.MACRO);
            }
        }
    }
}
