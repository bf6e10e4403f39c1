/*
 * Wraps one Processor per client. The constructor initializes the Processor and runs a bootstrap
 * program that loads the stored init program. processInput then runs each client line as a program
 * and returns its output. Processing errors become a two-line reply and are logged through the
 * shared NumClients.
 */
package bg.alpha.zcp.server;

import bg.alpha.trac.test.Processor;
import bg.alpha.trac.test.TracError;

public class BGAlphaZCPProtocol {
	Processor processor;
	NumClients nc;
	
	public BGAlphaZCPProtocol(NumClients nc) {
		this.nc = nc;
		
		processor = new Processor();
		processor.initialize(null);
		
		//INIT STEPS
		initProgram(processor);
	}
	
	@Override
	protected synchronized void finalize() throws Throwable {
		super.finalize();
		processor = null;
	}
	
	// Runs the init program stored at /Init/TRAC/ in the processor
	private synchronized void initProgram(Processor processor) {
		// The bootstrap opens a read process on pooled connection zzzinit, moves to /Init/TRAC/
		// and, if found, takes that element's text. This body is stored as form InitZZZ with X
		// marked as a parameter, then called with zzzinit in place of X, and the result is
		// printed.
		String sProg = "#(tf)" + "\n" +
				"#(ds,InitZZZ,"  + "\n" +
						"\t" + "(#(getZCConnection,X)" + "\n" +
						"\t" + "#(ds,pId,#(BeginReadProcess,X))" + "\n" +
						"\t" + "\t" + "#(eq,true,#(ZMoveToElementByPath,X,#(cl,pId),"  + "\n" +
						"\t" + "\t" + "\t" + "#(ZDividerPathToPath,(/Init/TRAC/),(/))),"  + "\n" +
						"\t" + "\t" + "\t" + "#(getElement,X,#(cl,pId)),)" + "\n" +
						"\t" + "##(EndProcess,X,#(cl,pId))" + "\n" +
						"\t" + "#(returnZCConnection,X)))" + "\n" + 
				"#(ss,InitZZZ,X)" + "\n" +
				"#(ps,#(cl,InitZZZ,zzzinit))";
		processor.setProgram(sProg);
		try {
			processor.run();
			// Bootstrap output goes to the server console, not to the client.
			System.out.println(processor.retOutput());
		} catch (TracError e) {
			e.printStackTrace();
		}

	}
	
	public String processInput(String theInput) {
		String theOutput = null;
		try {
			if (theInput != null) {
				// An empty line returns an empty reply without running anything; a null input
				// returns null.
				if (theInput.equals(""))
					theOutput = "";
				else {
					//output dbg
					if (processor.isTrace()) System.out.println("~Input: " + theInput);
					
					//body
					processor.cleanOutput();
					processor.setProgram(theInput);
					processor.run();
					theOutput = processor.retOutput();
					
					//output dbg
					if (processor.isTrace()) System.out.println("~Output: " + theOutput);
				}
			}
		} catch (TracError e) {
			synchronized (e) {
				// The reply is a fixed marker line followed by the message; the caller escapes the
				// newline so the client still receives a single line.
				theOutput = "bgazcpException" + "\n" + e.getMessage();
				
				nc.logErr(e.getMessage());
				nc.logException(e.getMessage(), e);
			}
		}
		return theOutput;
	}
}
