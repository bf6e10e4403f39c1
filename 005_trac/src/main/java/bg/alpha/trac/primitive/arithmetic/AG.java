/*
 * Compares the first two arguments as TRACIntegers and appends one of the next three arguments
 * unchanged: the third when the first is greater, the fifth when the second is greater, the fourth
 * when they are equal.
 */
package bg.alpha.trac.primitive.arithmetic;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACFormatException;
import bg.alpha.trac.util.TRACInteger;

public class AG{
    public static void action(BGAlphaTRAC trac){
        Primitive active = trac.getActivePrimitive();
        if(active.length()>= 5){
            byte[] first = active.getArg(1);
            byte[] second = active.getArg(2);
            if(TRACInteger.isInt(first)&&TRACInteger.isInt(second)){
                try{
                    TRACInteger firstInt = new TRACInteger(first);
                    TRACInteger secondInt = new TRACInteger(second);
                    // Two greaterThan calls choose the branch, so equality is the case left over;
                    // for arguments 7 and 3 the third argument is appended.
                    if(firstInt.greaterThan(secondInt))
                        active.addValue(active.getArg(3));
                    else if(secondInt.greaterThan(firstInt))
                        active.addValue(active.getArg(5));
                    else
                        active.addValue(active.getArg(4));
                } catch (TRACFormatException tfe){

                }
            }
        }
    }
}
