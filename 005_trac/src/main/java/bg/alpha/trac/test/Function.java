/*
 * Extends Expr to collect comma-separated arguments: each comma or closing parenthesis stores the
 * characters gathered so far as an argument and starts a fresh buffer, and a closing parenthesis
 * makes process_char return 1 to signal the end of the call.
 */
package bg.alpha.trac.test;

import java.util.ArrayList;
import java.util.List;

public class Function extends Expr {

    List<String> args = null;
    String arg;

    public Function() {
        args = new ArrayList<>();
        arg = "";
    }

    @Override
    char process_char(char c) {
        if ((c == ',') || (c == ')')) {
            arg = value();
            args.add(arg);
            chars = new StringBuilder();
            if (c == ')') {
                return 1;
            } // Otherwise
        } else {
            append(c);
        } 
        return 0;
    }

    @Override
    String __repr__() {
        return getClass().getName() + "(" + 
            chars.toString() + " " + 
            args.toString() + ")";
    }

}
