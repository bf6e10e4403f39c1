package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;

import java.io.File;

/**
<pre>
 NAME
      ME - memory erase
 SIDE EFFECTS
      filesystem
 DESCRIPTION
      ME attempts to erase the file named by <expr>.  If the file
      cannot be erased, a message is sent to the user.  The null
      expression is returned.
</pre>
*/
public class ME {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        // With no argument nothing is done.
        if (p.length() >= 1) {
            // The name is decoded with the platform default charset.
            String fn = new String(p.getArg(1));
            try {
                File fd = new File(fn);
                // A false result covers both a missing file and one that cannot be removed; no
                // reason is given to the user.
                if (!fd.delete()) {
                    trac.ioHandler.output("the file " + fn +
                            " cannot be deleted");
                }
            } catch (NullPointerException npe) {
                trac.ioHandler.output("invalid file name " + fn);
            } catch (SecurityException se) {
                trac.ioHandler.output("you may not delete the file " + fn);
            }
        }
    }
}
