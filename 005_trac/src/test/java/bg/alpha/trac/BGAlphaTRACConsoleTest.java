package bg.alpha.trac;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// The interpreter in console mode, its input through liblinuxInput.so from a pipe.
public class BGAlphaTRACConsoleTest {

	@Test
	public void readsCountMetaDumpAndBackspace() throws Exception {
		// A separate JVM, since console mode reads native input; app.library names the folder
		// holding the library.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dapp.library=" + new File(".").getCanonicalPath(), "-cp", "classes",
				"bg.alpha.trac.BGAlphaTRAC", "console").redirectErrorStream(true).start();
		try (OutputStream in = p.getOutputStream()) {
			// DEL and backspace each delete one character, turning "wrx" + "orld" into world;
			// :(i,3) reads xyz, Ctrl-X drops "junk", :(g) ends.
			in.write(":(o,hello)':(o,wrx\u007f\borld)':(o,:(i,3))'xyzjunk\u0018:(o,ok)':(g)'"
					.getBytes(StandardCharsets.UTF_8));
		}
		// Closing stdin ends the input; the process must exit within 20 s.
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// what was read is echoed, then the idling script writes its value
		assertTrue(out, out.contains(":(o,hello)'hello\n"));
		assertTrue(out, out.contains("'world\n"));
		assertTrue(out, out.contains(":(o,:(i,3))'xyzxyz\n"));
		assertTrue(out, out.contains(":(o,ok)'ok\n"));
		assertTrue(out, out.endsWith("<goodbye>\n"));
	}
}
