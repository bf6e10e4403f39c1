/*
 * Holds a string with a read pointer and offers cursor-style reads over it: single characters,
 * segments up to a gap character, copies between two markers, and searches that move the pointer
 * to a match. Reads that need contents throw TracError when the string is null, the pointer is at
 * or past the end, or a marker is missing. The pointer starts at 0, and only setPointer clamps the
 * values it is given.
 */
package bg.alpha.trac.test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

 public class Form
  {  private String contents;
     private int    pointer; 

     public Form (String contents)
     {   this.contents = contents; 
     }
  
     /**
      * A negative pointer returns the whole string; a null string or a pointer at or past the end
      * returns an empty string; otherwise the unread tail is returned.
      */
     public String getContents ()
     {  if (pointer < 0)
           return contents;
        // Otherwise
        else
        if ((contents == null) || 
            (pointer >= contents.length ()))
           return "";       
         else 
            return  contents.substring (pointer, contents.length ());
     }

     public int getLength ()
     {  int length = 0; 
        if (contents != null)
           length = contents.length (); 
        return length; 
     }

     /**
      * Repeats the replacement until X no longer occurs, so occurrences created by a replacement
      * are replaced too; it does nothing when Y contains X, which would loop forever. For example,
      * aaab with X=ab and Y=b becomes aab, then ab, then b.
      */
     public void Replace (String X, String Y)
     { if ((contents != null)       && 
           (Y.indexOf (X) < 0))
        while (contents.indexOf (X) >= 0)
        contents = contents.replace (X, Y);
     }
	 
	 /**
	  * Replaces only the first occurrence; quoting X and Y makes regex and replacement
	  * metacharacters such as . or $ match and insert literally.
	  */
	 public void ReplaceFirst (String X, String Y)
     {  if (contents != null)
		 contents = contents.replaceFirst(Pattern.quote(X), Matcher.quoteReplacement(Y));
     }

     public char getCharacter () throws TracError
     {  if ((contents == null) || 
             ((pointer >= contents.length ())))
           throw new TracError ("No contents");
        // Otherwise
        else 
        if (pointer < 0) 
           throw new TracError ("Invalid pointer");
        // Otherwise
        else 
        {  char cResult = contents.charAt (pointer);
           pointer++; 
           return cResult;
        } 
     }

     /**
      * Returns the text from the pointer up to the next cGAP, or to the end if there is none, then
      * moves the pointer two past the gap. For example, ab|1cd with gap | at pointer 0 returns ab
      * and leaves the pointer at 4. With no gap, the pointer ends past the end, so the next read
      * throws No contents.
      */
     public String getSegment (char cGAP) throws TracError
     {  if ((contents == null) || 
             ((pointer >= contents.length ())))
           throw new TracError ("No contents");
        // Otherwise
        else 
        if (pointer < 0) 
           throw new TracError ("Invalid pointer");
        // Otherwise
        {  int iGAPPos = contents.indexOf (cGAP, pointer); 
           if (iGAPPos < 0) 
              iGAPPos = contents.length ();
           // Otherwise
           String sResult = contents.substring (pointer, iGAPPos); 
           // the gap and the argument number after it are skipped
           pointer = iGAPPos + 1; 
           pointer++;
           return sResult;
        } 
     }

     /**
      * Moves the pointer just past the next X at or after the pointer; when X is absent, the
      * pointer is unchanged.
      */
     public void pointAfter (String X) throws TracError
     {  if (contents == null)
           throw new TracError ("No contents");
        // Otherwise
        {  int iPos = contents.indexOf (X, pointer); 
           if (iPos < 0)
              throw new TracError ("No string");
        // Otherwise
           pointer = iPos + X.length (); 
        }
     }

     public void resetPointer ()
     {  pointer = 0; 
     } 

     public int getPointer ()
     {  return pointer; 
     } 

     /**
      * Clamps a negative value to 0 and a value beyond the string to its length; with null
      * contents, any non-negative value is kept as given.
      */
     public void setPointer (int pointer)
     {  if (pointer < 0) 
		    pointer = 0; 
        else 
        if (contents == null)
           {}
        // Otherwise
        else
        if (pointer > contents.length ())
           pointer = contents.length ();       
        //Else   
        this.pointer = pointer; 
     } 

     /**
      * Returns up to n characters from the pointer without moving it, cut short at the end of the
      * string.
      */
     public String getChars (int n) throws TracError
     {  if (contents == null)
           throw new TracError ("No contents");
        // Otherwise
        { int len = contents.length ();  
          if ((pointer >= 0) && (pointer < len))
		  { int end = pointer + n;
             if (end > len) 
                end = len;
             // Otherwise 
             String result = contents.substring (pointer, end); 
             return result;
          } 
          else 
             throw new TracError ("Invalid pointer");
        }
     }

    /**
     * Neither this nor readToEnd checks contents or pointer, so null contents or a pointer outside
     * 0 to length makes the call throw.
     */
    public String readFromBegining()
    {  String result = contents.substring (0, pointer); 
       return result;
    }

    public String readToEnd()
    {  String result = contents.substring (pointer, contents.length ()); 
       return result;
    }


     /**
      * Finds match1 at or after the pointer, returns the text between its end and the next match2,
      * and moves the pointer past match2. For example, x[ab]y with markers [ and ] returns ab and
      * leaves the pointer at 5. On an error, the pointer is unchanged.
      */
     public String segmentCopy (String match1, String match2) throws TracError
     {  if (contents == null)
           throw new TracError ("No contents");
        // Otherwise
        if ((pointer >= 0) && (pointer < contents.length ()))
        { int index1 = contents.indexOf (match1, pointer); 
          if (index1 < 0)
             throw new TracError ("No " + match1); 
          // Otherwise
          index1 = index1 + match1.length (); 
          int index2 = contents.indexOf (match2, index1);
          if  (index2 < 0)
          throw new TracError ("No " + match2); 
          // Otherwise
          String result = contents.substring (index1, index2); 
          pointer       = index2 + match2.length(); 
          return result;
        } 
        else 
           throw new TracError ("Invalid pointer");
     }
 

     /**
      * On a match, the pointer moves to the start of the text, not past it; with no match, or with
      * the pointer at the end, it stays put and false is returned.
      */
     public boolean textInclusionTest (String text) 
     {  boolean result = false;
        if ((contents != null) && (pointer < contents.length ()))
		{ int index = (contents.indexOf(text, pointer));
		  if (index >= 0)
             pointer = index;
          // Otherwise 
		  result = index >= 0;
        }
        return result; 
     } 
 

     public boolean caseInsentisiveTextInclusionTest (String text) 
     {  boolean result = false;
        if ((contents != null) && (pointer < contents.length ()))
		{ int index = (contents.toLowerCase ().indexOf (text.toLowerCase (), pointer));
		  // Both strings are lowercased before searching, so the match ignores case.
		  if (index >= 0)
             pointer = index;
          // Otherwise 
		  result = index >= 0;
        }
        return result; 
     } 
   
  }
