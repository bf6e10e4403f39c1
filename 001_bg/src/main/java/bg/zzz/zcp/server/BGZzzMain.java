/*
 * Starts a thread-pooled server. It parses name:value arguments for port, trace and thread count,
 * then rewrites the stored init program from zzzinit.trac and prints version information. It then
 * runs a BGZzzThreadPooledServer on its own thread and polls it every 20 seconds until it reports
 * stopped, and then stops it.
 */
package bg.zzz.zcp.server;

import bg.alpha.base.ProgramVersion;
import bg.alpha.base.ZCP;
import bg.alpha.base.ZCPool;
import bg.alpha.base.ZZZException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;

public class BGZzzMain {
	/**
	 * Reads the whole file with the default charset in 1024-char chunks, appending only the chars
	 * each read filled; an IOException propagates.
	 */
	private static String readFileAsString(String filePath) throws java.io.IOException {
	    StringBuffer fileData = new StringBuffer(1000);
	    BufferedReader reader = new BufferedReader(new FileReader(filePath));
	    char[] buf = new char[1024];
	    int numRead = 0;
	    while ((numRead = reader.read(buf)) != -1) {
	        String readData = String.valueOf(buf, 0, numRead);
	        fileData.append(readData);
	        buf = new char[1024];
	    }
	    reader.close();
	    return fileData.toString();
	}
	
	// Replaces the init program stored at /Init/TRAC/ with the contents of zzzinit.trac
	private static synchronized void initProgram() {
		ZCPool zcpool = ZCPool.getInstance();
		try {
			//BEGIN ZCC
			ZCP zcp = zcpool.getZCConnection("zzzinit");
			// Every path operation below uses this process id, and the finally block must end it
			// before the connection returns to the pool.
			long lId = zcp.BeginWriteProcess();
			try {
				String path = zcp.ZDividerPathToPath("/Init/TRAC/", "/");
				// An existing element at /Init/TRAC/ is removed from its superset, so the next
				// lookup can find the path absent and write the file contents.
				if (zcp.ZMoveToElementByPath(lId, path, true)) {
					zcp.moveToSuperSet(lId);
					zcp.removeElement(lId);
				}
				// An empty or unreadable file leaves sProg empty, and no element is added.
				if (!zcp.ZMoveToElementByPath(lId, path, true)) {
					String sProg = "";
					try {
						sProg = readFileAsString("zzzinit.trac");
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					if (!sProg.equals("")) {
						zcp.ZAddElementByPath(lId, path, true);
						zcp.addElement(lId, sProg);
					}
				}
			} finally {
				// This runs even if a ZZZException is thrown, so the process is ended and
				// "zzzinit" is returned before the error is printed.
				zcp.EndProcess(lId);
				zcpool.returnZCConnection("zzzinit");
			}
		} catch (ZZZException z) {
			z.printStackTrace();
		} 
	}
	
	public static void main(String[] args) {
		int port = 4444;
		int trace = 0;
		// The pool size defaults to 2000 unless an argument such as "threads:50" is given; the
		// value is passed as-is to the pooled server.
		int threads = 2000;
		
		
		if (args != null) {
			int l = args.length;
			for (int i = 0; i < l; i++) {
				String[] param = args[i].split(":");
				
				if (param[0].equals("port")) {
					port = Integer.parseInt(param[1]);
				} else if (param[0].equals("trace")) {
					trace = Integer.parseInt(param[1]);
				} else if (param[0].equals("threads")) {
					threads = Integer.parseInt(param[1]);
				}
			}
		}
		
        // The stored program is rewritten before the server thread starts, so this happens before
        // any client connection is accepted.
        initProgram();
         
        System.out.println("ZZZ Server version " + ProgramVersion.iMajor + "." + ProgramVersion.iMinor + "." + ProgramVersion.iRelease + 
    			"." + ProgramVersion.iBuild);
    	System.out.println("Copyright (c) 2012-2013 Acme Corp. - BULGARIA. All rights reserved.");
    	System.out.println("Default Charset=" + Charset.defaultCharset());
    	
        BGZzzThreadPooledServer server = new BGZzzThreadPooledServer(port, trace, threads);
        new Thread(server).start();
        
        try {
            // isStopped is read from the main thread while the server runs on another, and it is
            // checked only every 20 seconds, so a stop can be noticed up to 20 seconds late.
            while (!server.isStopped) {
                Thread.sleep(20*1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("Stopping Server");
        // stop is called after the loop exits, whether by the flag or by an interruption.
        server.stop();
	}
}
