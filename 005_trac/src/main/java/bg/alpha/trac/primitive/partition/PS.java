/*
 * Passes argument 1 of the active primitive to Runtime.exec as a command string; an IOException
 * from starting it is swallowed, and no value is added.
 */
package bg.alpha.trac.primitive.partition;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;

import java.io.IOException;

public class PS {
  // PS[(string)] 
  public static void action(BGAlphaTRAC trac)  { 
     Primitive p = trac.getActivePrimitive();
     if(p.length()>=1) try {
        Runtime.getRuntime().exec(new String(p.getArg(1)));
     } catch (IOException ioe) {};
  }
}
