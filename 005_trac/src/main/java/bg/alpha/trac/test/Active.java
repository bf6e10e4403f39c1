/*
 * Marks an active function call, inheriting argument collection from Function unchanged.
 */
package bg.alpha.trac.test;

public class Active extends Function {

}
