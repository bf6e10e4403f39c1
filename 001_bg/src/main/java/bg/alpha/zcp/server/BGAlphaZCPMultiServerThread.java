/*
 * Serves one client connection on its own thread. Each UTF-8 line read from the socket is
 * unescaped, run through a per-connection BGAlphaZCPProtocol, re-escaped and written back as one
 * line. The shared NumClients counter goes up when run starts and down after the streams and
 * socket are closed, and I/O failures are logged through it.
 */
package bg.alpha.zcp.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class BGAlphaZCPMultiServerThread extends Thread {
	// Encodes every char as four hex digits
	private String z_s2us(String s) {
		StringBuilder sb = new StringBuilder();
		// Example: "A" (code 65) becomes "0041"; each char, including each half of a surrogate
		// pair, gives exactly four digits.
		for (int i = 0, l = s.length(); i < l; i++) sb.append(String.format("%04x",(int)s.charAt(i))); 
		return sb.toString();
	}
	
	// Decodes groups of four hex digits back to chars
	private String z_us2s(String us) {
		StringBuilder sb = new StringBuilder();
		int l = us.length();
		// Input of length zero, or of a length that is not a multiple of four, yields an empty
		// string; a non-hex group throws NumberFormatException. Example: "00410042" gives "AB".
		if (l > 0 && l%4 == 0) {
			for (int i = 0; i < l; i = i + 4) sb.append((char)Integer.parseInt(us.substring(i, i+4), 16));
		}
		return sb.toString();
	}
	
    private Socket socket = null;
    private NumClients nc;
    int trace;
    
    public BGAlphaZCPMultiServerThread(Socket socket, 
    		NumClients nc, int trace) {
        super("BGAlphaZCPMultiServerThread");
        this.socket = socket;
        this.nc = nc;
        this.trace = trace;
        // This runs on the accepting thread before start, so the printed count does not yet
        // include this client, whose increment happens in run.
        if (trace > 0) {
	    	System.out.println();
	        System.out.println("+Num clients: " + nc.getClients());
		}
    }
    
    @Override
    public void run() {
    	nc.incClients();
    	
        try {
            // autoflush true makes each println send its reply at once.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            
            String inputLine, outputLine;
            // Each connection gets its own protocol and Processor, and its bootstrap program runs
            // here, before the first line is read.
            BGAlphaZCPProtocol bgazcpp = new BGAlphaZCPProtocol(nc);
            try {
	            while ((inputLine = in.readLine()) != null) {
                    // Line breaks arrive as the two-character escapes backslash-n and backslash-r
                    // because a raw newline would end the line; the reply gets the reverse mapping
                    // so it also stays on one line.
                    inputLine = inputLine.replace("\\n", "\n");
                    inputLine = inputLine.replace("\\r", "\r");
                    
                    outputLine = bgazcpp.processInput(inputLine);
	                
                    outputLine = outputLine.replace("\n", "\\n");
	                outputLine = outputLine.replace("\r", "\\r");
	
	                out.println(outputLine);
	                if (outputLine != null) {
		                // A reply of exactly "Bye." ends the session after it is sent; readLine
		                // returning null at end of stream also ends it.
		                if (outputLine.equals("Bye.")) break; 
	                }
	            }
            } finally {
                out.close();
                in.close();
                socket.close();
                
                // The decrement sits in finally, so the count drops whether the loop ended on
                // "Bye.", at end of stream or by an exception.
                nc.decClients();
                if (trace > 0) {
                	System.out.println();
                	System.out.println("-Num clients: " + nc.getClients());
                }
            }
        } catch (IOException e) {
        	e.printStackTrace();
        	
        	nc.logException(e.getMessage(), e);
        }
    }    
}
