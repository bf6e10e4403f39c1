/*
 * Reads arguments from the active primitive, hands them with the interpreter to Partition, and
 * appends the partition's result as the primitive's value; arguments 2 and 3 default to the shared
 * empty buffer when absent, and with no arguments nothing is appended.
 */
package bg.alpha.trac.primitive.partition;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Partition;
import bg.alpha.trac.util.Primitive;

public class PC {
  // Runs a partition of the script in argument 1 with optional arguments 2 and 3
  public static void action(BGAlphaTRAC trac)  {
     Primitive p = trac.getActivePrimitive();
     if(p.length()>=1) {
       byte[] N = ByteBuffer.EMPTY;
       byte[] M = ByteBuffer.EMPTY;         
       byte[] script = p.getArg(1);
       if(p.length()>=2) N = p.getArg(2);
       if(p.length()>=3) M = p.getArg(3);
       p.addValue(new Partition(script, N, M, trac).getResult());
     };
  }
}
