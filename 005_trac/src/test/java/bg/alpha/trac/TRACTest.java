package bg.alpha.trac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

import bg.alpha.trac.test.Processor;
import bg.alpha.trac.test.TracError;

public class TRACTest {

	// The self-test builds the element list in store zzzbase and compares it.
	@Test
	public void selfTestPrintsEqual() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TRAC.main(new String[0]);
		} finally {
			// Restored in finally so a failing main leaves later tests printing normally.
			System.setOut(old);
		}
		String[] lines = out.toString("UTF-8").split("\n");
		// Only the final printed line holds the comparison.
		String last = lines[lines.length - 1];
		assertTrue(last, last.matches("<elements><e>Английски речник</e>.*<e>tova e element</e></elements>"
				+ " == <elements>.*"));
	}

	// Programs given one after another to one processor, as the server gives them.
	static String run(Processor p, String program) throws TracError {
		p.initialize(program.toCharArray());
		p.run();
		return p.retOutput();
	}

	@Test
	public void processorRules() throws Exception {
		Processor p = new Processor();
		// segments are called one after another; replaced text is taken literally
		assertEquals("ab|cd|ef|end",
				run(p, "#(ds,F,abXcdXef)#(ss,F,X)#(ps,#(cs,F,end)|#(cs,F,end)|#(cs,F,end)|#(cs,F,end))"));
		assertEquals("a+b.c", run(p, "#(ds,F,a.b.c)#(trf,F,.,+)#(ps,#(gs,F))"));
		// a protected string may end the program
		assertEquals("ok", run(p, "#(ps,ok)(x)"));
		// a program after one that exited runs
		run(p, "#(ex)");
		assertEquals("again", run(p, "#(ps,again)"));
		// each load closes its file
		File f = File.createTempFile("trac", ".txt");
		// Counts this process's open descriptors through /proc, so this check needs Linux.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++)
			run(p, "#(ld," + f.getPath() + ",none)");
		// If each of the 20 loads left its file open, the count would reach open + 20; staying
		// below shows files get closed.
		assertTrue(new File("/proc/self/fd").list().length < open + 20);
		f.delete();
	}
}
