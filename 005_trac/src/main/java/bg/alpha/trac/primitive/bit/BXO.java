/*
 * Parses the first argument as TRACHex and appends its toOctet form to the active primitive; a
 * TRACFormatException from parsing or toOctet leaves no value.
 */
package bg.alpha.trac.primitive.bit;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACFormatException;
import bg.alpha.trac.util.TRACHex;

public class BXO{
    public static void action(BGAlphaTRAC trac){
        Primitive active = trac.getActivePrimitive();
        if(active.length()>=1){
            byte[] input = active.getArg(1);
            try{
                TRACHex hex = new TRACHex(input);
                active.addValue(hex.toOctet());
            } catch (TRACFormatException tfe){

            }
        }
    }
}
