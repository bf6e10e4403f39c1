/*
 * Treats argument 0 of the active primitive as a form name and gives that form's text as the
 * call's value. For a macro form, the parameter slots are filled from the call's arguments first.
 * Recall results other than MACRO or TEXT add no value.
 */
package bg.alpha.trac.primitive;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.form.FormUtil;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Primitive;

public class Default {

    public static void action(BGAlphaTRAC trac) {
        Primitive active = trac.getActivePrimitive();
        if (active.length() >= 0) {
            ByteBuffer text = new ByteBuffer();
            int type = trac.formBuffer.recall(active.getArg(0), text);
            active.iSet();
            if (type == Form.MACRO) {
                // The name comes first, as in R, so twiddle <2> takes the first call argument.
                byte[][] fill = new byte[active.length()+1][];
                // fill[0] holds the name and fill[i] holds argument i, so a call with two
                // arguments builds three entries.
                for (int i = 0; i < fill.length; i++) fill[i] = active.getArg(i);
                active.addValue(FormUtil.fillMacro(text.get(), fill, true));
            } else if (type == Form.TEXT) {
                active.addValue(text.get());
            }
        }
    }
}
