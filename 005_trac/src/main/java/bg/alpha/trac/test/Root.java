/*
 * Adds nothing to Expr; characters are accumulated exactly as there.
 */
package bg.alpha.trac.test;

public class Root extends Expr {

}
