/*
 * Checked exception thrown on malformed numeric input or a zero divisor.
 */
package bg.alpha.trac.util;

public class TRACFormatException extends Exception {}
