/*
 * Accumulates characters into a buffer; process_char appends each one and returns 0, which
 * Function overrides to return 1 on a closing parenthesis.
 */
package bg.alpha.trac.test;

public class Expr {

    StringBuilder chars = null;

    Expr() {
        chars = new StringBuilder();
    }

    String value() {
        return chars.toString();
    }

    void append(char c) {
        chars.append(c);
    }

    char process_char(char c) {
        append(c);
        return 0;
    }

    String __repr__() {
        return getClass().getName() + "(" + chars.toString() + ")";
    }

}
