package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Primitive;

/**
<pre>
 NAME
      MS - memory substitute
 SIDE EFFECTS
      fbuf
 DESCRIPTION
      When <expr1> yields a text form, then the occurrences of the
      values of <expr2>, <expr3>,...,<exprn> within the contents of
      that form are replaced with the twiddles <2>, <3>,...,<n>.
      The null expression is returned.
</pre>
*/
public class MS {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        if (p.length() >= 2) {
            byte[] name = p.getArg(1);
            // Only text forms are changed; other types are left silently.
            if (trac.formBuffer.isText(name)) {
                ByteBuffer contents =
                    new ByteBuffer(trac.formBuffer.getContents(name));
                for (int i = 2; i <= p.length(); i++) {
                   // The twiddle number is the argument position, so the second argument becomes
                   // "<2>".
                   byte[] twid = ("<" + Integer.toString(i) + ">").getBytes();
                    byte[] text = p.getArg(i);
                    // Arguments are replaced one after another, so later ones can match text made
                    // by earlier replacements.
                    // An empty argument matches nothing.
                    for (int k = 0; text.length > 0 && k < contents.size(); k++) {
                        int m = 0;
                        // Matching relies on contents.get past the end failing to equal text.
                        while (m < text.length &&
                                contents.get(k + m) == text[m]) {
                            m++;
                        }
                        if (m == text.length) {
                            // The match is replaced in place: "abcab" with "ab" as argument 2
                            // becomes "<2>c<2>".
                            contents.remove(k, m);
                            contents.add(twid, k);
                            // continue after the inserted twiddle
                            k += twid.length - 1;
                        }
                    }
                }
                try {
                    trac.formBuffer.setContents(name, contents.get());
                } catch (Form.FormException fe) {
                    trac.ioHandler.output(fe.getMessage());
                }
            }
        }
    }
}
