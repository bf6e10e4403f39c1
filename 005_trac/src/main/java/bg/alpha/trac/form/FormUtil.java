package bg.alpha.trac.form;

import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.TRACUtil;

/**
 * Helpers for form names, headers and macros. A name is a '.'-separated path; a node's name
 * ends in '.': "hartwell.clara" is the form "clara" below node "hartwell.".
 */
public class FormUtil {
  public static final int ERROR = TRACUtil.ERROR;

  /**
   * A twiddle <n> of a macro is stored as TWIDDLE followed by the byte n.
   */
  static final byte TWIDDLE = (byte) 0xFF;

  public static boolean isNode(byte[] name) {
    // An empty name is not a node.
    return name.length > 0 && name[name.length - 1] == '.';
  }

  // Start of the last name part, the end of the path before it
  private static int nameStart(byte[] name, int end) {
    int start = end;
    while (start > 0 && name[start - 1] != '.') start--;
    return start;
  }

  private static int nameEnd(byte[] name) {
    return isNode(name) ? name.length - 1 : name.length;
  }

  /**
   * The last part of the name: "brenton.pets." gives "pets", ".tree" gives "tree".
   */
  public static byte[] getName(byte[] name) {
    int end = nameEnd(name);
    int start = nameStart(name, end);
    return TRACUtil.getBytes(name, start, end - start);
  }

  /**
   * The node path before the last part, with its '.': "brenton.pets." gives "brenton.",
   * ".tree" gives ".".
   */
  public static byte[] getPath(byte[] name) {
    return TRACUtil.getBytes(name, 0, nameStart(name, nameEnd(name)));
  }

  /**
   * 16 bits of the name, for the form header.
   */
  public static char hash(byte[] name) {
    char hash = 0;
    // 16 bits, wrapping on overflow: "ab" gives 31 * 97 + 98 = 3105.
    for (int i = 0; i < name.length; i++) hash = (char) (31 * hash + (name[i] & 0xFF));
    return hash;
  }

  // High byte first
  public static byte[] charToBytes(char key) {
    // 3105 gives the bytes 0x0C, 0x21.
    return new byte[] { (byte) (key >> 8), (byte) key };
  }

  public static char bytesToChar(byte[] bytes) {
    // The masks stop negative bytes from being sign-extended.
    return (char) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
  }

  /**
   * Fills the twiddles of a macro: <n> takes fill[n-1], the n-th argument of the call with the
   * form name first. A twiddle with no argument is dropped when the value is active (to be
   * rescanned) and written back as <n> otherwise.
   */
  public static byte[] fillMacro(byte[] macro, byte[][] fill, boolean active) {
    ByteBuffer result = new ByteBuffer();
    for (int i = 0; i < macro.length; i++) {
      // A TWIDDLE as the last byte is copied as it is.
      if (macro[i] == TWIDDLE && i + 1 < macro.length) {
        int n = macro[++i];
        // For ":(hi,there)" fill holds hi and there, so <2> takes there.
        if (n >= 1 && n <= fill.length) result.add(fill[n - 1]);
        else if (!active) result.add(("<" + n + ">").getBytes());
      } else {
        result.add(macro[i]);
      }
    }
    return result.get();
  }

  /**
   * Maps each twiddle <n> (n from 1 to 127) of the text into its binary form.
   */
  public static byte[] twiddleToBinary(byte[] text) {
    ByteBuffer result = new ByteBuffer();
    for (int i = 0; i < text.length; i++) {
      int end = i + 1, n = 0;
      // At most 3 digits are read, so n stays below 1000 before the range test.
      while (end < text.length && end - i <= 3 && Character.isDigit((char) text[end]))
        n = 10 * n + text[end++] - '0';
      // Outside 1 to 127, "<0>", "<128>" or a "<" without ">" are copied as plain text.
      if (text[i] == '<' && end > i + 1 && end < text.length && text[end] == '>' && n >= 1 && n <= 127) {
        result.add(TWIDDLE);
        result.add((byte) n);
        // The loop's i++ then steps past the '>'.
        i = end;
      } else {
        result.add(text[i]);
      }
    }
    return result.get();
  }

  public static byte[] binaryToTwiddle(byte[] binary) {
    // No fills and not active: every twiddle is written back as <n>.
    return fillMacro(binary, new byte[0][], false);
  }
}
