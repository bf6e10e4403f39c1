/*
 * Marks a neutral function call, inheriting argument collection from Function unchanged.
 */
package bg.alpha.trac.test;

public class Neutral extends Function {

}
