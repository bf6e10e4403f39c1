/*
 * Stores a form under the name in argument 1. With a second argument it saves that text as a text
 * form. With only a name, it creates a node form if FormUtil.isNode accepts the name. Form errors
 * are written to the output device instead of being thrown.
 */
package bg.alpha.trac.primitive;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.form.FormUtil;
import bg.alpha.trac.util.Primitive;

/* (S) Save Form
*/
public class S {

    public static void action(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        if (active.length() >= 1) {
            byte[] name = active.getArg(1);
            // Arguments after the second are ignored.
            if (active.length() >= 2) {
                byte[] text = active.getArg(2);
                try {
                    trac.formBuffer.addTextForm(name, text);
                } catch (Form.FormException fe) {
                    trac.ioHandler.output(fe.getMessage());
                }
            } else if (FormUtil.isNode(name)) {
                try {
                    trac.formBuffer.addNodeForm(name);
                } catch (Form.FormException fe) {
                    trac.ioHandler.output(fe.getMessage());
                }
            }
        }
    }
}
