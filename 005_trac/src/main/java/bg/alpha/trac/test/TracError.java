/*
 * Checked exception with a message, thrown by Form and Io reads that fail.
 */
package bg.alpha.trac.test;

public class TracError extends Exception {

    public TracError(String msg) {
        super(msg);
    }
}
