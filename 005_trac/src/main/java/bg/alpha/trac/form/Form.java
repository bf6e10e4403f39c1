/*
 * Stores a named TRAC form as one flat byte array: six 2-byte header fields (length in 2-byte
 * units, type, hash of the name, name length, contents length, pointer), then the name bytes, then
 * the contents. Every accessor goes through getShort and addShort, which double a slot index to
 * get the byte offset. The overloads taking loc read the same header from a nested form that
 * starts loc slots into the array, which is how a node holds whole forms as its contents.
 */
package bg.alpha.trac.form;

import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.TRACUtil;

public class Form {

  byte[] contents;

  public final static int TEXT = 1;
  public final static int NODE = 2;
  public final static int MACRO = 3;

  /**
   * Header size in bytes, so a form's name always begins at byte offset 12.
   */
  public final static int START = 12;

  /**
   * Slot indices, not byte offsets; getShort and addShort multiply them by 2.
   */
  protected final static int LENGTH = 0;
  protected final static int TYPE = 1;
  protected final static int HASH = 2;
  protected final static int NAME = 3;
  protected final static int CONTENTS = 4;
  protected final static int POINTER = 5;

  protected Form(int type, byte[] name, byte[] cont) {
    // Form format:
    // 0 - length, 1 - type, 2 - hash(name), 3 - length(name),
    // 4 - length(contents), 5 - contents pointer, name, contents
    int tmp = name.length + cont.length;
    // Name plus contents is padded to an even byte count so the length fits whole 2-byte units;
    // "royrogers" and "alonzo" give 9+6=15, padded to 16, so 28 bytes and a length field of 14.
    if (tmp % 2 != 0) { 
      tmp++;
    }  
    int length = 12 + tmp;
    contents = new byte[length];
    setLength(length / 2);
    // Passing LENGTH (slot 0) as loc writes into this form's own header; the contents-length and
    // pointer slots stay zero until a subclass sets them.
    setType(LENGTH, type);
    setHash(LENGTH, name);
    setNameLength(LENGTH, name.length);
    System.arraycopy(name, 0, contents, 12, name.length);
    System.arraycopy(cont, 0, contents, 12 + name.length, cont.length); 
  }

  protected Form(int type, byte[] name) {
    this(type, name, ByteBuffer.EMPTY);
  }

  protected Form(byte[] form) {
    contents = form;
  }
  
  public static Form makeForm(byte[] contents) {
    Form form = new Form(contents);
    int namLen = form.getNameLength();
    // The name must fit inside the array before it can be hashed; failing either check yields null
    // instead of a form.
    if (namLen +12 <= contents.length) {
      // it looks like a form so now let's check its hash
      int hash1 = form.getHash();
      int hash2 = FormUtil.hash(form.getName());
      if (hash1 == hash2) return form; // it is a valid form
    }
    return null;
  }

  protected void addShort(int pos, int key) {
    pos *= 2;
    byte[] array = FormUtil.charToBytes((char)key);
    contents[pos] = array[0];
    contents[pos+1] = array[1];
  }
  
  protected void addShort(int pos, char key) {
    addShort(pos, (int)key);
  }
  
  protected int getShort(int pos) {
    byte[] tmp = TRACUtil.getBytes(contents, pos*2, 2);
    return FormUtil.bytesToChar(tmp);
  }
  
  public byte[] getName() {
    return getName(LENGTH);
  }

  public byte[] getName(int pntr) {
    int len = getNameLength(pntr);
    return TRACUtil.getBytes(contents,2*pntr+12,len);
  }
  
  public byte[] getContents() {
    return getContents(LENGTH);
  }

  public byte[] getContents(int pntr) {
    // For a node, the contents-length field holds a start offset rather than a length, and the
    // contents run from there to the form's length, both in 2-byte units from the node.
    if (isNode(pntr)) {
      int loc = getContentsLength(pntr);
      int len = getLength(pntr);
      return TRACUtil.getBytes(contents,2*(pntr+loc),2*(len-loc));     
    }else{
      // Text and macro forms store a byte count here, with contents right after the name at byte
      // 2*pntr+12+name length.
      int len = getContentsLength(pntr);
      int dist = getNameLength(pntr)+12;
      return TRACUtil.getBytes(contents,2*pntr+dist,len);
    }
  }

  public byte[] getBytes() {
    return contents;
  }

  /**
   * Copies out the whole nested form whose header starts at slot pntr, sized by its own length
   * field.
   */
  public byte[] getBytes(int pntr) {
    int len = getShort(pntr+LENGTH);
    return TRACUtil.getBytes(contents, 2*pntr, 2*len);
  }
  
