package bg.alpha.trac.util;

/**
 * A stack of Primitives being collected; bytes go to the top Primitive, or to result when the
 * stack is empty.
 */
public class PrimitiveBuffer {
	public static final int MAX = 100;
	
	private Primitive[] prims;
	private Primitive active;
	private ByteBuffer result;
	private int len;
	private int max = MAX;
	
	/*
	 * Construct an empty PrimitiveBuffer
	 */
	public PrimitiveBuffer() {
		prims = new Primitive[max];
		result = new ByteBuffer();
		active = null;
		len = 0;
	}
	
	/*
	 * Return true if this PrimitiveBuffer is empty
	 */
	public boolean empty() {
		return len == 0;
	}
	
	/*
	 * Clear this PrimitiveBuffer
	 */
	public void clear() {
		max = MAX;
		prims = new Primitive[max];
		result = new ByteBuffer();
		active = null;
		len = 0;
	}
	
	/*
	 * Add a new Primitive to this PrimitiveBuffer
	 */
	public void newPrimitive() {
		active = new Primitive();
		if(len == max) {
			// Grows in steps of MAX, e.g. 100 to 200 to 300, copying only the len filled slots.
			max = len + MAX;
			Primitive[] tmp = new Primitive[max];
			System.arraycopy(prims, 0, tmp, 0, len);
			prims = tmp;
		}
		prims[len++] = active;
	}
	
	/*
	 * Pop the top Primitive off this PrimitiveBuffer and return it
	 * Primitives will always be relased from the top to the bottom of the stack
	 */
	public Primitive pop() {
		// The new active Primitive is the one below the popped one; popping from an empty buffer
		// makes len negative and throws.
		if(len > 1)
			active = prims[len - 2];
		else
			active = null;
		return prims[--len];
	}
	
	/*
	 * Add the given character to the last Primitive in this PrimitiveBuffer
	 */
	public void add(byte b) {
		if(active != null) {
			active.add(b);
		}
		else {
			// With no open Primitive the bytes are kept in result, which getContents() puts before
			// all Primitives.
			result.add(b);
		}
	}
	
	/*
	 * Add the supplied character array to the last Primitive in this PrimitiveBuffer
	 */
	public void add(byte[] b) {
		if(active != null) {
			active.add(b);
		}
		else {
			result.add(b);
		}
	}
	
	/*
	 * Add a new argument to the last Primitive in this PrimitiveBuffer
	 */
	public void newArg() {
		// Ignored when no Primitive is open, so result never gets argument breaks.
		if(active != null)
			active.newArg();
	}
	
	/*
	 * Return string representation of this whole PrimitiveBuffer
	 */
	public byte[] getContents() {
		ByteBuffer tmp = new ByteBuffer();
		// result goes first, then each Primitive bottom to top, matching the order the bytes were
		// added.
		tmp.add(result.get());
		for(int i = 0;i <len;i++) {
			tmp.add(prims[i].getContents());
		}
		return tmp.get();
	}
	
	
	/*
	 * Get the string representation of all Primitives in this PrimitiveBuffer
	 */
	@Override
	public String toString() {
		String s = "";
		for(int i = 0;i < len;i++)
			s+=prims[i].toString() + "\n";
		return s;
	}
	
	public static void main(String[] args) {
		PrimitiveBuffer pb1 = new PrimitiveBuffer();
		pb1.add((byte) 'i');
		pb1.newPrimitive();
		pb1.add((byte) 's');
		pb1.newArg();
		pb1.add("cat".getBytes());
		pb1.newArg();
		pb1.add("meow".getBytes());
		pb1.newPrimitive();
		pb1.add((byte) 'd');
		pb1.newArg();
		pb1.add("dog".getBytes());
		while(!pb1.empty()) {
			System.out.println("The active Primitive is " + pb1.pop().toString());
		}
		for(int i = 0;i < 100;i++) {
			pb1.newPrimitive();
			pb1.add((byte) 'd');
			pb1.newArg();
			pb1.add("dog".getBytes());
		}
		pb1.newPrimitive();
		pb1.add((byte) 's');
		pb1.newArg();
		pb1.add("cat".getBytes());
		pb1.newArg();
		pb1.add("meow".getBytes());
		for(int i = 0;i < 99;i++) {
			pb1.newPrimitive();
			pb1.add((byte) 'd');
			pb1.newArg();
			pb1.add("dog".getBytes());
		}
		pb1.newPrimitive();
		pb1.add((byte) 's');
		pb1.newArg();
		pb1.add("cat".getBytes());
		pb1.newArg();
		pb1.add("meow".getBytes());
		System.out.println("The active Primitive is " + pb1.pop().toString());
		System.out.println("The active Primitive is " + pb1.pop().toString());
		for(int i = 0;i < 98;i++) {
			pb1.pop();
		}
		System.out.println("The active Primitive is " + pb1.pop().toString());
		System.out.println("The active Primitive is " + pb1.pop().toString());
		int k = 0;
		while(!pb1.empty()) {
			pb1.pop();
			k++;
		}
		System.out.println("Just popped " + k + " Primitives.");
	}
}
