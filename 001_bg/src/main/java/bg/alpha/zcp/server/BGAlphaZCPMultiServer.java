/*
 * Starts a blocking TCP server that handles each accepted connection on its own thread, after it
 * first rewrites the stored init program. Arguments of the form name:value set the port and the
 * trace level. The listening socket is opened, and then initProgram replaces the element at
 * /Init/TRAC/ with the text of zzzinit.trac through a pooled write connection. The accept loop
 * then hands each socket to a BGAlphaZCPMultiServerThread, and all of these threads share the
 * single NumClients instance.
 */
package bg.alpha.zcp.server;

import bg.alpha.base.ProgramVersion;
import bg.alpha.base.ZCP;
import bg.alpha.base.ZCPool;
import bg.alpha.base.ZZZException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.Charset;

public class BGAlphaZCPMultiServer {
	/**
	 * FileReader decodes with the platform default charset; only the numRead chars actually filled
	 * are appended, so a short final chunk adds no stale characters.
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
			// This write process id is passed to every navigation and edit call below, and it must
			// be ended before the connection goes back to the pool.
			long lId = zcp.BeginWriteProcess();
			try {
				String path = zcp.ZDividerPathToPath("/Init/TRAC/", "/");
				// If the path already exists, the code moves to its superset and removes the
				// element there; the second lookup below then decides whether anything is written.
				if (zcp.ZMoveToElementByPath(lId, path, true)) {
					zcp.moveToSuperSet(lId);
					zcp.removeElement(lId);
				}
				// The file is read only when the path is absent; a missing or empty file leaves
				// sProg empty, and nothing is added.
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
				// This runs even when a ZZZException is thrown, so the process is ended and the
				// "zzzinit" connection is returned before the outer catch prints the error.
				zcp.EndProcess(lId);
				zcpool.returnZCConnection("zzzinit");
			}
		} catch (ZZZException z) {
			z.printStackTrace();
		} 
	}
	
	public static void main_(String[] args) throws IOException {
		ServerSocket serverSocket = null;
		boolean listening = true;
		int port = 4444;
		int trace = 0;
		if (args != null) {
			int l = args.length;
			for (int i = 0; i < l; i++) {
				// Example: "port:5000" sets port to 5000; names other than port and trace are
				// ignored.
				String[] param = args[i].split(":");
				
				if (param[0].equals("port")) {
					port = Integer.parseInt(param[1]);
				} else if (param[0].equals("trace")) {
					trace = Integer.parseInt(param[1]);
				}
			}
		}
		
        try {
        	// The port is bound before initProgram, so if it is taken the process exits with
        	// status -1 without touching the store.
        	serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            System.err.println("Could not listen on port: " + port + ".");
            System.exit(-1);
        }
        
        initProgram();
         
        try {
        	System.out.println("ZZZ Server version " + ProgramVersion.iMajor + "." + ProgramVersion.iMinor + "." + ProgramVersion.iRelease + 
        			"." + ProgramVersion.iBuild + " Beta");
        	System.out.println("Copyright (c) 2012-2013 Acme Corp. - BULGARIA. All rights reserved.");
        	System.out.println("Default Charset=" + Charset.defaultCharset());
        	System.out.println("Listening on port: " + port + " ...");
        	int count = 1;
        	while (listening) {
        		// count is checked before it is incremented, so System.gc is first requested on
        		// the 10001st accept iteration and then once every 10000 iterations.
        		if (count > 10000) {
        			System.gc();
        			count = 0;
        		}
        		count++;
        		// accept blocks until a client connects; listening is never set to false here, so
        		// the loop ends only by an exception, and finally then closes the socket.
        		new BGAlphaZCPMultiServerThread(serverSocket.accept(), 
        				NumClients.getInstance(), trace).start();
        	}
        } finally {
        	serverSocket.close();
        }
	}
}
