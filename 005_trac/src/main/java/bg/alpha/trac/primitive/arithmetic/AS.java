/*
 * Subtracts the second argument from the first, both read as TRACIntegers, and appends the getInt
 * result of the difference to the active primitive.
 */
package bg.alpha.trac.primitive.arithmetic;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACFormatException;
import bg.alpha.trac.util.TRACInteger;

public class AS{
    public static void action(BGAlphaTRAC trac){
        Primitive active = trac.getActivePrimitive();
        if(active.length()>= 2){
            byte[] first = active.getArg(1);
            byte[] second = active.getArg(2);
            // Operand order follows first.subtract(second); a failed isInt check or a
            // TRACFormatException means nothing is appended.
            if(TRACInteger.isInt(first)&&TRACInteger.isInt(second)){
                try{
                    TRACInteger out = (new TRACInteger(first)).subtract(new TRACInteger(second));
                    active.addValue(out.getInt());
                } catch (TRACFormatException tfe){

                }
            }
        }
    }
}
