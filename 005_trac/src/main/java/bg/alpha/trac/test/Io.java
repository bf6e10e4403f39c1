/*
 * Pushback character stream whose live characters lie between start and len. Pop reads at start
 * and compacts the array when start reaches MAX; push writes before start and shifts the contents
 * right by MAX when start is 0.
 */
package bg.alpha.trac.test;

public class Io {
  static final int MAX = 256; 
  int len; // int 
  int start; // int. 
  int max;   // int.
  char[] buffer = null;

  public Io ()
  {  Init (); 
  }

  public void Init ()
  {  max = MAX;
     buffer = new char[max];
     start  = 0; 
     len    = 0;
  }

  public Io (char[] s) 
  { if (s == null)
     Init (); 
    else
    { max = MAX + s.length; 
      buffer = new char[max];
      start  = 0;
      len    = s.length; 
      System.arraycopy (s, 0, buffer, start, s.length);    
    }
  }
  
  public synchronized boolean EOF()  
  {  return (start >= len);
  } 

  public synchronized char pop() {
    char  b  = buffer[start++]; 
    // For example, with len 300, the 256th pop moves the 44 unread characters into a new array of
    // size 300 and resets start to 0.
    if (start == MAX)
    {   max    = len - start + MAX; 
        char[] tmp    = new char[max];
        System.arraycopy (buffer, start, tmp, 0, len - start);
        buffer = tmp;
        len    = len - start;
        start  = 0;
    } 
    return b; 
  }

  public synchronized void push(char b) {
    // For example, pushing onto an empty Io sets start and len to 256, then stores the character
    // at index 255.
    if (start == 0)
    {   max    = len + MAX; 
        char[] tmp    = new char[max];
        start  = MAX; 
        len    = len + start;
        System.arraycopy (buffer, 0, tmp, start, len - start);
        buffer = tmp; 
    }
    buffer[--start] = b;
  }

  public synchronized void push(char b[]) {
    if (b!= null)
      for (int i=b.length-1; i >= 0; i--)
        push(b[i]);
  }
  
  /**
   * i and j are absolute buffer positions, not offsets from start, and are swapped if given in
   * reverse.
   */
  public synchronized void delete(int i,int j) {
    if (i > j) { int iTmp = i; i=j; j = iTmp;}
    System.arraycopy (buffer, j, buffer, i, len - j);
    len = len - (j-i); // Adjust  
  }

  public synchronized char peek() {
    return buffer[start];
  }

  public synchronized char[] peek(int count) {
    if (start + count <= len)
       {char[] tmp = new char[count];
        System.arraycopy (buffer, start, tmp, 0, count);    
        return tmp; 
       }
    // Otherwise
       else
        return null;
  }
  
  /**
   * Counts nesting from the first popped character until the count returns to 0, then drops the
   * outer pair; for example, (a(b)c) yields a(b)c. Running out of input first throws TracError.
   */
  public synchronized char[] get_trac_protected_string(char startBracket,
          char endBracket) throws TracError {
    StringBuffer chars = new StringBuffer();
    int paren_count = 0;
    boolean matched = false;

    char b = pop();

    while (!matched) {
      if (b == startBracket) {
        paren_count++;
      } else if (b == endBracket) {
        paren_count--;
      }
      chars.append(b);
      if (paren_count == 0) {
        matched = true;
      } else if (EOF()) {
        break;
      } else {
        b = pop();
      }
    }

    if (!matched) {
      throw new TracError(
              "get_trac_protected_string: can't find matching end parenthesis");
    }
    String s = chars.substring(1, chars.length() - 1);
    return s.toCharArray();
  }
}
