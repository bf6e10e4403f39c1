/*
 * Handles one client connection as a Runnable task. Each UTF-8 line is unescaped, evaluated by a
 * per-connection BGAlphaZCPProtocol, re-escaped and sent back as one line. The shared NumClients
 * count is raised when run starts and lowered after the streams and socket are closed, and I/O
 * errors are logged through it.
 */
package bg.zzz.zcp.server;

import bg.alpha.zcp.server.BGAlphaZCPProtocol;
import bg.alpha.zcp.server.NumClients;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class BGZzzWorkerRunnable implements Runnable {
	protected Socket clientSocket = null;
    private NumClients nc;
    int trace;
    
    public BGZzzWorkerRunnable(Socket clientSocket, 
    		NumClients nc, int trace) {
        this.clientSocket = clientSocket;
        this.nc = nc;
        this.trace = trace;
        // This runs in the constructor, before run increments the count, so the printed number
        // does not yet include this client.
        if (trace > 0) {
	    	System.out.println();
	        System.out.println("+Num clients: " + nc.getClients());
		}
    }
    
	@Override
	public void run() {
		nc.incClients();
		
	    try {
	    	InputStream input  = clientSocket.getInputStream();
	        OutputStream output = clientSocket.getOutputStream();
	        
	        // autoflush true sends each reply as soon as println is called.
	        PrintWriter out = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);
	        BufferedReader in = new BufferedReader(new InputStreamReader(input, "UTF-8"));
	        
	        String inputLine, outputLine;
	        // Each task builds its own protocol and Processor, so the bootstrap init program runs
	        // once per connection before the first line is read.
	        BGAlphaZCPProtocol bgazcpp = new BGAlphaZCPProtocol(nc);
	        try {
	            while ((inputLine = in.readLine()) != null) {
	                // Escaped backslash-n and backslash-r become real line breaks before
	                // evaluation, and the reply is escaped back so it stays on one line.
	                inputLine = inputLine.replace("\\n", "\n");
	                inputLine = inputLine.replace("\\r", "\r");
	                outputLine = bgazcpp.processInput(inputLine);
		                
		            outputLine = outputLine.replace("\n", "\\n");
		            outputLine = outputLine.replace("\r", "\\r");
		            
		            out.println(outputLine);
		            if (outputLine != null) {
		            	// A reply of exactly "Bye." ends the session after it is sent; end of
		            	// stream also ends it.
		            	if (outputLine.equals("Bye.")) break;
		            }
		        }
	        } finally {
	            out.close();
	            in.close();
	            output.close();
	            input.close();
	            
	            clientSocket.close();
	            
	            // The decrement is in finally, so the count drops however the loop ended, provided
	            // the closes above complete.
	            nc.decClients();
                if (trace > 0) {
                	System.out.println();
                	System.out.println("-Num clients: " + nc.getClients());
                }
	        }
	    } catch (IOException ex) {
	    	ex.printStackTrace();
	    	nc.logException(ex.getMessage(), ex);
	    }
	}
}
