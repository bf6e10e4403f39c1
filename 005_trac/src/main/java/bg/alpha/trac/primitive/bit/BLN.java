/*
 * Parses the first argument as a TRACBinary, applies TRACBinary.NEG to its getFirst bytes and
 * appends the result to the active primitive.
 */
package bg.alpha.trac.primitive.bit;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACBinary;
import bg.alpha.trac.util.TRACFormatException;

public class BLN{
    public static void action(BGAlphaTRAC trac){
        Primitive active = trac.getActivePrimitive();
        if(active.length()>=2){
            try{
                TRACBinary bin1 = new TRACBinary(active.getArg(1));
                byte[] first = bin1.getFirst();
                active.addValue(TRACBinary.NEG(first));
            } catch (TRACFormatException tfe){
                // On a parse failure the second argument goes to zReturn, which is why two
                // arguments are required although only one is parsed.
                trac.zReturn(active.getArg(2));
            }
        }
    }
}
