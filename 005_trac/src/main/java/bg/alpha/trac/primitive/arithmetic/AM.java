/*
 * Multiplies the first two arguments of the active primitive as TRACIntegers and appends the
 * getInt result of the product through addValue.
 */
package bg.alpha.trac.primitive.arithmetic;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACFormatException;
import bg.alpha.trac.util.TRACInteger;

public class AM{

    public static void action(BGAlphaTRAC trac){
        Primitive active = trac.getActivePrimitive();
        if(active.length()>= 2){
            byte[] first = active.getArg(1);
            byte[] second = active.getArg(2);
            // Fewer than two arguments, a non-integer operand, or a TRACFormatException from
            // parsing or multiply all leave the primitive without a value.
            if(TRACInteger.isInt(first)&&TRACInteger.isInt(second)){
                try{
                    TRACInteger out = (new TRACInteger(first)).multiply(new TRACInteger(second));
                    active.addValue(out.getInt());
                } catch (TRACFormatException tfe){

                }
            }
        }
    }
}
