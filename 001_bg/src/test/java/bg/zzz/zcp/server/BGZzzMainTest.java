/*
 * Starts the ZZZ server in this JVM on a free port and checks it over Connection: plain program
 * lines, the tree functions, and the command-line client run with a hex-encoded program or with
 * ended input. The static port is shared with other test classes through startServer, so the
 * server starts at most once.
 */
package bg.zzz.zcp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

import bg.alpha.zcp.client.BGAlphaZCPClient;
import bg.alpha.zcp.client.Connection;

public class BGZzzMainTest {

	public static int port;

	// The server runs in the build folder, with the init program it ships.
	@BeforeClass
	public static void startServer() throws Exception {
		// A non-zero port means another class already started the server.
		if (port != 0)
			return;
		// The server reads zzzinit.trac from its working folder; the files named after the bases
		// these tests use are deleted, so item lists hold only what this run adds.
		Files.copy(Paths.get("../zzzinit.trac"), Paths.get("zzzinit.trac"), StandardCopyOption.REPLACE_EXISTING);
		for (String store : new String[] { "fnbase1", "fnbase2", "renbase1", "renbase2" })
			Files.deleteIfExists(Paths.get(store));
		// Port 0 lets the system pick a free port; the socket is closed again so that the server
		// can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Thread server = new Thread(() -> BGZzzMain.main(new String[] { "port:" + port, "threads:4" }));
		// Daemon, so the JVM can exit after the tests although the server never stops.
		server.setDaemon(true);
		server.start();
		// Polls up to 100 times, 100 ms apart (about 10 s), until an empty program runs; a refused
		// connection throws IOException and is retried.
		for (int i = 0; i < 100; i++) {
			try {
				new Connection("localhost", port).Execute("");
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
	}

	static Connection connect() throws Exception {
		return new Connection("localhost", port);
	}

	@Test
	public void answersEachProgramLine() throws Exception {
		Connection con = connect();
		assertEquals("5.0", con.Execute("#(ps,#(ad,2,3))"));
		// An unbalanced parenthesis comes back as an error text starting with bgazcpException, not
		// as a thrown exception.
		assertTrue(con.Execute("#(ps,(abc").startsWith("bgazcpException"));
	}

	// The tree browser's functions from zzzinit.trac, as DynamicTree sends them.
	@Test
	public void treeFunctions() throws Exception {
		Connection con = connect();
		con.Execute("#(getZCConnection,fnbase)#(ds,w,#(BeginWriteProcess,fnbase,1000))"
				+ "#(addElement,fnbase,##(cl,w),apple)#(moveToSubSet,fnbase,##(cl,w))"
				+ "#(addElement,fnbase,##(cl,w),(a,b))#(addElement,fnbase,##(cl,w),red)"
				+ "#(moveToSuperSet,fnbase,##(cl,w))#(addElement,fnbase,##(cl,w),pear)"
				+ "#(EndProcess,fnbase,##(cl,w))#(returnZCConnection,fnbase)");
		// Each path element is its length in eight digits followed by its text: ZZZ gives
		// 00000003ZZZ, apple 00000005apple.
		String root = "00000003ZZZ", apple = root + "00000005apple";
		String items = "#(outs,#(cl,getItemsByPath,(fnbase),(%s)))";
		assertEquals("\1apple\1pear", con.Execute(String.format(items, root)));
		assertEquals("\1a,b\1red", con.Execute(String.format(items, apple)));
		// An unknown element and an element with no subset both give an empty string.
		assertEquals("", con.Execute(String.format(items, root + "00000004none")));
		assertEquals("", con.Execute(String.format(items, apple + "00000003red")));

		String change = "#(ps,#(cl,changeItemByPath,(fnbase),(%s),(%s),(%s)))";
		// The new text is passed protected, so #(ps,x) is stored as written and not run.
		con.Execute(String.format(change, apple, "red", "#(ps,x)"));
		con.Execute(String.format(change, apple, "New node 1", "green"));
		// The length 00000003 counts a, the comma and b, so a,b is one element.
		con.Execute("#(ps,#(cl,removeItemByPath,(fnbase),(" + apple + "00000003a,b)))");
		// Changing an item apple does not hold still adds green; #(ps,x) sorts first because #
		// comes before g.
		assertEquals("\1#(ps,x)\1green", con.Execute(String.format(items, apple)));
	}

	// Runs the client with these arguments; returns what it printed.
	static String client(String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			BGAlphaZCPClient.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8").trim();
	}

	@Test
	public void clientRunsOneHexProgram() throws Exception {
		// The program is passed as its third argument, hex-encoded by bin2hex; numbers come out as
		// doubles, 6 times 7 giving 42.0.
		assertEquals("42.0", client("localhost", "" + port, BGAlphaZCPClient.bin2hex("#(outs,#(ml,6,7))")));
		// A newline separates program lines run in order, so A defined on the first is called on
		// the second.
		assertEquals("x", client("localhost", "" + port, BGAlphaZCPClient.bin2hex("#(ds,A,x)\n#(outs,#(cl,A))")));
	}

	// The interactive client ends when its typed input ends.
	@Test(timeout = 30000)
	public void clientEndsAtEndOfInput() throws Exception {
		InputStream in = System.in;
		// Empty stdin gives end of input at once; the timeout fails the test if the client keeps
		// waiting.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			client("localhost", "" + port);
		} finally {
			System.setIn(in);
		}
	}
}
