package bg.alpha.trac;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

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
			System.setOut(old);
		}
		String[] lines = out.toString("UTF-8").split("\n");
		String last = lines[lines.length - 1];
		assertTrue(last, last.matches("<elements><e>Английски речник</e>.*<e>tova e element</e></elements>"
				+ " == <elements>.*"));
	}
}
