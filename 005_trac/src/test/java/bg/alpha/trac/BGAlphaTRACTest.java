/*
 * Drives the TRAC interpreter as its window does: text goes into inputBuffer and the idling script
 * is parsed repeatedly until all of it is read. System.out is captured for the whole class, so
 * each test compares what was printed. One processor serves all the tests, so forms saved in one
 * test remain for the others.
 */
package bg.alpha.trac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bg.alpha.trac.gui.IOHandler;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Channel;
import bg.alpha.trac.util.TRACUtil;

// The interpreter in its window, fed as the window's key listener feeds it.
public class BGAlphaTRACTest {

	static BGAlphaTRAC trac;
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	static PrintStream stdout = System.out;

	@BeforeClass
	public static void openWindow() {
		System.setOut(new PrintStream(out, true));
		trac = new BGAlphaTRAC();
		// True selects window input rather than console input, as main does when it has no console
		// argument.
		BGAlphaTRAC.ioHandler = new IOHandler(trac, true);
	}

	@AfterClass
	public static void restore() {
		System.setOut(stdout);
	}

	// Types the text and runs main's idling script until it is read; returns what was output.
	static String type(String text) {
		out.reset();
		trac.inputBuffer.add(text.getBytes());
		// Each pass runs the idling script, which reads typed text up to the ' character and runs
		// it, so the loop repeats until all the text is used.
		while (!trac.inputBuffer.empty()) {
			trac.activeBuffer.add(TRACUtil.idlingScript);
			trac.parser(0);
		}
		return out.toString();
	}

	@Test
	public void formsSaveReadCallDelete() {
		assertEquals("hello\n", type(":(o,hello)'"));
		type(":(s,x,abc)'");
		assertEquals("abc\n", type(":(o,:(r,x))'"));
		// Protected, so f holds the call text rather than its output; calling f then prints hi.
		type(":(s,f,(:(o,hi)))'");
		assertEquals("hi\n", type(":(f)'"));
		type(":(d,x)'");
		// A deleted form reads as empty.
		assertEquals("\n", type(":(o,:(r,x))'"));
		// An unknown name is reported with that name in the output.
		assertTrue(type(":(zz)'").contains("zz"));
	}

	@Test
	public void arithmetic() {
		assertEquals("5\n", type(":(aa,2,3)'"));
		assertEquals("42\n", type(":(am,6,7)'"));
		// ag picks one of its last three arguments by comparing the first two: 5 against 3 gives
		// gt.
		assertEquals("gt\n", type(":(ag,5,3,gt,eq,lt)'"));
		assertEquals("eq\n", type(":(ag,3,3,gt,eq,lt)'"));
		assertEquals("lt\n", type(":(ag,3,5,gt,eq,lt)'"));
		// -3 minus 2 gives -5, so negative operands are handled.
		assertEquals("-5\n", type(":(o,:(as,-3,2))'"));
		assertEquals("2\n", type(":(o,:(aq,6,3))'"));
		assertEquals("120\n", type(":(o,:(am,12,10))'"));
		assertEquals("lt\n", type(":(ag,-5,-3,gt,eq,lt)'"));
		assertEquals("eq\n", type(":(ag,0,0,gt,eq,lt)'"));
		// no quotient for a zero divisor
		assertEquals("\n", type(":(o,:(aq,1,0))'"));
	}

	@Test
	public void bits() {
		// Bits are ANDed place by place: 10101010 with 11110000 gives 10100000; a non-binary digit
		// gives the third argument.
		assertEquals("10100000\n", type(":(bla,10101010,11110000,bad)'"));
		assertEquals("bad\n", type(":(bla,1010101x,11110000,bad)'"));
		// bbo and then bob give back 11000011.
		assertEquals("11000011\n", type(":(o,:(bob,:(bbo,11000011)))'"));
	}

	@Test
	public void macros() {
		// After ms, the argument of a call replaces who in greet.
		type(":(s,greet,hello who)':(ms,greet,who)':(mw,greet)'");
		assertEquals("hello world\n", type(":(o,:(greet,world))'"));
		// <2> is a twiddle; the form name is argument 1, so there is argument 2 to fill it.
		type(":(mm,hi,hi <2>!)'");
		assertEquals("hi there!\n", type(":(o,:(hi,there))'"));
		// An active r with an extra argument fills the twiddle as well.
		assertEquals("hi you!\n", type(":(o,:(r,hi,you))'"));
		// neutral read keeps twiddles with no argument
		assertEquals("hi <2>!\n", type(":(o,::(r,hi))'"));
		type(":(mv,hi)'");
		// After mv the twiddle is no longer filled, even in an active call.
		assertEquals("hi <2>!\n", type(":(o,:(hi,there))'"));
		// an empty argument marks nothing
		type(":(s,e,abc)':(ms,e,,b)'");
		// b is the third argument, after the name and the empty one, so it shows as <3>.
		assertEquals("a<3>c\n", type(":(o,::(r,e))'"));
	}

