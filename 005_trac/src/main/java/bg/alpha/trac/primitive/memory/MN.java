package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      MN - memory name
 SIDE EFFECTS
      forms
 DESCRIPTION
      MN changes the name of the form in the form buffer that was
      designated by <expr1>'s value to the string value of <expr2>.
      The null expression is returned.
</pre>
*/
public class MN {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        // Both names are needed; otherwise nothing happens.
        if (p.length() >= 2) {
            byte[] oldName = p.getArg(1);
            byte[] newName = p.getArg(2);
            try {
                // Missing old names and invalid new names are reported through the form exception
                // message.
                trac.formBuffer.setName(oldName, newName);
            } catch (Form.FormException fe) {
                trac.ioHandler.output(fe.getMessage());
            }
        }
    }
}
