/*
 * Interprets a macro-style program text. run() scans characters from an Io buffer and builds
 * nested active "#(" and neutral "##(" call expressions on a stack. When a call closes, eval()
 * looks up its name in the primitives table and invokes the public method of that name by
 * reflection. Each primitive takes a Function whose args list holds the call name at index 0 and
 * its arguments after it, and returns a char[] result or null. An active call's result is pushed
 * back into the input, while a neutral call's result is appended to the enclosing expression as
 * text. Primitives share the forms map of named strings, the fileHandles map, the output buffer,
 * the trace and stop flags and the Pool and ZCPool singletons, and initialize() must run before
 * run() because only it fills primitives and seeds the stack.
 */
package bg.alpha.trac.test;

import bg.alpha.base.ZC66;
import bg.alpha.base.ZCP;
import bg.alpha.base.ZCPool;
import bg.alpha.zcp.client.Connection;
import bg.alpha.zcp.client.Pool;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class Processor {
    /**
     * Tolerance used by eqn and grn when comparing numbers, so 0.1 and 0.10000000001, which differ
     * by 1e-11, count as equal.
     */
    static final double EPSILON = 1e-10;
    /**
     * Returns argument i as a char array, or null when the index is out of range or the element is
     * null, because the exception from get or toCharArray is caught; index 0 is the call name, so
     * real arguments start at 1.
     */
    char[] list_get(List<String> list_,int i)
    {
        char[] r = null;
        try{
            r= (list_.get(i)).toCharArray();
        }catch(Exception e){
            r=null;
        }
        return r;
    }
    /**
     * Input buffer that the run loop reads from; initialize and setProgram replace it, and it is
     * still null after the no-argument constructor.
     */
    Io io = null;
    /**
     * Named strings (forms) keyed by name, each held as a Form. If a name is absent, forms.get
     * returns null, and a primitive that then calls into the Form either swallows the exception
     * and returns null or lets it reach eval, which rethrows it as a TracError.
     */
    Map forms = null;
    /**
     * Open files keyed by the handle name passed to oi, oo or oa; cf closes and removes an entry,
     * and initialize leaves this map as it is.
     */
    Map<String,FileHandle> fileHandles = null;
    /**
     * Last text passed to ps or outs; each call overwrites it rather than adding to it, and
     * retOutput and cleanOutput read and reset it.
     */
    char[] output;
    /**
     * When set, eq, eqn and cl print diagnostic lines and run prints the stack, the forms and the
     * output after its loop; both constructors start it as true.
     */
    boolean trace;
    /**
     * Set by ex; the run loop checks it before each character, and initialize and setProgram clear
     * it.
     */
    boolean stop;
    Pool pool=null;
    ZCPool zcpool=null;

    /**
     * Maps every call name, long alias and symbol accepted in a program to the name of the public
     * method that eval invokes; several keys share one method, for example "+" and "ad".
     */
    Map primitives;
    /**
     * Stack of open expressions; initialize seeds it with a Root, and push and pop keep cur_expr
     * pointing at its top.
     */
    Stack stack;
    /**
     * Expression currently receiving characters; after push or pop it is always the top of the
     * stack.
     */
    Expr cur_expr;
    /**
     * Leaves io, pool and zcpool null and primitives and stack unset, so initialize must be called
     * before run.
     */
    public Processor(){
        io = null;
        forms = new HashMap();
        fileHandles= new HashMap<String,FileHandle>();
        output = null;
        trace = true;
        stop = false;
        pool = null;
        zcpool =  null;
    }
    /**
     * Sets up the input and both pool singletons, but primitives and stack stay unset until
     * initialize, which also rebuilds forms and io.
     */
    public Processor(char[] program) {
        io = new Io(program);
        forms = new HashMap();
        fileHandles= new HashMap<String,FileHandle>();
        output = null;
        trace = true;
        stop = false;
        pool = Pool.getInstance();
        zcpool = ZCPool.getInstance();
    }
    public synchronized boolean isTrace() {
        return trace;
    }
    /**
     * Turns tracing on; it returns null, so the call adds no text to the program.
     */
    public synchronized char[] tn(Function f) {
        trace = true;
        return null;
    }
    /**
     * Turns tracing off; it also returns null.
     */
    public synchronized char[] tf(Function f) {
        trace = false;
        return null;
    }
    /**
     * Defines the form named by argument 1 with argument 2 as its contents, replacing any earlier
     * form of that name together with any segment markers it held.
     */
    public synchronized char[] ds(Function f) {
        char[] key   = list_get(f.args,1);
        char[] value = list_get(f.args,2);
        forms.put(new String(key),new Form(new String(value)));
        return null;
    }
    /**
     * Prints argument 1 to standard output without a newline and keeps it as output. A missing
     * argument makes new String(null) throw, and the empty catch absorbs it, so nothing is printed
     * or stored.
     */
    public synchronized char[] ps(Function f) {
        try {
            char[] s = list_get(f.args,1);
            System.out.print(new String(s));
            output = s;
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Works like ps but only records the text in output, without printing it.
     */
    public synchronized char[] outs(Function f) {
        try {
            char[] s = list_get(f.args,1);
            output = s;
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Converts text to a double and yields 0 when the text is not a number, so "abc" counts as 0
     * in arithmetic and in the numeric comparisons.
     */
    private double parseDouble(String value) {
        double result = 0f;
        try {
            result = Double.parseDouble(value);
        }
        catch (NumberFormatException e) { }
        return result;
    }
    /**
     * Adds arguments 1 and 2 as doubles and returns Double.toString of the sum, so "1" and "2"
     * give "3.0", and "abc" and "2" give "2.0".
     */
    public synchronized char[] ad(Function f) {
        double num1 = parseDouble(new String(list_get(f.args,1)));
        double num2 = parseDouble(new String(list_get(f.args,2)));
        return (new Double(num1 + num2)).toString().toCharArray();
    }
    /**
     * Subtracts argument 2 from argument 1, so "5" and "7" give "-2.0".
     */
    public synchronized char[] su(Function f) {
        double num1 = parseDouble(new String(list_get(f.args,1)));
        double num2 = parseDouble(new String(list_get(f.args,2)));
        return (new Double(num1 - num2)).toString().toCharArray();
    }
    /**
     * Multiplies the two arguments, so "2.5" and "4" give "10.0".
     */
    public synchronized char[] ml(Function f) {
        double num1 = parseDouble(new String(list_get(f.args,1)));
        double num2 = parseDouble(new String(list_get(f.args,2)));
        return (new Double(num1 * num2)).toString().toCharArray();
    }
    /**
     * Divides in floating point, so a zero divisor gives a result instead of an exception: "1" and
     * "0" give "Infinity", and "0" and "0" give "NaN".
     */
    public synchronized char[] dv(Function f) {
        double num1 = parseDouble(new String(list_get(f.args,1)));
        double num2 = parseDouble(new String(list_get(f.args,2)));
        return (new Double(num1 / num2)).toString().toCharArray();
    }
    /**
     * Compares arguments 1 and 2 as exact strings and returns argument 3 when they match and
     * argument 4 otherwise. Unlike eqn, "1" and "1.0" differ here. Any exception, such as one from
     * a missing argument, yields null.
     */
    public synchronized char[] eq(Function f) {
        char[] eq_result=null, neq_result;
        try {
        String s1 = new String(list_get(f.args,1));
        String s2 = new String(list_get(f.args,2));
        	
           eq_result = list_get(f.args,3);
           neq_result = list_get(f.args,4);
       
           // With tracing on, new String on a missing argument 3 or 4 throws, so the call returns
           // null instead of either branch.
           if (isTrace()){
               System.out.println("s1="+s1+",s2="+s2+",eq_result="+new String(eq_result)+",neq_result="+new String(neq_result));
           }

           if(!s1.equals(s2)) 
           	 return neq_result;
           else
           	 return eq_result;	
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Numeric equality test within EPSILON. "2" and "2.0" match and return argument 3, and because
     * non-numbers count as 0, "abc" equals "0".
     */
    public synchronized char[] eqn(Function f) {
        double num1 = parseDouble(new String(list_get(f.args,1)));
        double num2 = parseDouble(new String(list_get(f.args,2)));
        char[] eq_result = list_get(f.args,3);
        char[] neq_result = list_get(f.args,4);
        if (isTrace()) {
            System.out.println("num1="+num1+",num2="+num2+",eq_result="+new String(eq_result)+",neq_result="+new String(neq_result));
        }
        // Strictly less than: a difference of exactly EPSILON counts as unequal here, while grn
        // accepts it.
        if (Math.abs(num1 - num2) < EPSILON){
            return eq_result;
        }
        else{
            return neq_result;
        }
    }
    /**
     * Lexicographic comparison. It returns argument 3 when argument 1 sorts at or after argument 2
     * and argument 4 when it sorts before. "b" against "a" gives argument 3, while "10" against
     * "9" gives argument 4 because '1' precedes '9'.
     */
    public synchronized char[] gr(Function f) {
        char[] then_result, else_result;
        try {
            String s1 = new String(list_get(f.args,1));
            String s2 = new String(list_get(f.args,2));
            then_result = list_get(f.args,3);
            else_result = list_get(f.args,4);
            if (s1.compareTo(s2) < 0){
                return else_result;
            }else{
                return then_result;
            }
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Numeric counterpart of gr. It returns argument 3 when argument 1 is at least argument 2, or
     * below it by no more than EPSILON, so 10 against 9 and 9 against 9 give argument 3, and 8
     * against 9 gives argument 4.
     */
    public synchronized char[] grn(Function f) {
        double num1 = parseDouble(new String(list_get(f.args,1)));
        double num2 = parseDouble(new String(list_get(f.args,2)));
        char[] then_result = list_get(f.args,3);
        char[] else_result = list_get(f.args,4);
        if ((num1 - num2 >= 0) || (Math.abs(num1 - num2) <= EPSILON)){
            return then_result;
        }else{
            return else_result;
        }
    }
    /**
     * Marks parameters in a form. Every occurrence of each argument from index 2 on is replaced by
     * a two-character marker: char 65535 followed by the parameter's 1-based position. For
     * ss(greet,NAME,CITY), NAME becomes marker 1 and CITY marker 2. The arguments are processed in
     * order, so later ones are searched in text that is already marked. An empty argument would
     * make String.replace insert its marker between every character. A missing form ends in the
     * empty catch with nothing changed.
     */
    public synchronized char[] ss(Function f) {
        try {
            String form_key = f.args.get(1);
            Form form = (Form) forms.get(form_key);
            String form_marked = form.getContents();
            // The counter is a char so that it can be stored directly as the marker's second
            // character; it runs from 1 to size-2, one value for each argument after the form
            // name.
            for (char i = 1; i < f.args.size()-1; ++i) {

                String arg = f.args.get(i+1);
                char[] marker = new char[2];
                marker[0] = (char) 65535;
                marker[1] = i;

                form_marked = form_marked.replace(arg,new String(marker));
            }
            // Stores a new Form built from the marked text in place of the old one.
            forms.put(form_key,new Form(form_marked));
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Fills in a segmented form by replacing marker i with argument i+1, so cl(greet,Ann,Rome)
     * turns marker 1 into "Ann" and marker 2 into "Rome". Markers with no matching argument stay
     * in the result. The stored form is left unchanged. A missing form yields null.
     */
    public synchronized char[] cl(Function f) {
        try {
            String form_key = f.args.get(1);
            Form form = (Form) forms.get(form_key);
            String form_processed = form.getContents();
            for (char i = 1; i < f.args.size()-1; ++i) {
                String arg = f.args.get(i+1);
                char[] marker = new char[2];
                marker[0] = (char) 65535;
                marker[1] = i;
                form_processed = form_processed.replace(new String(marker),arg);
                // Prints the partly filled text after each substitution, so with tracing on there
                // is one line per argument.
                if (isTrace()) {
                    System.out.println("~form_processed: "+form_processed);
                }
            }
            return form_processed.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Returns the form's contents as stored, markers included; a missing form yields null.
     */
    public synchronized char[] gs(Function f) {
        try {
            String form_key = f.args.get(1);
            Form form = (Form) forms.get(form_key);
            return form.getContents().toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Passes arguments 2 and 3 to Form.Replace. Nothing is caught here, so a missing form or
     * argument reaches eval and becomes a TracError.
     */
    public synchronized char[] is(Function f) {
        String form_key = f.args.get(1);
        Form form = (Form) forms.get(form_key);
        String X = f.args.get(2);
        String Y = f.args.get(3);
        form.Replace(X,Y);
        return null;
    }
    /**
     * Returns the single character that Form.getCharacter yields. When getCharacter throws
     * TracError, it returns argument 2, or null if that element is null.
     */
    public synchronized char[] cc(Function f) {
        char[] cResult=new char[1];
        String form_key = f.args.get(1);
        Form form = (Form) forms.get(form_key);
        String F = f.args.get(2);
        try {
            cResult[0] = form.getCharacter();
            return cResult;
        }catch (TracError e) {
            if (F==null)
                return null;
            return F.toCharArray();
        }
    }
    /**
     * Deletes every form named in arguments 1 onward and skips names that have no form.
     */
    public synchronized char[] dd(Function f) {
        try {
            for (char i = 0; i < f.args.size()-1; ++i) {
                String key = f.args.get(i+1);
                if (forms.containsKey(key)) {
                    forms.remove(key);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Empties the form table; open files and pool connections are not touched.
     */
    public synchronized char[] da(Function f) {
        forms.clear();
        return null;
    }
    /**
     * Asks the form for a segment, passing the same 65535 lead character that ss writes at the
     * start of each marker; on TracError it returns argument 2.
     */
    public synchronized char[] cs(Function f) {
        String form_key = f.args.get(1);
        Form form = (Form) forms.get(form_key);
        String F = f.args.get(2);
        try {
            return form.getSegment((char) 65535).toCharArray();
        }
        catch (TracError e) {
            return F.toCharArray();
        }
    }
    /**
     * Calls pointAfter with argument 2 and returns null on success, or argument 3 when the form
     * raises TracError.
     */
    public synchronized char[] in(Function f) {
        String form_key = f.args.get(1);
        Form form = (Form) forms.get(form_key);
        String X = f.args.get(2);
        String F = f.args.get(3);
        try {
            form.pointAfter(X);
            return null;
        }
        catch (TracError e) {
            return F.toCharArray();
        }
    }
    /**
     * Resets the form's pointer through resetPointer and adds no text.
     */
    public synchronized char[] cr(Function f) {
        String form_key = f.args.get(1);
        Form form = (Form) forms.get(form_key);
        form.resetPointer();
        return null;
    }
    /**
     * Same ordering rule as gr, but it reads elements with List.get and catches nothing, so a
     * missing argument fails through eval instead of returning null.
     */
    public synchronized char[] ta(Function f) {
        String s1 = f.args.get(1);
        String s2 = f.args.get(2);
        String sTrue = f.args.get(3);
        String sFalse = f.args.get(4);
        if (s1.compareTo(s2) >= 0){
            return sTrue.toCharArray();
        }
        else {
            return sFalse.toCharArray();
        }

    }
    /**
     * Converts a decimal code to the character with that code, so "65" gives "A". The int is cast
     * to char, so only the low 16 bits remain and 65601 also gives "A". Non-numeric text gives the
     * character '0', and a null argument gives "0".
     */
    public synchronized char[] tcu(Function f) {
        String s1 = f.args.get(1);
        if (s1 == null) {
            return "0".toCharArray();
        }
        char code = '0';
        try {
            code = (char) Integer.parseInt(s1);
        }
        catch (NumberFormatException e) { }
        char[] ca=new char[1];
         ca[0]=code;
        return ca;

    }
    /**
     * Returns the decimal code of argument 1's first character, so "A" gives "65". An empty
     * argument throws StringIndexOutOfBoundsException, which eval reports as a TracError.
     */
    public synchronized char[] tcn(Function f) {
        String s1 = f.args.get(1);
        return (new Integer(s1.charAt(0))).toString().toCharArray();
    }
    /**
     * Returns the number of characters given by argument 2 through getChars, or argument 3 on
     * TracError. A non-integer count throws NumberFormatException before the try, and eval turns
     * it into a TracError.
     */
    public synchronized char[] tl(Function f) {
        String form_key = f.args.get(1);
        int chars = Integer.parseInt(f.args.get(2));
        String onError = f.args.get(3);
        Form form = (Form) forms.get(form_key);
        try {
            return form.getChars(chars).toCharArray();
        }
        catch (TracError e) {
            return onError.toCharArray();
        }
    }
    /**
     * Returns the form's getLength value as a decimal string.
     */
    public synchronized char[] len(Function f) {
        String form_key=f.args.get(1);
        Form form = (Form) forms.get(form_key);
        return (new Integer(form.getLength())).toString().toCharArray();
    }
    /**
     * Returns the text that readFromBegining yields; no errors are handled here.
     */
    public synchronized char[] tpb(Function f) {
        String form_key=f.args.get(1);
        Form form = (Form) forms.get(form_key);
        return form.readFromBegining().toCharArray();
    }
    /**
     * Returns the text that readToEnd yields; no errors are handled here.
     */
    public synchronized char[] tpe(Function f) {
        String form_key=f.args.get(1);
        Form form = (Form) forms.get(form_key);
        return form.readToEnd().toCharArray();
    }
    /**
     * Returns the form's pointer as a decimal string, in the form that tps accepts back.
     */
    public synchronized char[] tpr(Function f) {
        String form_key = f.args.get(1);
        Form form = (Form) forms.get(form_key);
        String sPointer = (new Integer(form.getPointer())).toString();
        return sPointer.toCharArray();
    }
    /**
     * Sets the form's pointer to argument 2 rounded to the nearest integer, so "2.6" gives 3 and
     * non-numeric text gives 0.
     */
    public synchronized char[] tps(Function f) {
        String  form_key= f.args.get(1);
        String sPointer = f.args.get(2);
        int pointer = (int) Math.round(parseDouble(sPointer));
        Form form = ((Form) forms.get(form_key));
        form.setPointer(pointer);
        return null;
    }
    /**
     * Passes arguments 2 and 3 to Form.ReplaceFirst.
     */
    public synchronized char[] trf(Function f) {
        String form_key = f.args.get(1);
        Form form=(Form) forms.get(form_key);
        String X = f.args.get(2);
        String Y =f.args.get(3);
        form.ReplaceFirst(X,Y);
        return null;
    }
    /**
     * Returns the copy that segmentCopy makes between arguments 2 and 3, or argument 4 when it
     * raises TracError.
     */
    public synchronized char[] ts(Function f) {
        String form_key = f.args.get(1);
        String match1 = f.args.get(2);
        String match2 = f.args.get(3);
        String onError= f.args.get(4);
        Form form = (Form) forms.get(form_key);
        try {
            return form.segmentCopy(match1, match2).toCharArray();
        }
        catch (TracError e) {
            return onError.toCharArray();
        }

    }
    /**
     * Returns argument 3 when textInclusionTest accepts argument 2 for the form, and argument 4
     * otherwise.
     */
    public synchronized char[] tt(Function f) {
        String form_key=f.args.get(1);
        String match1=f.args.get(2);
        String onTrue = f.args.get(3);
        String onFalse = f.args.get(4);
        Form form = (Form) forms.get(form_key);
        if (form.textInclusionTest(match1)){
            return onTrue.toCharArray();
        }
        else {
            return onFalse.toCharArray();
        }

    }
    /**
     * Case-insensitive variant of tt through caseInsentisiveTextInclusionTest.
     */
    public synchronized char[] ttc(Function f) {
        String form_key=f.args.get(1);
        String match1=f.args.get(2);
        String onTrue = f.args.get(3);
        String onFalse = f.args.get(4);
        Form form = (Form) forms.get(form_key);
        if (form.caseInsentisiveTextInclusionTest(match1)){
            return onTrue.toCharArray();
        }
        else {
            return onFalse.toCharArray();
        }
    }
    /**
     * Bitwise OR of two decimal longs, so "12" and "10" give "14". Text that Long.parseLong
     * rejects, including "1.5", gives null.
     */
    public synchronized char[] bu(Function f) {
        try {
            long num1 = Long.parseLong(new String(list_get(f.args,1)));
            long num2 = Long.parseLong(new String(list_get(f.args,2)));
            return (new Long(num1 | num2)).toString().toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Bitwise AND of two decimal longs, so "12" and "10" give "8".
     */
    public synchronized char[] bi(Function f) {
        try {
            long num1 = Long.parseLong(new String(list_get(f.args,1)));
            long num2 = Long.parseLong(new String(list_get(f.args,2)));
            return (new Long(num1 & num2)).toString().toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Bitwise complement of one long, so "5" gives "-6" and "0" gives "-1".
     */
    public synchronized char[] bc(Function f) {
        try {
            long num1 = Long.parseLong(new String(list_get(f.args,1)));
            return (new Long(~num1)).toString().toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Joins all form names with argument 1 between them, as in "a,b" for the divider ",". The
     * order follows HashMap iteration and is not sorted. An empty table gives an empty result.
     */
    public synchronized char[] ln(Function f) {
        String sDivider = f.args.get(1);
        StringBuilder sb = new StringBuilder();
        if (forms != null) {
            Set s = forms.keySet();
            if (s != null) {
                Iterator it = forms.keySet().iterator();
                while(it.hasNext()) {
                    String key = (String) it.next();
                    sb.append(key);
                    if (it.hasNext()) {
                        sb.append(sDivider);
                    }
                }
            }
        }
        return sb.toString().toCharArray();
    }
    /**
     * Prints the named form's contents with a newline; it adds no text to the program.
     */
    public synchronized char[] pf(Function f) {
        String sName = f.args.get(1);
        Form form = (Form) forms.get(sName);
        System.out.println(form.getContents());
        return null;
    }
    /**
     * Opens the file named by argument 2 for reading and registers it under handle argument 1,
     * replacing any entry of that name. It returns argument 3 when FileHandle throws
     * FileNotFoundException.
     */
    public synchronized char[] oi(Function f) {
        String sHandle = f.args.get(1);
        String sFileName = f.args.get(2);
        String sDefault = f.args.get(3);
        try {
            FileHandle fh = new FileHandle(sFileName,"r");
            fileHandles.put(sHandle, fh);
        }
        catch (FileNotFoundException e) {
            return sDefault.toCharArray();
        }

        return null;
    }
    /**
     * Same as oi but opens the file with mode "w".
     */
    public synchronized char[] oo(Function f) {
        String sHandle = f.args.get(1);
        String sFileName = f.args.get(2);
        String sDefault = f.args.get(3);
        try {
            FileHandle fh = new FileHandle(sFileName, "w");
            fileHandles.put(sHandle,fh);
        }
        catch (FileNotFoundException e) {
            return sDefault.toCharArray();
        }
        return null;
    }
    /**
     * Same as oi but opens the file with mode "a".
     */
    public synchronized char[] oa(Function f) {
        String sHandle = f.args.get(1);
        String sFileName = f.args.get(2);
        String sDefault = f.args.get(3);
        try {
            FileHandle fh = new FileHandle(sFileName, "a");
            fileHandles.put(sHandle,fh);
        }
        catch (FileNotFoundException e) {
            return sDefault.toCharArray();
        }
        return null;
    }
    /**
     * Closes the handle's file and only then removes it, so an IOException from close leaves the
     * entry registered. An unknown handle throws NullPointerException, which this catch does not
     * handle.
     */
    public synchronized char[] cf(Function f) {
        String sHandle  = f.args.get(1);
        FileHandle fh = fileHandles.get(sHandle);
        try {
            fh.getFH().close();
            fileHandles.remove(sHandle);
        }
        catch (IOException e) { }
        return null;
    }
    /**
     * Reads characters until the handle's meta character, which is consumed but not returned.
     * readChar takes two bytes per character, high byte first, which matches what fps writes with
     * writeChars. Reaching the end of the file throws EOFException, an IOException, which ends the
     * loop and returns the text read so far.
     */
    public synchronized char[] frs(Function f) {
        String sHandle = f.args.get(1);
        FileHandle fh = fileHandles.get(sHandle);
        StringBuilder sb = new StringBuilder();
        try {
         char meta = fh.getMeta();
         char ch;
            while ((ch = fh.getFH().readChar()) != meta) {
                sb.append(ch);
            }
        }
        catch (IOException e) { }
        return sb.toString().toCharArray();
    }
    /**
     * Reads one two-byte character and returns it, or returns null when the read fails, including
     * at the end of the file.
     */
    public synchronized char[] frc(Function f){
        char[] c = null;
        String sHandle = f.args.get(1);
        FileHandle fh = fileHandles.get(sHandle);
        try {
            char ch = fh.getFH().readChar();
          c=new char[1];
          c[0]=ch;
        }
        catch (IOException e) { }
        return c;
    }
    /**
     * Sets the handle's meta character, the terminator that frs uses, to the first character of
     * argument 1; here the handle is argument 2.
     */
    public synchronized char[] fcm(Function f) {
        String meta     = f.args.get(1);
        String sHandle  = f.args.get(2);
        FileHandle fh   = fileHandles.get(sHandle);
        fh.setMeta(meta.charAt(0));
        return null;
    }
    /**
     * Writes argument 1 to the handle named by argument 2 at two bytes per character; write errors
     * are ignored.
     */
    public synchronized char[] fps(Function f){
        String text=f.args.get(1);
        String sHandle=f.args.get(2);
        FileHandle fh=fileHandles.get(sHandle);
        try{
            fh.getFH().writeChars(text);
        }
        catch (IOException e){}
        return null;

    }
    /**
     * Reads a whole file as two-byte characters and returns them, or returns argument 2 when the
     * file cannot be opened or read. A file with an odd byte count loses its last byte, because
     * readChar throws EOFException when only one byte remains.
     */
    public synchronized char[] ld(Function f){
        String sFileName =f.args.get(1);
        String sDefault  =f.args.get(2);
        StringBuilder sb = new StringBuilder();
        try (RandomAccessFile raf = new RandomAccessFile(new File(sFileName), "r")) {
            // reads until EOFException signals the end of the file
            while (true) {
                char ch = raf.readChar();
                sb.append(ch);
            }
        }
        catch(EOFException eofex) {
            // The file is already closed by try-with-resources when this runs; end of file is the
            // normal way out of the loop.
            return sb.toString().toCharArray();
        }
        catch(FileNotFoundException ex) {
            return sDefault.toCharArray();
        }
        catch (IOException e) {
            return sDefault.toCharArray();
        }
    }
    public synchronized char[] s2us(Function f){
    String s=f.args.get(1);
        try{
            StringBuilder sb =new StringBuilder();
            int l =s.length();
            for(int i = 0; i < l; i++){
                sb.append(String.format("\\u%04x",(int)s.charAt(i)));
            }
            return sb.toString().toCharArray();
        }
        catch (Exception e){
            return (new Integer(-1)).toString().toCharArray();
        }


    }
    public synchronized char[] sharp(Function f) {
        /*
        For number # there is nothing to do
         */
        return null;
    }
    /**
     * Only raises the stop flag. run finishes the current character and leaves before the next
     * one, keeping any open expressions on the stack.
     */
    public synchronized char[] ex(Function f) {
        stop = true;
        return null;
    }
    /**
     * Asks the Pool for a connection by name (argument 1) and port (argument 2). The returned
     * connection is discarded and errors are ignored, so the call always yields null.
     */
    public synchronized char[] getConnection(Function f) {
        try
        {
            String sName = f.args.get(1);
            int iPort = Integer.parseInt(f.args.get(2));
            pool.getConnection(sName,iPort);
        }
        catch (Exception e){}

        return null;
    }
    /**
     * Hands the connection for that name and port back to the Pool; it always yields null.
     */
    public synchronized char[] returnConnection(Function f) {
        try
        {
            String sName = f.args.get(1);
            int iPort = Integer.parseInt(f.args.get(2));
            pool.returnConnection(sName,iPort);
        }
        catch (Exception e){}

        return null;
    }

    /**
     * Sends argument 3 to the connection that peekConnection finds for the name and port, and
     * returns its result text; any exception yields null.
     */
    public synchronized char[] Execute(Function f) {
        try
        {
            String sName = f.args.get(1);
            int iPort = Integer.parseInt(f.args.get(2));
            String sProg = f.args.get(3);
            Connection connection = pool.peekConnection(sName,iPort);
            return connection.Execute(sProg).toCharArray();
        }
        catch (Exception e){return  null;}
    }
    /**
     * Asks the ZCPool for the connection named by argument 1; the result is discarded and the call
     * yields null.
     */
    public synchronized char[] getZCConnection(Function f) {
        try
        {
            String sName = f.args.get(1);
            zcpool.getZCConnection(sName);
        }
        catch (Exception e){}

        return null;
    }
    /**
     * Hands the named ZC connection back to the ZCPool; it yields null.
     */
    public synchronized char[] returnZCConnection(Function f) {
        try
        {
            String sName = f.args.get(1);
            zcpool.returnZCConnection(sName);
        }
        catch (Exception e){}

        return null;
    }
    /**
     * Starts a write process on the named ZC connection with the timeout in argument 2. A comment
     * is used only when exactly four list elements are present. It returns the process id as
     * decimal text, the form in which the element operations below parse their second argument.
     * Failures print a stack trace and yield null.
     */
    public synchronized char[] BeginWriteProcess(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sTimeout = f.args.get(2);
            String comment="";
            if (f.args.size()==4){
                comment = f.args.get(3);
            }
            long lTimeout = Long.parseLong(sTimeout);
            ZCP zcp = zcpool.peekZCConnection(sName);
            long lId = zcp.BeginWriteProcess(lTimeout,comment);
            return new Long(lId).toString().toCharArray();
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Starts a read process on the named connection and returns its id as decimal text, or null on
     * any failure.
     */
    public synchronized char[] BeginReadProcess(Function f)  {
        try
        {
            String sName = f.args.get(1);
            ZCP zcp = zcpool.peekZCConnection(sName);
            long lId = zcp.BeginReadProcess();
            return new Long(lId).toString().toCharArray();
        }
        catch (Exception e) { }
        return null;

    }
    /**
     * Ends the process whose id is argument 2; it yields null whether or not this succeeds.
     */
    public synchronized char[] EndProcess(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            zcp.EndProcess(lId);
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Calls BreakWriteProcess on the named connection; no process id is passed.
     */
    public synchronized char[] BreakWriteProcess(Function f) {
        try
        {
            String sName = f.args.get(1);
            ZCP zcp = zcpool.peekZCConnection(sName);
            zcp.BreakWriteProcess();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Adds element argument 3 under process argument 2 and maps the boolean result to "true" or
     * "false". Any exception, including one from a non-numeric id, gives null, which a caller can
     * tell apart from "false"; the methods below follow the same pattern.
     */
    public synchronized char[] addElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            String sE = f.args.get(3);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.addElement(lId, sE);
            String sResult="false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Changes the element to argument 3 under the given process and reports "true" or "false".
     */
    public synchronized char[] changeElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            String sE = f.args.get(3);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.changeElement(lId, sE);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Removes the element for the given process and reports "true" or "false"; failures also print
     * a stack trace.
     */
    public synchronized char[] removeElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.removeElement(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { e.printStackTrace();}
        return null;
    }
    /**
     * Returns the element text that the connection gives for the process, or null on failure.
     */
    public synchronized char[] getElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            String sResult = zcp.getElement(lId);
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Passes the element text in argument 3 to moveToElement and reports the boolean result as
     * text.
     */
    public synchronized char[] moveToElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            String sE = f.args.get(3);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToElement(lId, sE);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Returns getElementLength for the process as a decimal string.
     */
    public synchronized char[] getElementLength(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            String sResult = (new Long(zcp.getElementLength(lId))).toString();
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Forwards to moveToSubSet with the parsed id and reports the result as "true" or "false".
     */
    public synchronized char[] moveToSubSet(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToSubSet(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Forwards to moveToSuperSet with the parsed id and reports the result as text.
     */
    public synchronized char[] moveToSuperSet(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToSuperSet(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Forwards to moveToFirstElement with the parsed id.
     */
    public synchronized char[] moveToFirstElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToFirstElement(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Forwards to moveToLastElement with the parsed id.
     */
    public synchronized char[] moveToLastElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToLastElement(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Forwards to moveToNextElement with the parsed id.
     */
    public synchronized char[] moveToNextElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToNextElement(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Forwards to moveToPreviousElement with the parsed id.
     */
    public synchronized char[] moveToPreviousElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToPreviousElement(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Forwards to moveToBeginElement with the id and argument 3.
     */
    public synchronized char[] moveToBeginElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            String sE = f.args.get(3);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToBeginElement(lId, sE);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Forwards to moveToEndElement with the id and argument 3.
     */
    public synchronized char[] moveToEndElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            String sE = f.args.get(3);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToEndElement(lId, sE);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) {}

        return null;
    }

    /**
     * Returns the path text from makePathToElement. Argument 3 must be exactly "true" for the save
     * flag to be true, and a missing argument 3 throws and gives null.
     */
    public synchronized char[] makePathToElement(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            String sSavePos = f.args.get(3);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            return zcp.makePathToElement(lId,sSavePos.equals("true")).toCharArray();
        }
        catch (Exception e) {}
        return null;
    }
    /**
     * The global flag defaults to true when four list elements are present. With five, it is true
     * only when argument 4 is exactly "true", so "TRUE" or "yes" give false.
     */
    public synchronized char[] ZMoveToElementByPath(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            String sPath = f.args.get(3);
            String sGlobal = "true";
            if (f.args.size()==5){
                sGlobal = f.args.get(4);
            }
            boolean global=false;
            if (sGlobal.equals("true")){
                global=true;
            }
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.ZMoveToElementByPath(lId, sPath, global);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }
    /**
     * Reports "true" only when the count that ZAddElementByPath returns equals the path's length,
     * for example 12 for a 12-character path; any other count gives "false". The global flag is
     * handled as in ZMoveToElementByPath.
     */
    public synchronized char[] ZAddElementByPath(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            String sPath = f.args.get(3);
            long lId = Long.parseLong(sId);
            String sGlobal = "true";
            if (f.args.size()==5){
                sGlobal = f.args.get(4);
            }
            boolean global=false;
            if (sGlobal.equals("true")){
                global=true;
            }
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = (zcp.ZAddElementByPath(lId, sPath, global)==sPath.length());
            String sResult = "false";
            if (bResult){
                sResult="true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }

    /**
     * Forwards to moveToPreviousSymbol with the parsed id and reports the result as text.
     */
    public synchronized char[] moveToPreviousSymbol(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToPreviousSymbol(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        } catch (Exception e) {}
        return null;
    }
    /**
     * Forwards to moveToNextSymbol with the parsed id.
     */
    public synchronized char[] moveToNextSymbol(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToNextSymbol(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        } catch (Exception e) {}
        return null;
    }
    /**
     * Forwards to moveToUpSymbol with the parsed id.
     */
    public synchronized char[] moveToUpSymbol(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToUpSymbol(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Forwards to moveToDownSymbol with the parsed id.
     */
    public synchronized char[] moveToDownSymbol(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult = zcp.moveToDownSymbol(lId);
            String sResult = "false";
            if (bResult) {
                sResult = "true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { }
        return null;
    }
    /**
     * Static conversion through ZC66 that uses no connection. It takes the divider path first and
     * the divider second, while ZPathToDividerPath takes the divider first.
     */
    public synchronized char[] ZDividerPathToPath(Function f) {
        try
        {
            String sDivPath = f.args.get(1);
            String sDiv = f.args.get(2);
            String sResult=ZC66.ZDividerPathToPath(sDivPath,sDiv);
            return sResult.toCharArray();
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }
    /**
     * Static conversion through ZC66 with the divider as argument 1 and the path as argument 2.
     */
    public synchronized char[] ZPathToDividerPath(Function f){
        try{
            String Div  = f.args.get(1);
            String Path = f.args.get(2);
            String dividerPath=ZC66.ZPathToDividerPath(Div,Path);
            return dividerPath.toCharArray();
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }
    /**
     * Returns an empty array on success and null on failure. Either way, the result adds no text
     * to the expression that encloses a neutral call.
     */
    public synchronized char[] lockWrite(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            zcp.ZLockWrite(lId);
            return "".toCharArray();
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }
    /**
     * Releases the write lock for the process; it returns an empty array on success, as lockWrite
     * does.
     */
    public synchronized char[] unlockWrite(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            zcp.ZUnlockWrite(lId);
            return "".toCharArray();
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }
    /**
     * Takes a read lock for the process; it returns an empty array on success and null on failure.
     */
    public synchronized char[] lockRead(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            zcp.ZLockRead(lId);
            return "".toCharArray();
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }
    /**
     * Releases the read lock for the process; it returns an empty array on success.
     */
    public synchronized char[] unlockRead(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            zcp.ZUnlockRead(lId);
            return "".toCharArray();
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }
    /**
     * Calls moveTo with the from-path in argument 3 and the to-path in argument 4 and reports the
     * result as text.
     */
    public synchronized char[] moveTo(Function f) {
        try
        {
            String sName = f.args.get(1);
            String sId = f.args.get(2);
            String sFromPath = f.args.get(3);
            String sToPath = f.args.get(4);
            long lId = Long.parseLong(sId);
            ZCP zcp = zcpool.peekZCConnection(sName);
            boolean bResult=zcp.moveTo(lId,sFromPath,sToPath);
            String sResult = "false";
            if (bResult){
                sResult="true";
            }
            return sResult.toCharArray();
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }
    /**
     * Formats argument 2 as a long with the format in argument 1, so "%05d" and "42" give "00042".
     * A bad format or number prints a stack trace and gives null.
     */
    public synchronized char[] fmtl(Function f)
    {
        try{
            String sFmt = f.args.get(1);
            long l = Long.parseLong(f.args.get(2));
            return (String.format(sFmt,l)).toCharArray();
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }
    /**
     * Formats argument 2 as a double, so "%.2f" and "3.14159" give "3.14".
     */
    public synchronized char[] fmtd(Function f)
    {
        try{
            String sFmt = f.args.get(1);
            double d = Double.parseDouble(f.args.get(2));
            return (String.format(sFmt,d)).toCharArray();
        }
        catch (Exception e){e.printStackTrace();}
        return null;
    }
    /**
     * Resets the interpreter for a new program. forms is replaced, which drops all definitions.
     * The pool singletons are fetched, the primitives table is rebuilt, output is cleared, and the
     * stack is reseeded with a fresh Root as cur_expr. fileHandles and trace keep their values. It
     * returns this so that it can be chained after construction.
     */
    public synchronized Processor initialize(char[] program) {
        forms = new HashMap();
        pool = Pool.getInstance();
        zcpool = ZCPool.getInstance();
        io = new Io(program);
        stop = false;
        primitives = new HashMap();
        // The long names are aliases of the short ones. A call name must match a key exactly, so
        // "DS" or extra spaces make eval fail.
        primitives.put("ds", "ds");
        primitives.put("define string", "ds");
        primitives.put("ps", "ps");
        primitives.put("outs", "outs");
        primitives.put("print string", "ps");
        primitives.put("ss", "ss");
        primitives.put("segment string", "ss");
        primitives.put("cl", "cl");
        primitives.put("call", "cl");
        primitives.put("gs", "gs");
        primitives.put("ad", "ad");
        primitives.put("+", "ad");
        primitives.put("su", "su");
        primitives.put("-", "su");
        primitives.put("ml", "ml");
        primitives.put("*", "ml");
        primitives.put("dv", "dv");
        primitives.put("/", "dv");
        primitives.put("tn", "tn");
        primitives.put("trace on", "tn");
        primitives.put("tf", "tf");
        primitives.put("trace off", "tf");
        primitives.put("eq", "eq");
        primitives.put("=", "eq");
        primitives.put("eqn", "eqn");
        primitives.put("gr", "gr");
        primitives.put("<", "gr");
        primitives.put("grn", "grn");
        primitives.put("is", "is");
        primitives.put("cc", "cc");
        primitives.put("call character", "cc");
        primitives.put("dd", "dd");
        primitives.put("delete definition", "dd");
        primitives.put("da", "da");
        primitives.put("delete all", "da");
        primitives.put("cs", "cs");
        primitives.put("call segment", "cs");
        primitives.put("in", "in");
        primitives.put("initial", "in");
        primitives.put("cr", "cr");
        primitives.put("call reset", "cr");
        primitives.put("ta", "ta");
        primitives.put("tcu", "tcu");
        primitives.put("tcn", "tcn");
        primitives.put("tl", "tl");
        primitives.put("len", "len");
        primitives.put("tpb", "tpb");
        primitives.put("tpe", "tpe");
        primitives.put("tpr", "tpr");
        primitives.put("text pointer read", "tpr");
        primitives.put("tps", "tps");
        primitives.put("text pointer set", "tps");
        primitives.put("trf", "trf");
        primitives.put("ts", "ts");
        primitives.put("tt", "tt");
        primitives.put("ttc", "ttc");
        primitives.put("bu", "bu");
        primitives.put("|", "bu");
        primitives.put("bi", "bi");
        primitives.put("&", "bi");
        primitives.put("bc", "bc");
        primitives.put("~", "bc");
        primitives.put("ln", "ln");
        primitives.put("list names", "ln");
        primitives.put("pf", "pf");
        primitives.put("print form", "pf");

        // File operations
        primitives.put("oi","oi");
        primitives.put("open input","oi");
        primitives.put("oo","oo");
        primitives.put("open output","oo");
        primitives.put("oa","oa");
        primitives.put("open append","oa");
        primitives.put("cf","cf");
        primitives.put("close file","cf");
        primitives.put("frs","frs");
        primitives.put("file read string","frs");
        primitives.put("frc","frc");
        primitives.put("file read char","frc");
        primitives.put("fcm","fcm");
        primitives.put("file change meta","fcm");
        primitives.put("fps","fps");
        primitives.put("file print string","fps");
        // Data load
        primitives.put("ld","ld");
        primitives.put("load","ld");
        // Functions
        primitives.put("s2us","s2us");
        // Maps "#" to sharp, which returns nothing.
        primitives.put("#","sharp");
        primitives.put("ex","ex");
        primitives.put("exit","ex");
        primitives.put("getConnection","getConnection");
        primitives.put("returnConnection","returnConnection");
        primitives.put("Execute","Execute");
        primitives.put("getZCConnection","getZCConnection");
        primitives.put("returnZCConnection","returnZCConnection");
        primitives.put("BeginWriteProcess","BeginWriteProcess");
        primitives.put("BeginReadProcess","BeginReadProcess");
        primitives.put("EndProcess","EndProcess");
        primitives.put("BreakWriteProcess","BreakWriteProcess");
        primitives.put("addElement","addElement");
        primitives.put("changeElement","changeElement");
        primitives.put("removeElement","removeElement");
        primitives.put("getElement","getElement");
        primitives.put("moveToElement","moveToElement");
        primitives.put("getElementLength","getElementLength");
        primitives.put("moveToSubSet","moveToSubSet");
        primitives.put("moveToSuperSet","moveToSuperSet");
        primitives.put("moveToFirstElement","moveToFirstElement");
        primitives.put("moveToLastElement","moveToLastElement");
        primitives.put("moveToNextElement","moveToNextElement");
        primitives.put("moveToPreviousElement","moveToPreviousElement");
        primitives.put("moveToBeginElement","moveToBeginElement");
        primitives.put("moveToEndElement","moveToEndElement");
        primitives.put("makePathToElement","makePathToElement");
        primitives.put("ZMoveToElementByPath","ZMoveToElementByPath");
        primitives.put("ZAddElementByPath","ZAddElementByPath");
        primitives.put("moveToPreviousSymbol","moveToPreviousSymbol");
        primitives.put("moveToNextSymbol","moveToNextSymbol");
        primitives.put("moveToUpSymbol","moveToUpSymbol");
        primitives.put("moveToDownSymbol","moveToDownSymbol");
        primitives.put("ZDividerPathToPath","ZDividerPathToPath");
        primitives.put("ZPathToDividerPath","ZPathToDividerPath");
        primitives.put("lockWrite","lockWrite");
        primitives.put("unlockWrite","unlockWrite");
        primitives.put("lockRead","lockRead");
        primitives.put("unlockRead","unlockRead");
        primitives.put("moveTo","moveTo");
        primitives.put("fmtl","fmtl");
        primitives.put("fmtd","fmtd");
        output = null;
        stack = new Stack();
        // The Root at the bottom collects text outside any call, and pop relies on it never being
        // removed.
        cur_expr = new Root();
        stack.push(cur_expr);
        return this;
    }
    /**
     * Replaces only the input and clears stop; forms, the stack and cur_expr carry over, so
     * definitions from an earlier program remain available.
     */
    public synchronized void setProgram(String program){
        io= new Io(program.toCharArray());
        stop = false;
    }
    /**
     * Makes expr the current expression, and characters go to it until pop.
     */
    synchronized void push(Expr expr) {
        stack.push(expr);
        cur_expr = expr;
    }
    /**
     * Removes the top expression and makes the one beneath it current. peek throws
     * EmptyStackException if the popped expression was the last one, so the bottom Root must stay.
     * An already empty stack returns null.
     */
    synchronized Expr pop() {
        if (!(stack.isEmpty())) {
            Expr expr = (Expr) stack.pop();
            cur_expr = (Expr) stack.peek();
            return expr;
        }
        return null;
    }
    /**
     * Resolves the call name in argument 0 through primitives and invokes the public method of
     * that name that takes a Function. An unknown name gives a null method name, so getMethod
     * throws. That failure, and any exception the primitive itself throws, is rethrown as a
     * TracError carrying the function name.
     */
    synchronized char[] eval(Function func_expr) throws TracError {
        char[] result = null;
        String func_name = "";
        try {
            func_name = func_expr.args.get(0);
            Class primitive = Class.forName("bg.alpha.trac.test.Processor");
            Method action = primitive.getMethod((String) primitives.get(func_name), new Class[] { Function.class });
            result = (char[]) action.invoke(this,new Object[] { func_expr });
        }
        catch (Exception e) {
            throw new TracError("eval: failed - "+e.getMessage()+", func_name:"+func_name);
        }
        return result;
    }
    /**
     * Prints the text collected by each open expression, from the bottom of the stack to the top,
     * for the trace summary.
     */
    synchronized void printStack() {
        System.out.print("[");
        Iterator it = stack.iterator();
        while (it.hasNext()) {
            Expr value = (Expr) it.next();
            System.out.print(value.chars.toString());
            if (it.hasNext()) {
                System.out.print(",");
            }
        }
        System.out.println("]");
    }
    /**
     * Prints each form as name -> contents, markers included, in HashMap order.
     */
    synchronized void printForms() {
        System.out.print("[");
        if (forms != null) {
            Set s = forms.keySet();
            if (s != null) {
                Iterator it = forms.keySet().iterator();
                while(it.hasNext()) {
                    String key = (String) it.next();
                    Form form = (Form) forms.get(key);
                    System.out.print(key+" -> "+form.getContents());
                    if (it.hasNext()) {
                        System.out.print(",");
                    }
                }
            }
        }
        System.out.println("]");
    }
    /**
     * Main loop that handles one character per pass until the input ends or ex sets stop.
     * Protected text in parentheses is copied as it is, "#(" and "##(" open active and neutral
     * calls, and ')' may complete a call. run takes no lock on the Processor; the methods it calls
     * do, and appends lock the current expression.
     */
    public void run() throws TracError  {
        while (!io.EOF() && !stop) {
            char c = io.pop();
            // Both look-aheads are taken before the branches; only c2 serves the "##(" test.
            char c1 = io.peek();
            char[] c2 = io.peek(2);
            // A '(' not preceded by '#' starts protected text. It is pushed back so that
            // get_trac_protected_string sees the opening delimiter, and the text it returns is
            // appended without being evaluated.
            if (c == '(') {
                io.push(c);
                char[] s = io.get_trac_protected_string('(',')');
                if (isTrace()) {
                    System.out.println("s: "+new String(s));
                }
                synchronized (cur_expr) {
                    cur_expr.chars.append(s);
                }
            }
            else if ((c == '#') && (c1 == '(')) {
                // Removes the '(' that peek left in the input, so the new call starts at its name.
                io.delete(0,1);
                this.push(new Active());
            }
            else if ((c == '#') && (c2[0] == '#') && (c2[1] == '(')) {
                // Removes the "#(" that follows the first '#', which leaves the input at the call
                // name.
                io.delete(0,2);
                this.push(new Neutral());
            }
            else if (c == ',') {
                // Passes the comma to the current expression, which decides how it splits
                // arguments.
                synchronized (cur_expr) {
                    cur_expr.process_char(c);
                }
            }
            else if ((c == '\n') || (c == '\r') || (c == '\t')) {
                // line breaks and tabs are ignored
            }
            else if (c == ')') {
                // A return of (char)1 means this ')' closed the current call; any other return
                // leaves the call open.
                char complete = cur_expr.process_char(c);
                if (complete == (char) 1) {
                    Function func_expr = (Function) pop();
                    char[] func_result = this.eval(func_expr);
                    if (func_expr instanceof Active) {
                        // An active call's result goes back into the input and is scanned again,
                        // so calls in it are evaluated in turn.
                        io.push(func_result);
                    }
                    else {
                        // A neutral call's result is appended to the enclosing expression as text
                        // and is not scanned again; a null result adds nothing.
                        if (func_result != null) {
                            synchronized (cur_expr) {
                                cur_expr.chars.append(new String(func_result));
                            }
                        }
                    }
                }
            }
            else {
                synchronized (cur_expr) {
                    cur_expr.process_char(c);
                }
            }
        }
        // After the loop, tracing prints the remaining stack, all forms and the last output.
        if (isTrace()) {
            System.out.println();
            System.out.print("Stack: ");
            this.printStack();
            System.out.print("Forms: ");
            this.printForms();
            System.out.print("Output: "+(output == null ? "" : new String(output)));
        }
    }
    /**
     * Returns the last ps or outs text, or "" when there is none.
     */
    public synchronized String retOutput(){
        String sResult = "";
        if (output!=null){
            sResult=new String(output);
        }
        return sResult;
    }
    /**
     * Clears the stored output so that retOutput returns "" until ps or outs runs again.
     */
    public synchronized void cleanOutput()
    {
        output=null;
    }
}