	@Test
	public void nodes() {
		// n., ending in '.', is a node holding the forms n.x and n.y; q lies outside it.
		type(":(s,n.)':(s,n.x,one)':(s,n.y,two)':(s,q,qq)'");
		// mn renames n.x to z inside the same node, so it reads back as n.z while the other forms
		// are unchanged.
		type(":(mn,n.x,z)'");
		assertEquals("one/two/qq\n", type(":(o,:(r,n.z)/:(r,n.y)/:(r,q))'"));
		// a renamed node keeps its forms
		type(":(mn,n.,m.)'");
		assertEquals("one/two\n", type(":(o,:(r,m.z)/:(r,m.y))'"));
		// a path through a missing node changes nothing
		type(":(s,m.p.)':(s,m.p.no.w,1)':(d,m.p.)'");
		assertEquals("one/two\n", type(":(o,:(r,m.z)/:(r,m.y))'"));
		// After the two deletes, m. holds only the new form k.
		type(":(d,m.y)':(d,m.z)':(s,m.k,kk)'");
		assertEquals("kk/qq\n", type(":(o,:(r,m.k)/:(r,q))'"));
		type(":(mx,m.)'");
		// After mx, k reads without its m. prefix.
		assertEquals("kk\n", type(":(o,:(r,k))'"));
		// a text shrunk by one unit inside a node keeps the lengths right
		type(":(s,n.)':(s,n.x,abcd)':(s,n.x,ab)':(s,q,qq)'");
		assertEquals("ab/qq\n", type(":(o,:(r,n.x)/:(r,q))'"));
	}

	@Test
	public void partition() {
		// The first argument runs as many times as the second says: o three times prints xxx.
		assertEquals("xxx\n", type(":(pc,(:(o,x)),3)'"));
		assertEquals("abab\n", type(":(o,:(pc,(ab),2))'"));
		// A count written as +2 works the same as 2.
		assertEquals("abab\n", type(":(o,:(pc,(ab),+2))'"));
	}

	@Test
	public void fileStatusAndErase() throws Exception {
		File f = File.createTempFile("trac", ".txt");
		// No file is open on channel 1, so fs1 gives an empty value.
		assertEquals("\n", type(":(o,:(fs1))'"));
		type(":(fe," + f.getPath() + ")'");
		assertFalse(f.exists());
		// A second erase of the deleted file reports that it cannot be deleted.
		assertTrue(type(":(fe," + f.getPath() + ")'").contains("cannot be deleted"));
	}

	@Test
	public void channelReadsUpToEachTerminator() throws Exception {
		File f = File.createTempFile("chan", ".txt");
		Channel c = new Channel((byte) '1');
		c.generate(f.getPath().getBytes());
		c.write(("a".repeat(255) + "<>bb<>cc").getBytes());
		// Goes back to offset 0 before reading.
		c.repositionFromStart("0".getBytes());
		// The 255 a's are read whole, and the terminator <> is left out of each value.
		assertEquals(255, c.read("<>".getBytes(), ByteBuffer.EMPTY).length);
		assertEquals("bb", new String(c.read("<>".getBytes(), ByteBuffer.EMPTY)));
		assertEquals("cc", new String(c.read("<>".getBytes(), ByteBuffer.EMPTY)));
		c.close();
		f.delete();
	}

	@Test
	public void inputDumpAndBackspace() {
		// Ctrl-X drops the typed junk, so only the text after it runs.
		assertEquals("ok\n", type("junk\u0018:(o,ok)'"));
		// The backspace takes out the x typed before it.
		assertEquals("ab\n", type(":(o,ax\bb)'"));
	}

	@Test
	public void parserRules() {
		assertEquals(":(aa,1,2)\n", type(":(o,(:(aa,1,2)))'"));
		type(":(s,y,(:(aa,1,1)))'");
		// A neutral r returns the form text as stored; the active r below rescans it to 2.
		assertEquals(":(aa,1,1)\n", type(":(o,::(r,y))'"));
		assertEquals("2\n", type(":(o,:(r,y))'"));
		assertEquals("2\n", type(":(o,::(ri,y))'"));
		assertEquals("\n", type(":(o,::(aad,1,1))'"));
		// a Z-return is rescanned even from a neutral call
		assertEquals("2\n", type(":(o,::(bla,1x,1,(:(aa,1,1))))'"));
	}
}
