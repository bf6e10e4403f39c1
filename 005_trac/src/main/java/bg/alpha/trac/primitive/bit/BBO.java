/*
 * Parses the first argument as a TRACBinary and appends its toOctet form to the active primitive;
 * input that throws TRACFormatException leaves no value.
 */
package bg.alpha.trac.primitive.bit;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACBinary;
import bg.alpha.trac.util.TRACFormatException;

public class BBO{
    public static void action(BGAlphaTRAC trac){
        Primitive active = trac.getActivePrimitive();
        if(active.length() >= 1){
            byte[] input = active.getArg(1);
            try{
                TRACBinary binary = new TRACBinary(input);
                active.addValue(binary.toOctet());
            } catch (TRACFormatException tfe){

            }
        }
    }
}
