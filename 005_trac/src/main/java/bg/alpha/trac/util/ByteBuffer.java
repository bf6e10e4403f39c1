/*
 * Holds a growable run of bytes as a window data[start, len) inside one array: add appends at len,
 * pop consumes at start, and popTop takes from the end. Capacity grows, and space freed at the
 * front is reclaimed, by copying the live bytes to the front of a new array with MAX spare slots.
 * Indexing is mixed: get(int) counts from start, while get(int,int), remove and the splicing add
 * take absolute array indexes, so they agree only while start is 0.
 */
package bg.alpha.trac.util;

public class ByteBuffer {
	public static final byte[] EMPTY = new byte[0];
	public static final int MAX = 0x100;
	
	/**
	 * Backing array; its length always equals max.
	 */
	byte[] data;
	/**
	 * End index (exclusive) of the live bytes, not their count; size() is len-start.
	 */
	int len;
	int start;
	int max;
	
	public ByteBuffer() {
		data = new byte[MAX];
		start = len = 0;
		max = MAX;
	}
	
	public ByteBuffer(byte[] b) {
		max = MAX+b.length;
		data = new byte[max];
		start = 0;
		len = b.length;
		System.arraycopy(b,0,data,start,b.length);
	}
	
	public synchronized boolean empty() {
		return len-start == 0;
	}
	
	public int size() {
		return len-start;
	}
	
	public byte[] get() {
		byte[] tmp = new byte[len-start];
		System.arraycopy(data,start,tmp,0,len-start);
		return tmp;
	}
	
	public byte get(int idx) {
		return data[start+idx];         
	}
	
	public byte[] get(int idx,int len) {
		return TRACUtil.getBytes(data,idx,len);
	}
	
	/**
	 * idx is an absolute array index. Shifts the live bytes after the removed range left over it.
	 */
	public byte[] remove(int idx,int len) {
		byte[] ret = TRACUtil.getBytes(data,idx,len);
		System.arraycopy(data,idx+len,data,idx,this.len-idx-len);
		this.len -= len;
		return ret;
	}
	
	public byte next() {
		return data[start];
	}
	
	public byte last() {
		return data[len-1];
	}
	
	public synchronized void add(byte b) {
		// Full array: for example start 10 and len 256 give a new array of 246+256 = 502 bytes
		// with the 246 live bytes at index 0, so len becomes 246 and start 0.
		if (len == max) {
			max = len-start+MAX;
			byte[] tmp = new byte[max];
			System.arraycopy(data,start,tmp,0,len-start);
			data = tmp;
			len -= start;
			start = 0;
		}
		data[len++] = b;	
	}
	
	public void add(byte[] b) {
		for (int i=0;i<b.length;i++) {
			add(b[i]);	
		}
	}
	
	/**
	 * Splices b in at absolute position loc: cuts off the live bytes from loc, appends b, then
	 * re-appends the cut bytes.
	 */
	public void add(byte[] b,int loc) {
		// Takes everything from loc to the end, so b lands at loc when appended and the cut tail
		// follows it.
		byte[] tmp = remove(loc,len - loc);
		add(b);
		add(tmp);
	}
	
	public synchronized byte pop() {
		byte b = data[start++];
		// Compacts when start reaches MAX, moving the live bytes to index 0 of a new array sized
		// live+MAX.
		if (start == MAX) {			
			max = len-start+MAX;
			byte[] tmp = new byte[max];
			System.arraycopy(data,start,tmp,0,len-start);
			data = tmp;
			len -= start;
			start = 0;
		}
		return b;
	}	
	
	public byte popTop() {
		// Removes the last live byte with no check that the buffer holds any.
		byte b = data[--len];
		return b;
	}
	
	public String toString() {
		// Decodes with the platform default charset.
		return new String(get());
	}
	
	public static void main(String args[]) {
		// Demo run: after 'abc' and one pop, start is 1 and len 3; the later adds reach len 202
		// and the 150 pops reach start 151, so neither compaction runs.
		ByteBuffer a1 = new ByteBuffer();
		a1.add((byte)'a');
		byte[] bc = {'b','c'};
		a1.add(bc);
		if (!a1.empty())
			System.out.println("The ByteBuffer is not empty");
		System.out.println("The ByteBuffer is: "+a1.toString());
		System.out.println("The length of the ByteBuffer is: "+a1.size());
		System.out.println("Pop the first byte: "+a1.pop());
		System.out.println("The ByteBuffer is now: "+a1.toString());
		System.out.println("The length is now: "+a1.size());
		for (int i=0; i<97; i++) {
			a1.add((byte)'d');
		}
		a1.add((byte)'e');
		a1.add((byte)'f');
		System.out.println("The length is now: "+a1.size());
		System.out.println("The first byte is: "+a1.get(0));
		System.out.println("The last byte is: "+a1.get(a1.size()-1));
		System.out.println("The 99th byte is: "+a1.get(98));
		System.out.println("The 100th byte is: "+a1.get(99));
		for (int i=0; i<98; i++) {
			a1.add((byte)'d');
		}
		a1.add((byte)'e');
		a1.add((byte)'f');
		System.out.println("The length is now: "+a1.size());
		for (int i=0; i<150; i++) {
			a1.pop();
		}
		System.out.println("The length is now: "+a1.size());
		System.out.println("The first byte is: "+a1.get(0));
		System.out.println("The last byte is: "+a1.get(a1.size()-1));
	}
}
