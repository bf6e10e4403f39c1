/*
 * Sends warning, info and severe messages to the shared java.util.logging logger named ZCP. The
 * static log methods work whether or not an instance exists. Building an instance, which
 * getInstance does lazily, opens ZCP.log in append mode, attaches it with a SimpleFormatter and
 * lets every level through.
 */
package bg.alpha.base;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggerClass {
	private static LoggerClass loggerClass;

	public static LoggerClass getInstance() {
		if (loggerClass == null) {
			loggerClass = new LoggerClass();
		}
		return loggerClass;

	}

	/**
	 * If the log file cannot be opened, fh stays null and the logger goes on without it.
	 */
	public LoggerClass() {
		try {
			fh = new FileHandler("ZCP.log", true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The logger is static, so each construction adds one more handler to the same logger.
		if (fh != null) logger.addHandler(fh);
		logger.setLevel(Level.ALL);
		SimpleFormatter formatter = new SimpleFormatter();
		if (fh != null) fh.setFormatter(formatter);
	}

	static Logger logger = Logger.getLogger("ZCP");
	FileHandler fh;

	public static void logWarn(String sMessage) {
		logger.log(Level.WARNING, sMessage);
	}

	public static void logInfo(String sMessage) {
		logger.log(Level.INFO, sMessage);
	}

	public static void logErr(String sMessage) {
		logger.log(Level.SEVERE, sMessage);
	}

	public static void logException(String sMessage, Throwable e) {
		logger.log(Level.SEVERE, sMessage, e);
	}

}
