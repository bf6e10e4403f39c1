/*
 * Parses the first two arguments as TRACBinary values, combines their getFirst byte arrays with
 * TRACBinary.AND and appends the result to the active primitive.
 */
package bg.alpha.trac.primitive.bit;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACBinary;
import bg.alpha.trac.util.TRACFormatException;

public class BLA{

    public static void action(BGAlphaTRAC trac){
        Primitive active = trac.getActivePrimitive();
        if(active.length()>=3){
            try{
                TRACBinary bin1 = new TRACBinary(active.getArg(1));
                TRACBinary bin2 = new TRACBinary(active.getArg(2));
                byte[] first = bin1.getFirst();
                byte[] second = bin2.getFirst();
                active.addValue(TRACBinary.AND(first, second));
            } catch (TRACFormatException tfe){
                // When either argument fails to parse, the third argument goes to zReturn and no
                // value is appended.
                trac.zReturn(active.getArg(3));
            }
        }
    }
}
