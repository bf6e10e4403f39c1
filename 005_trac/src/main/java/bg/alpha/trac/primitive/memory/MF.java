package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.Form;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
<pre>
 NAME
      MF - memory fetch
 SIDE EFFECTS
      form
 DESCRIPTION
      When <expr1> yields a node and <expr2> names a readable file,
      then the form is read from the file and placed in the form
      buffer below that node.  Otherwise a message is sent to the user.
      The null expression is returned.
</pre>
*/
public class MF {
    public static void action(BGAlphaTRAC trac) {
        Primitive p = trac.getActivePrimitive();
        if (p.length() >= 2) {
            byte[] node = p.getArg(1);
            // The node is checked before the file is opened, so a bad node never touches the
            // filesystem.
            if (trac.formBuffer.isNode(node)) {
                String fileName = new String(p.getArg(2));
                ByteBuffer in = new ByteBuffer();
                try {
                    FileInputStream fis = new FileInputStream(fileName);
                    // This array is allocated on every call, whatever the file size, and bounds
                    // each read to 100,000,000 bytes.
                    byte[] buffer = new byte[100000000]; // 100M
                    int num; // num of bytes actually read
                    num = fis.read(buffer);
                    // read returns -1 at end of file; the loop also stops on a zero-byte read.
                    while (num > 0) {
                        // Only the first num bytes are copied, since the shared array keeps stale
                        // data past them.
                        in.add(TRACUtil.getBytes(buffer, 0, num));
                        num = fis.read(buffer);
                    }
                    fis.close();
                    // The form is parsed only after the whole file is read, so a parse error
                    // leaves the buffer unchanged.
                    Form f = Form.makeForm(in.get());
                    trac.formBuffer.add(f, node);
                } catch (Form.FormException fe) {
                    trac.ioHandler.output(fe.getMessage());
                } catch (FileNotFoundException fnfe) {
                    trac.ioHandler.output("\nThe file " + fileName +
                            " cannot be found.\n");
                } catch (IOException ioe) {
                    trac.ioHandler.output("\nProblems reading from file " +
                            fileName + ".\n");
                }
            } else {
                trac.ioHandler.output("\nThe node " + new String(node) +
                        " cannot be found");
            }
        }
    }
}
