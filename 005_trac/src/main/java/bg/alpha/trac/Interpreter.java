package bg.alpha.trac;

import bg.alpha.trac.primitive.Default;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.TRACFormatException;

import java.lang.reflect.Method;
import java.util.HashMap;

public class Interpreter {
  
  BGAlphaTRAC trac;
  
  public static HashMap primitives;

  public Interpreter(BGAlphaTRAC tracProcess) {
		trac = tracProcess;
    init();
	}
  
  /* The interpreter extracts the first primitive symbol from the
     active storage and calls the action of that primitive */
  public void interpret() {
    Primitive active = trac.getActivePrimitive();
    callPrimitive(active.getMneumonic());
    // An active-mode value is pushed back for rescanning, a neutral one goes to the neutral
    // buffer, and a value with dGet set is dropped.
    if (active.hasValue()) {
  		if (active.iGet()) {
        trac.addToActiveBuffer(active.getValue());
      }else{
        if (!active.dGet()) {
          trac.addToNeutralBuffer(active.getValue());
        }  
      }  
    }	
  }
  
  private void callPrimitive(String mneumonic) {
    try {
      Class primitive;
      try {
        primitive = Class.forName(buildName(mneumonic));
      } catch (Exception e) {
        // A name that is no primitive but a stored form is a default form call.
        if (!trac.formBuffer.exists(trac.getActivePrimitive().getArg(0))) throw e;
        primitive = Default.class;
      }
      // The primitive class must declare a public static action method that takes a
      // BGAlphaTRAC (a Partition too); invoke passes null as the target.
      Method action = primitive.getMethod("action",new Class[]{BGAlphaTRAC.class});
      action.invoke(null, trac);
    } catch (Exception e) {
      e.printStackTrace();
      trac.ioHandler.output("\nНе мога да намеря примитив с таково име: "
        +mneumonic);
    }  
  }

  /* The full class name is built with the help of
     the TRAC primitive class groups. */  
  private String buildName(String mneumonic) throws TRACFormatException {
    String pathName ="bg.alpha.trac.primitive.";
    String className="";
    for (int i=0; i<mneumonic.length(); i++){
      char nextChar = mneumonic.charAt(i);
      className+=String.valueOf(Character.toUpperCase(nextChar));
      if (mneumonic.length()>1 && i==0) {
        // Keys are Byte objects, so a lookup with a Character or Integer would miss; a first
        // letter with no entry raises TRACFormatException.
        String type = (String)primitives.get(new Byte((byte)nextChar));
        if (type == null) {
          throw new TRACFormatException();
        }else{
          pathName+=type+".";
        }  
      }      
    }
    return pathName+className;  
  }
  
  private void init() {
    // The table is static and filled only by the first Interpreter created.
    if (primitives == null) {
      primitives = new HashMap(8);
      primitives.put(new Byte((byte)'a'), "arithmetic");
      primitives.put(new Byte((byte)'b'), "bit");
      primitives.put(new Byte((byte)'f'), "file");
      primitives.put(new Byte((byte)'m'), "memory");
      primitives.put(new Byte((byte)'n'), "network");
      primitives.put(new Byte((byte)'p'), "partition");
      primitives.put(new Byte((byte)'t'), "text");
      primitives.put(new Byte((byte)'x'), "date");    
    }
  }
}
