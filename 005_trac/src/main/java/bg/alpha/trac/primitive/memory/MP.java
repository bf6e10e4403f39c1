package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.util.Primitive;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
<pre>
 NAME
      MP - memory punch to file
 SIDE EFFECTS
      filesystem
 DESCRIPTION
      When <expr1> yields a defined form, then the form named by
      <expr1> is written into the file specified by <expr2>.  If the
      file cannot be written, a message is sent to the user.  The null
      expression is returned.
</pre>
*/
public class MP {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        if (p.length() >= 2) {

            byte[] name = p.getArg(1);
            // A name that does not exist produces no message, unlike a null form below.
            if (trac.formBuffer.exists(name)) {
                String fn = new String(p.getArg(2));
                Form f = trac.formBuffer.getForm(name);
                // Reached only when exists is true but getForm returns null.
                if (f != null) {
                    try {
                        // An existing file is truncated and overwritten.
                        FileOutputStream fos = new FileOutputStream(fn);
                        // The form's byte image is written, in the same shape MF reads back.
                        fos.write(f.getBytes());
                        // A write failure skips close, leaving the stream open.
                        fos.close();
                    } catch (FileNotFoundException fnfe) {
                        trac.ioHandler.output("\nThe file " + fn +
                                " cannot be created.\n");
                    } catch (IOException ioe) {
                        trac.ioHandler.output("\nProblems writing to file " +
                                fn + ".\n");
                    }
                } else {
                    trac.ioHandler.
                        output("\nCannot find form " + new String(name) +
                                ".\n");
                }
            }
        }
    }
}
