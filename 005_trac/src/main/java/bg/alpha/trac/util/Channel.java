/*
 * Wraps one file on disk in a RandomAccessFile and moves it through states: connect opens an
 * existing file as INITIAL, generate recreates it as WRITE, and close returns to FREE. The first
 * read or write after INITIAL fixes the direction, and each reposition sets INITIAL again so the
 * next operation may switch it. Arguments and results are byte arrays holding decimal text or raw
 * file bytes; read can stop at a terminator, at a decimal length, or at whichever comes first.
 * Faults surface as ChannelException, a message prefix plus the file name, state or bad text.
 */
package bg.alpha.trac.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class Channel {
	// Channel states
	public static final int FREE = 0;
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int INITIAL = 3;
	
	/**
	 * Message prefixes; ChannelException appends the detail (file name, channel number, state or
	 * bad text).
	 */
	private static final String BADNAME = "Невалидно име на файл: ";
	
	private static final String BADSTATUS = "Невалидно състояние на канал: ";
	private static final String NOREAD = "Недостъпен за четене файл: ";
	private static final String NOWRITE = "Недостъпен за запис файл: ";
	
	private static final String EOF = "Указател към края на файла: ";
	private static final String LENGTH = "Следният е с невалидна дължина: ";
	/**
	 * Block size for reads with no length given and for terminator scanning.
	 */
	private static final int DEFAULT = 0x100;
	
	private final byte chanNo;
	private File file;
	private RandomAccessFile rafile;
	/**
	 * One of FREE, READ, WRITE or INITIAL.
	 */
	private int status;

    public Channel(byte no) {
		chanNo = no;
		status = FREE;
		rafile = null;
	}
	
	public void connect(byte[] filename) throws ChannelException,IOException {
		if (status != FREE) throw new ChannelException(BADSTATUS,chanNo);
		file = new File(new String(filename));
		if (file.exists()) {
			// Opened rw even for reading, so the same handle can serve writes after a reposition.
			rafile = new RandomAccessFile(file,"rw");	
			status = INITIAL;				
		} else {
			throw new ChannelException(BADNAME,file.getName());
		}
	}
	
	public void generate(byte[] filename) throws ChannelException,IOException,SecurityException {
		if (status != FREE) throw new ChannelException(BADSTATUS,chanNo);
		file = new File(new String(filename));
		if (file.exists()) {
			// An existing file is deleted and then recreated empty before it is opened.
			file.delete();
		}
		file.createNewFile();
		rafile = new RandomAccessFile(file,"rw");
		status = WRITE;
	}
	
	/**
	 * Resets an open channel to INITIAL without moving the pointer; returns false and changes
	 * nothing when FREE.
	 */
	public boolean initialize() throws IOException {
		if (status == FREE) {
			return false;
		}
		status = INITIAL;
		return true;
	}
	
	public byte[] read(byte[] term, byte[] len) throws ChannelException,IOException {
		// INITIAL becomes READ here; a WRITE or FREE channel falls through to the BADSTATUS throw
		// with the numeric state.
		if (status==INITIAL) status = READ;
		if (status==READ) {
			long start = rafile.getFilePointer();
			// Reading at or past end of file is an error rather than an empty result.
			if (start >= file.length()) {
				throw new ChannelException(EOF,file.getName());
			}
			byte[] text = ByteBuffer.EMPTY;
			if (len.length>0) {
				try {
					// len is decimal text; non-numeric text becomes a LENGTH ChannelException.
					int end = Integer.parseInt(new String(len));
					if (term.length==0)
						text = read(end);
					else
						text = read(term,end);
				} catch (NumberFormatException nfe) {
					throw new ChannelException(LENGTH,new String(len));
				}
			} else { //length==0
				if (term.length>0)
					text = read(term);
				else
					text = read(DEFAULT);
			}
			// sets the internal pointer to the end of read text, past the terminator that ends it
			rafile.seek(start+text.length);
			// If the bytes after the text are the terminator, the pointer stays after them;
			// otherwise it goes back to the end of the text. Example: file "abc;def", term ";", no
			// length: text is "abc", the pointer is set to 3, the next byte matches so it stays at
			// 4, and the next call returns "def".
			if (term.length>0 && !Arrays.equals(read(term.length),term))
				rafile.seek(start+text.length);
			System.out.println(new String(text));
			return text;
		}
	    throw new ChannelException(BADSTATUS,status);
	}

	/**
	 * Returns up to len bytes, a shorter copy near end of file, or EMPTY when nothing is left.
	 */
	private byte[] read(int len) throws IOException {
		byte[] text = new byte[len];
		int real = rafile.read(text);
		if (real <= 0) {
			return ByteBuffer.EMPTY;
		}
		if (real < len) {
			byte[] tmp = new byte[real];
			System.arraycopy(text,0,tmp,0,real);
			text = tmp;
		}
		return text;
	}
		
	private byte[] read(byte[] term, int len) throws IOException {
		byte[] text = read(len);
		int newLen = check(term,text);
		// newLen is the terminator's index or text.length, so it is below len when a terminator
		// was found or the file ended early.
		if (newLen < len) {
			return TRACUtil.getBytes(text,0,newLen);
		} else {
			return text;
		}
	}

	/**
	 * Reads in DEFAULT-sized blocks until a block contains term or the file ends. Blocks overlap
	 * by one byte less than term, so a terminator across two blocks is found.
	 */
	private byte[] read(byte[] term) throws IOException {
		ByteBuffer text = new ByteBuffer();
		byte[] next = read(DEFAULT);
		while (next.length>0) {
			int newLen = check(term,next);
			// Below DEFAULT means the terminator was found or the block was short at end of file;
			// both end the scan.
			if (newLen < DEFAULT) {
				text.add(TRACUtil.getBytes(next,0,newLen));
				break;
			} else {
				// No terminator: keep all but the last term.length-1 bytes and step the pointer
				// back by that much so they are read again. With DEFAULT 256 and a 3-byte
				// terminator, 254 bytes are kept and the next block starts 2 bytes earlier.
				text.add(TRACUtil.getBytes(next,0,DEFAULT-term.length+1));
				rafile.seek(rafile.getFilePointer()-term.length+1);
			}
			// Later blocks are already cut at the terminator, so a hit makes them shorter than
			// DEFAULT and the next check ends the loop.
			next = read(term,DEFAULT);
		}
		return text.get();
	}
	
	// Index of the first occurrence of term in text, or text.length if none
	private int check(byte[] term, byte[] text) {
	  boolean found; 
	  for (int i=0;i<text.length;i++) {
		  found = true;
		  for (int j=0;j<term.length&&found ;j++) {
			   // A match must lie wholly inside text; a partial match at the end counts as none.
			   found = i+j<text.length && term[j]==text[i+j];
		   }
		   if (found) {
			   return i;
		   }
	   }
		return text.length;
	}
	
	// Underneath is the STATE:WRITE function
	public void write(byte[] text) throws IOException {
		// Only INITIAL or WRITE lead to a write; in READ or FREE the call does nothing and raises
		// no error.
		if(status == INITIAL) status = WRITE;
		if(status == WRITE) {
			System.out.println("опитва да запише " + new String(text)+" към "+new String(getFileName()));
			rafile.write(text);
		}
	}
	
	public void repositionFromStart(byte[]pos) throws ChannelException,IOException {
		if (status!=FREE) {
			try {
			    // Negative or non-numeric offsets are ignored without error.
			    long off = Long.parseLong(new String(pos));
			    if (off >=0)
			    	reposition(off); 
			} catch (NumberFormatException nfe) {
			    return;
			}
		} else {
			throw new ChannelException(BADSTATUS,chanNo);
		}
				
	}
	
	public void repositionFromCurrent(byte[]pos) throws ChannelException,IOException {
		if (status!=FREE) {
			try {
				long off = Long.parseLong(new String(pos));
				// The offset may be negative; a resulting position below 0 makes
				// RandomAccessFile.seek throw IOException.
				reposition(rafile.getFilePointer()+off);
			} catch (NumberFormatException nfe) {
				return;
			}
		} else {
			throw new ChannelException(BADSTATUS,chanNo);	
		}
	}
	
	public void repositionFromEnd(byte[]pos) throws ChannelException,IOException {
		if (status!=FREE) {
			try {
				long off = Long.parseLong(new String(pos));
				// Only zero or negative offsets count back from the end: "-15" on a 40-byte file
				// seeks to 25; positive values are ignored.
				if (off <= 0)
					reposition(file.length()+off);
			} catch (NumberFormatException nfe) {
			    return;
			}
		} else {
			throw new ChannelException(BADSTATUS,chanNo);	
		}
	}
	
	private long reposition(long pos) throws ChannelException,IOException {
		if (status!=FREE) {
			rafile.seek(pos);
			// Back to INITIAL so the next read or write chooses the direction afresh.
			status = INITIAL;
			return rafile.getFilePointer();
		} else {
			throw new ChannelException(BADSTATUS,file.getName());
		}
	}
	
	public byte[] getFilePointer() throws ChannelException,IOException {
		if (status!=FREE) {
			// Pointer as decimal text, the same form read and the reposition methods take their
			// numbers in.
			return String.valueOf(rafile.getFilePointer()).getBytes();
		} else {
			throw new ChannelException(BADSTATUS,chanNo);
		}
	}
	
	public byte[] getFileName() {
		if (status!=FREE) {
			return file.getName().getBytes();
		} else {
			return ByteBuffer.EMPTY;
		}
	}
	
	public byte[] getStatus() {
		// State as a decimal digit, for example "3" for INITIAL.
		return (String.valueOf(status)).getBytes();
	}
	
	public void close() throws IOException {
		// A second close skips the file close and just leaves the state FREE.
		if (status!=FREE) {
		    rafile.close();
		    rafile = null;
		    file = null;
		}
		status = FREE;
	}
	
	/**
	 * Inner class, so each instance belongs to the Channel that throws it; the message is the
	 * prefix followed by the detail.
	 */
	public class ChannelException extends Exception {
		public ChannelException(String except,byte[] text) {
			super(except+new String(text));
		}
		public ChannelException(String except,String text) {
			super(except+text);
		}
		public ChannelException(String except,int signal) {
			super(except+new String(""+signal));
		}
	}

    public static void main (String args[]) {
    	// Exercise run: the first write is ignored because the channel is still FREE, the read
    	// after close throws BADSTATUS, and a non-numeric length triggers the LENGTH error.
    	Channel ch1 = new Channel((byte)'1');
    	byte[] text = "Това е първия тест на В/И функции".getBytes();
    	byte[] name = "/home/tester/chtest.txt".getBytes();
    	try {
    	    ch1.write(text);
    	} catch (IOException ioe) {
    		System.out.println(ioe.getMessage());
    		ioe.printStackTrace();
    	}
    	try {
    		ch1.generate(name);
    		ch1.write(text);
    	    System.out.println("Файлов указател: "+new String(ch1.getFilePointer()));
    	    ch1.write("бърза кафява лисица".getBytes());
    	    System.out.println("Файлов указател: "+new String(ch1.getFilePointer()));
    	    ch1.repositionFromStart("0".getBytes());
    	    ch1.write("бърза кафява лисица".getBytes());
    	} catch (IOException ioe) {
    		ioe.getMessage();
    		ioe.printStackTrace();
    	} catch (ChannelException che) {
    		System.out.println(che.getMessage());
    	}
     	try {
     		System.out.println("Затваря файла");
    		ch1.close();
    	} catch (IOException ioe) {
    		ioe.getMessage();
    		ioe.printStackTrace();                           
    	}
    	try {
    	    ch1.read("тест".getBytes(),"100".getBytes());
    	    // Ensures that read in closed Channel doesn't work
    	} catch (IOException ioe) {
    		ioe.getMessage();
    		ioe.printStackTrace();                        
    	} catch (ChannelException che) {
    		System.out.println(che.getMessage());       	
    	}
    	try {
    		ch1.connect(name);
    		byte[] out = ch1.read("тест".getBytes(),"100".getBytes());
    		System.out.println(new String(out));
    		out=ch1.read("".getBytes(),"10".getBytes());
    		System.out.println(new String(out));
    		
    	} catch (IOException ioe) {
    		ioe.getMessage();
    		ioe.printStackTrace();                        
    	} catch (ChannelException che) {
    		System.out.println(che.getMessage());  
    	}
    	try {
    		ch1.close();
    	} catch (IOException ioe) {
    		ioe.getMessage();
    		ioe.printStackTrace();                                 
    	}
    	try {
    		ch1.connect(name);
    		ch1.repositionFromStart("10".getBytes());
    		System.out.println("От началото + 10: "+new String(ch1.read("".getBytes(),"".getBytes())));
    		ch1.repositionFromEnd("-15".getBytes());
    		System.out.println("От края -15: "+new String(ch1.read("".getBytes(),"5".getBytes())));
    		ch1.repositionFromCurrent("5".getBytes());
    		System.out.println("От текущата + 5"+new String(ch1.read("".getBytes(),"".getBytes())));
    		ch1.repositionFromStart("0".getBytes());
    		System.out.println(new String(ch1.read("".getBytes(),"1000".getBytes())));
    		ch1.repositionFromStart("0".getBytes());
    		System.out.println(new String(ch1.read("".getBytes(),"тест".getBytes())));
       	} catch (IOException ioe) {
    		ioe.getMessage();
    		ioe.printStackTrace();                              
    	} catch (ChannelException che) {
    		System.out.println(che.getMessage());  
    	}
    	try {
    		ch1.repositionFromStart("100".getBytes());
    		// Expects EOF when the file is shorter than 100 bytes.
    		System.out.println("Трябва да предизвика изключение: "+new String(ch1.read("".getBytes(),"".getBytes())));
    	} catch (IOException ioe) {
    		ioe.getMessage();
    		ioe.printStackTrace();                              
    	} catch (ChannelException che) {
    		System.out.println(che.getMessage());  
    	}
    	try {
	        ch1.close();
		    ch1.close();
    	} catch (IOException ioe) {
    		ioe.getMessage();
    		ioe.printStackTrace();                                 
    	}
    }
}
