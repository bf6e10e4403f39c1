/*
 * Manual test driver run from main. It runs one sequence of open, write, tell, seek, read, access,
 * eof, chsize and close calls on a ZZZStreamFile and then on a ZZZStreamMem, printing results. It
 * then stores and reloads a long through ZLLE and opens a MyFrame window. Next it builds nested
 * ZC66 content, reads elements back, exports XML and hands the collection to the frame. The static
 * iHandle carries the current handle between main and finalize, with -1 meaning nothing is open.
 */
package bg.alpha.base;

import java.awt.Dimension;
import java.io.File;

class Test   
{   
	/**
	 * Static so that main and finalize see the same handle; -1 marks it closed.
	 */
	static int iHandle;
	ZZZStreamFile sf;
	public Test()
	{
		iHandle=-1;
		sf = new ZZZStreamFile();
	}
	/**
	 * Closes a handle still left open when the object is collected, then resets it to -1.
	 */
	@Override protected void finalize() throws Throwable 
	{
		try
		{
			if(iHandle>=0)
			{
				sf.close(iHandle, "");
				iHandle=-1;
			}
		}
		finally
		{
			super.finalize();
		}
	}
  public static void main(String args[]) throws ZZZException
  {	  
	  int i;
		// Creates the directory first so that the file can be opened inside it.
		File f = new File("C:\\test");  
	    f.mkdirs();  
		Test t = new Test();
		
		iHandle = t.sf.sopen("C:\\test\\test.txt", 33026, 64, 384, "");
		t.sf.write(iHandle, "test".getBytes(), 0, "test".getBytes().length, "");
		System.out.println("'ZZZStreamFile Test func №5' : "+t.sf.tell(iHandle, ""));
		t.sf.lseek(iHandle, 0, 0, "");
		System.out.println("'ZZZStreamFile Test func №6' : "+t.sf.tell(iHandle, ""));
		// Two-byte buffer, so each read takes at most the next two of the four written bytes.
		byte[] buf = new byte[2];
		t.sf.read(iHandle, buf, 0, 2, "");
		System.out.println("'ZZZStreamFile Test func №8' : "+(new String(buf)));
		// Checks both a file just written and a test1.txt this code never creates.
		System.out.println("'ZZZStreamFile Test func №9' : "+t.sf.access("C:\\test\\test.txt", 0, ""));
		System.out.println("'ZZZStreamFile Test func №9' : "+t.sf.access("C:\\test\\test1.txt", 0, ""));
		System.out.println("'ZZZStreamFile Test func №11' : "+t.sf.eof(iHandle, ""));
		t.sf.read(iHandle, buf, 0, 2, "");
		System.out.println("'ZZZStreamFile Test func №11' : "+t.sf.eof(iHandle, ""));
		// Sets the file size to 4 before closing.
		t.sf.chsize(iHandle, 4, "");
		t.sf.close(iHandle, "");
		
		ZZZStreamMem sm = new ZZZStreamMem();
		// Only this block catches ZZZException; failures in the file-stream part above propagate
		// out of main.
		try
		{
			iHandle = sm.sopen("C:\\test\\test.txt", 33026, 64, 384, "");
			sm.write(iHandle, "test1".getBytes(), 0, "test1".getBytes().length, "");
			System.out.println("'ZZZStreamFile Test func №8' : "+sm.tell(iHandle, ""));
			sm.lseek(iHandle, 0, 0, "");
			System.out.println("'ZZZStreamFile Test func №9' : "+sm.tell(iHandle, ""));
			// The buffer holds three bytes but the first read asks for two, so the third byte
			// stays zero when printed.
			byte[] buft = new byte[3];
			sm.read(iHandle, buft, 0, 2, "");
			System.out.println("'ZZZStreamFile Test func №11' : "+(new String(buft)));
			System.out.println("'ZZZStreamFile Test func №12' : "+sm.access("C:\\test\\test.txt", 0, ""));
			System.out.println("'ZZZStreamFile Test func №12' : "+sm.access("C:\\test\\test1.txt", 0, ""));
			System.out.println("'ZZZStreamFile Test func №14' : "+sm.eof(iHandle, ""));
			sm.read(iHandle, buft, 0, 3, "");
			System.out.println("'ZZZStreamFile Test func №14' : "+sm.eof(iHandle, ""));
			sm.chsize(iHandle, 4, "");
			sm.close(iHandle, "");
			
			short si=(short)-16;
			
	        // Example: short -16 is 0xFFF0, and masking it into an int gives 65520 rather than
	        // -16.
	        i=0xFFFF&si;
	        
			
			// 5123456789 is beyond int range, so this checks that ZLLE stores and reloads a full
			// long at offset 58.
			long l=5123456789L;
			ZLLE z=new ZLLE();
			z._SetLong(58, l);
			l=z._GetLong(58);
			z=null;
			
			MyFrame frame=new MyFrame();  
	        frame.setSize(new Dimension(170, 100));  
	        frame.setVisible(true);
	        
	        ZC66 zc=new ZC66("D:\\test.zzz",8);
	        
	        byte[] E="This is the test.".getBytes();	        
	        zc.addElement(E, E.length);
	        
	        E="This test.".getBytes();
	        zc.addElement(E, E.length);
	        
	        E="The test.".getBytes();
	        zc.addElement(E, E.length);
	        
	        E="This is my test.".getBytes();
	        zc.addElement(E, E.length);
	        
	        // Calls to moveToSubSet here are matched by the two moveToSuperSet calls below, which
	        // return to the level where the first four elements were added.
	        zc.moveToSubSet();
	        
	        E="Help text.".getBytes();
	        zc.addElement(E, E.length);
	        
	        E="Help text for you.".getBytes();
	        zc.addElement(E, E.length);
	        
	        zc.moveToSubSet();
	        
	        E="text 1".getBytes();
	        zc.addElement(E, E.length);
	        
	        E="text 2z12345678901234567890".getBytes();
	        zc.addElement(E, E.length);
	        
	        E="text 2z12345678901234567890z333z12345678901234567890".getBytes();
	        zc.addElement(E, E.length);
	        
	        E="text 3z12345678901234567890z333".getBytes();
	        zc.addElement(E, E.length);
	        
	        zc.moveToSuperSet();
	        zc.moveToSuperSet();
	        
	        long lLen=zc.getZZZElementLength();
	        // Each read sizes its buffer from getZZZElementLength and then lets getElement fill
	        // it.
	        byte[] E0=ZMem.zmalloc((int)lLen);
	        lLen=zc.getElement(E0, lLen);
	        System.out.println(new String(E0));
	        
	        zc.moveToPreviousElement();
	        
	        
	        lLen=zc.getZZZElementLength();
	        E0=ZMem.zmalloc((int)lLen);
	        lLen=zc.getElement(E0, lLen);
	        System.out.println("remove "+new String(E0));
	        
	        
	        lLen=zc.getZZZElementLength();
	        E0=ZMem.zmalloc((int)lLen);
	        lLen=zc.getElement(E0, lLen);
	        System.out.println(new String(E0));
	        
	        
	        zc.moveToFirstElement();
	        
	        // Passes the XML declaration and the root name "TEST" to the export.
	        zc.ZZZToXML("D:\\test.xml", "<?xml version=\"1.0\" encoding=\"UTF-16\" ?>", "TEST", false);
	        frame.SetZC(zc);
	        
	        zc=null;
		}
		catch (ZZZException ex)
		{
			ex.printStackTrace();
		}
   }  
}
