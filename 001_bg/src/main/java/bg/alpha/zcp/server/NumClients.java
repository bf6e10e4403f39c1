/*
 * Holds a process-wide connection count and a java.util.logging logger that appends to
 * BGZzzZCPServer.log. Callers get the shared instance from getInstance and call incClients and
 * decClients around each connection. The counter methods and the log methods are synchronized on
 * the instance.
 */
package bg.alpha.zcp.server;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

// Shared client counter and logger
public class NumClients {
	static NumClients inst = null;
	
	long lClients;
	
	public NumClients() {
		lClients = 0;
		
		try {
			// Append mode keeps entries from earlier runs; if the file cannot be opened, the stack
			// trace is printed and the level and formatter steps are skipped.
			fh = new FileHandler("BGZzzZCPServer.log", true);
			logger.addHandler(fh);		
	        logger.setLevel(Level.ALL);
	        SimpleFormatter formatter = new SimpleFormatter();  
	        fh.setFormatter(formatter);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static NumClients getInstance() {
		// Creates the instance on the first call and returns that same object on later calls.
		if (inst == null) inst = new NumClients();
		return inst;
	}
	
	public synchronized void incClients() {
		lClients++;
	}
	
	public synchronized void decClients() {
		lClients--;
	}
	
	public synchronized long getClients() {
		return lClients;
	}
	
    /**
     * Field initializers run before the constructor body, so logger is already set when the
     * handler is added; getLogger returns the same named logger each time, so every NumClients
     * constructed adds another file handler to it.
     */
    Logger logger = Logger.getLogger("BGZzzZCPServerLog");  
    FileHandler fh;
	
    public synchronized void logWarn(String sMessage) {
    	logger.log(Level.WARNING, sMessage);
    }
    public synchronized void logInfo(String sMessage) {
    	logger.log(Level.INFO, sMessage);
    }
    public synchronized void logErr(String sMessage) {
    	logger.log(Level.SEVERE, sMessage);
    }
    public synchronized void logException(String sMessage, Throwable e) {
    	logger.log(Level.SEVERE, sMessage, e);
    }
}