  public int getLength() {
    return getShort(LENGTH);
  }

  public int getLength(int loc) {
    return getShort(loc+LENGTH);
  }

  protected void setLength(int key) {
    addShort(LENGTH, key);    
  }

  protected void setLength(int loc, int key) {
    addShort(loc+LENGTH, key);
  }

  public int getType() {
    return getShort(TYPE);
  }
  
  public int getType(int loc) {
    return getShort(loc+TYPE);
  }
  
  protected void setType(int loc, int type) {
    addShort(loc+TYPE, type);
  }
  
  public boolean isNode() {
    if (getType() == NODE) return true;
    else return false;
  }

  public boolean isNode(int pntr) {
    if (getType(pntr) == NODE) return true;
    else return false;
  }

  public char getHash() {
    return (char)getShort(HASH);
  }

  public char getHash(int loc) {
    return (char)getShort(loc+HASH);
  }

  protected void setHash(int loc, byte[] name) {
    addShort(loc+HASH, FormUtil.hash(name));
  }
  
  public int getNameLength() {
    return getShort(NAME);
  }

  public int getNameLength(int loc) {
    return getShort(loc+NAME);
  }

  protected void setNameLength(int loc, int len) {
    addShort(loc+NAME, len);
  }

  public int getContentsLength() {
    return getShort(CONTENTS);
  }

  public int getContentsLength(int loc) {
    return getShort(loc+CONTENTS);
  }

  protected void setContentsLength(int key) {
    addShort(CONTENTS, key);
  }

  protected void setContentsLength(int loc, int key) {
    addShort(loc+CONTENTS, key);
  }

  protected int getPointer() {
    return getShort(POINTER);
  }

  protected int getPointer(int loc) {
    return getShort(loc+POINTER);
  }

  protected void setPointer(int key) {
    addShort(POINTER, key);
  }

  protected void setPointer(int loc, int key) {
    addShort(loc+POINTER, key);
  }

  protected void resetPointer(int loc) {
    setPointer(loc, getContentsLength(loc));
  }

  protected void subtractLength(int loc, int len) {
    // Shrinks the length by len 2-byte units and rewinds the pointer; zero or negative len changes
    // nothing.
    if (len > 0) {
      int oldLen = getLength(loc);
      setLength(loc, oldLen - len);
      resetPointer(loc);
    }
  }
  
  /**
   * A non-static inner class, so it is created through an existing Form instance.
   */
  public class NodeForm extends Form {
    
    public NodeForm(byte[] name) {
      super(NODE, name);
      // With empty contents the length is just header plus padded name; for a 3-byte name that is
      // 8 slots, so contents-length and pointer become 8 and getContents returns nothing until
      // addContents grows the length.
      int len = getShort(LENGTH);
      setContentsLength(len);
      setPointer(len);
    }

    /**
     * Appends whole forms after the header and name; the length grows by their 2-byte units.
     */
    protected void addContents(byte[] contents) {
      byte[] tmp = new byte[this.contents.length + contents.length];
      System.arraycopy(this.contents, 0, tmp, 0, this.contents.length);
      System.arraycopy(contents, 0, tmp, this.contents.length, contents.length);
      this.contents = tmp;
      setLength(tmp.length / 2);
    }
  }

  public class TextForm extends Form {

    public TextForm(byte[] name, byte[] text) {
      super(TEXT, name, text);
      setContentsLength(text.length);
      // Here the pointer is a byte offset, the first text byte: 12 plus the name length, so 17 for
      // a five-byte name.
      setPointer(START+name.length);
    }
  }

  public class MacroForm extends Form {

    public MacroForm(byte[] name, byte[] text) {
      super(MACRO, name, text);
      setContentsLength(text.length);
      setPointer(START+name.length);
    }
  }

  public class FormException extends Exception {
    
    public FormException(String except) {
      super(except);
    }
  }

  public String toString() {
    String s = "";
    // Bytes print as signed decimals, so values above 127 appear negative.
    for (int i=0; i<contents.length; i++) {
      s+= contents[i] + " ";
    }
    return s;
  }
  
	public static void main(String[] args) {
    Form f1 = new Form(TEXT,"helen".getBytes(),"lucia".getBytes());
    System.out.println(f1.toString());
    // For f1 the length slot reads 11 (22 bytes); slot 2 holds the name hash.
    System.out.println(""+f1.getShort(0)+" "+f1.getShort(2));
    Form f2 = new Form(TEXT,"royrogers".getBytes(),"alonzo".getBytes());
    System.out.println(f2.toString());
    System.out.println(""+f2.getShort(0)+" "+f2.getShort(2));
    System.out.println(new String(f2.getName()));
	}
}
