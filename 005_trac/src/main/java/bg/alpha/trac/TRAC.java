/*
 * Starts the program by running one TestTrac case, and defines shared character codes for end of
 * file, segment gaps and completion.
 */
package bg.alpha.trac;

import bg.alpha.trac.test.TestTrac;
import bg.alpha.trac.test.TracError;

public class TRAC {

  public static final char EOF = 0;
  public static final char SEGMENT_GAP = '\uffff';
  public static final char INCOMPLETE = 0;
  public static final char COMPLETE = 1;
  
  public static void main (String[] args) throws TracError {
    TestTrac test = new TestTrac();
    test.test_zzz_1();
  }

}
