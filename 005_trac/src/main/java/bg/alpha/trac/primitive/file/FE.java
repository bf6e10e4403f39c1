package bg.alpha.trac.primitive.file;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;

import java.io.File;

/**
<pre>
 NAME
      FE - file erase
 SIDE EFFECTS
      filesystem
 DESCRIPTION
      FE attempts to erase the file named by <expr>.  If the file
      cannot be erased, a message is sent to the user.  The null
      expression is returned.
</pre>
*/
public class FE {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        // With no argument nothing is done and no message is sent.
        if (p.length() >= 1) {
            // The argument bytes are decoded with the platform default charset, so non-ASCII names
            // depend on the runtime encoding.
            String fn = new String(p.getArg(1));
            try {
                File fd = new File(fn);
                // delete returns false rather than throwing when the file is missing or is a
                // non-empty directory.
                if (!fd.delete()) {
                    trac.ioHandler.output("the file " + fn +
                            " cannot be deleted");
                }
            } catch (NullPointerException npe) {
                trac.ioHandler.output("invalid file name " + fn);
            } catch (SecurityException se) {
                trac.ioHandler.output("you are not allowed to delete " + fn);
            }
        }
    }
}
