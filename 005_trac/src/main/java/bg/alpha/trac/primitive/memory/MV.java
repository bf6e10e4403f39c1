package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.form.FormUtil;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      MV - memory contents to media
 SIDE EFFECTS
      fbuf
 DESCRIPTION
      When <expr1> yields a defined macro form, then the contents of
      that form are twiddled and the form is marked as text.  The null
      expression is returned.
</pre>
*/
public class MV {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        if (p.length() >= 1) {
            byte[] name = p.getArg(1);
            // Only macro forms are converted; text forms are left unchanged.
            if (trac.formBuffer.isMacro(name)) {
                byte[] btext = trac.formBuffer.getContents(name);
                try {
                    trac.formBuffer.setContents(name,
                            FormUtil.binaryToTwiddle(btext));
                } catch (Form.FormException fe) {
                    trac.ioHandler.output(fe.getMessage());
                }
                // The type becomes 1 even if setContents failed, so a failed conversion still
                // marks the form text.
                trac.formBuffer.setType(name, Form.TEXT);
            }
        }
    }
}
