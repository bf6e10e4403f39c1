/*
 * Variant of ByteBuffer whose add writes before start, so single bytes come back from pop newest
 * first while add(byte[]) keeps array order; free space lies at the front.
 */
package bg.alpha.trac.util;

public class FIFOByteBuffer extends ByteBuffer {
	
	public FIFOByteBuffer() {
		start = len = max = MAX;
		data = new byte[max];
	}
	
	public FIFOByteBuffer(byte[] b) {		
		max = MAX + b.length;
		len = max;          
		start = max - b.length;
		data = new byte[max];
		System.arraycopy(b,0,data,start,b.length);
	}
	
	public void add(byte b) {
		// Out of front room: copy the bytes into a new array after MAX free slots.
		if (start == 0) {
			max = len+MAX;
			byte[] tmp = new byte[max];
			start = MAX;
			len += start;
			System.arraycopy(data,0,tmp,start,len-start);
			data = tmp;
		}
		data[--start] = b;
	}
	
	public void add(byte[] b) {
		for (int i=b.length;i>0;i--) {
			add(b[i-1]);
		}
	}
	
	public static void main(String[] args) {
		FIFOByteBuffer ffbb = new FIFOByteBuffer("абв".getBytes());
		while (!ffbb.empty()) {
			System.out.println(" "+ffbb.pop());
		}
		ffbb.add("деф".getBytes());
		while (!ffbb.empty()) {
			System.out.println(" "+ffbb.pop());
		}
	}

}
