package bg.alpha.trac.primitive;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.form.FormUtil;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Primitive;

/* (R) Read Function Form
*/
public class R {

    public static void action(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        if (active.length() >= 1) {
            ByteBuffer text = new ByteBuffer();
            int type = trac.formBuffer.recall(active.getArg(1), text);
            if (type == Form.MACRO) {
                byte[][] fill = new byte[active.length()][];
                for (int i = 0; i < fill.length; i++) fill[i] = active.getArg(i+1);
                active.addValue(FormUtil.fillMacro(text.get(), fill, active.iGet()));
            } else if (type == Form.TEXT) {
                active.addValue(text.get());
            }
        }
    }
}
