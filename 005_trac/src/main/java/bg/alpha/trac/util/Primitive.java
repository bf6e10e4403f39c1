package bg.alpha.trac.util;

public class Primitive {
	static final int MAX = 127;			// A Primitive is a sequence of up to 127 arguments
	
	private ByteBuffer[] args = new ByteBuffer[MAX];	// The collection of the arguments composing this Primitive
	int len;								// The number of arguments already in this Primitive
	private boolean ds;					// True if this Primitive operates on data storage, else False
	private boolean is;					// True if this Primitive requires input
	byte js;								// j-status of this Primitive
	private ByteBuffer value;				// The result of the evaluation of this Primitive
	private String mneumonic;				// The current mneumonics which may contain the modifiers i or d
	
	public Primitive() {
		// Argument 0 exists from construction, so add() before any newArg() writes into it and
		// getContents() always has at least one argument.
		args[0] = new ByteBuffer();
		len = 0;
		ds = false;
		is = false;
		js = (byte) '1';
		value = new ByteBuffer();
	}

	/*
	 * Force this Primitive to operate on input
	 */
	public void iSet() {
		is = true;
	}
	
	/*
	 * Force this Primitive to operate on data storage
	 */
	public void dSet() {
		ds = true;
	}
	
	/*
	 * Determine if this Primitive operates on input
	 */
	public boolean iGet() {
		return is;
	}
	
	/*
	 * Determine if this Primitive operates on data storage
	 */
	public boolean dGet() {
		return ds;
	}
	
	/*
	 * Set the j-status of this Primitive
	 */
	public void jSet(byte ch) {
		// Drops the last character of the cached mneumonic; getMneumonic() must already have run
		// or this throws on a null mneumonic.
		mneumonic = mneumonic.substring(0, mneumonic.length() - 1);
		js = ch;
	}
	
	/*
	 * Retreive the j-status of this Primitive
	 */
	public byte jGet() {
		return js;
	}
	
	/*
	 * Determine if the value stack of this Primitive is not empty
	 */
	public boolean hasValue() {
		return !value.empty();
	}
	
	/*
	 * Add a single byte to the value stack of this Primitive
	 */
	public void addValue(byte b) {
		value.add(b);
	}

	/*
	 * Push back an entire array of bytes into the Primitive value stack
	 */
	public void addValue(byte[] b) {
		value.add(b);
	}
	
	/*
	 * Get the array of bytes representing the current value of this Primitive
	 */
	public byte[] getValue() {
		return value.get();
	}
	
	/*
	 * Pop the top byte off the value stakc of this Primitive
	 */
	public byte popValue() {
		return value.popTop();
	}
	
	/*
	 * Clear the value of this Primitive after it has been used
	 */
	public void clearValue() {
		value = new ByteBuffer();
	}
	
	/*
	 * Begin a new argument for this Primitive
	 */
	public void newArg() {
		// Pre-increments, so len is the index of the last argument, not a count; a call when len
		// is MAX - 1 overflows the array.
		args[++len] = new ByteBuffer();
	}
	
	/*
	 * Add the given byte to this Primitive
	 */
	public void add(byte b) {
		args[len].add(b);
	}

	/*
	 * Add the given bytes to this Primitive
	 */
	public void add(byte[] b) {
		args[len].add(b);
	}

	/*
	 * Get the number of arguments in this Primitive
	 */
	public int length() {
		return len;
	}
	
	/*
	 * Get the string representation of the contents of this Primitive
	 * as it was supplied by the programmer
	 */
	public byte[] getContents() {
		ByteBuffer result = new ByteBuffer();
		// Inclusive bound because len indexes the last argument; args 0..len are joined with no
		// separator.
		for(int i = 0;i <= len;i++) {
			result.add(args[i].get());
		}
		return result.get();
	}
	
	/*
	 * Get the array of contents of the specified argument
	 */
	public byte[] getArg(int idx) {
		return args[idx].get();
	}
	
	/*
	 * Get the mneumonic for this Primitive
	 */
	public String getMneumonic() {
		if(mneumonic == null) {
			// Computed once from argument 0 and cached; a trailing i or d is stripped and sets the
			// matching flag, but a one-character name is kept as is.
			mneumonic = new String(getArg(0)).toLowerCase();
			int len = mneumonic.length();
			// Only the last character is checked, so a name ending in both modifiers loses just
			// one of them.
			if(len > 1) {
				char suff = mneumonic.charAt(len - 1);
				String tmp = mneumonic.substring(0, --len);
				if(suff == 'i') {
					mneumonic = tmp;
					iSet();
				}
				else if(suff == 'd') {
					mneumonic = tmp;
					dSet();
				}
			}
		}
		return mneumonic;
	}
	
	/*
	 * Return the string representation of all arguments and the value
	 * of this Primitive
	 */
	@Override
	public String toString() {
		// Each argument and the value are followed by a space, so the string always ends in a
		// space.
		String s = args[0].toString() + " ";
		for(int i = 1;i <= len;i++) {
			s += args[i].toString() + " ";
		}
		s += value.toString() + " ";
		return s;
	}
	
	
	public static void main(String[] args) {
		// Test this class
		Primitive p1 = new Primitive();
		p1.add(new byte[] {'i','i'});
		p1.newArg();
		p1.add(new byte[] {'a','b'});
		p1.newArg();
		p1.add(new byte[] {'1','2'});
		p1.addValue(new byte[] {'1','2'});
		System.out.println("The primitive is: " + p1.toString());
	}
}
