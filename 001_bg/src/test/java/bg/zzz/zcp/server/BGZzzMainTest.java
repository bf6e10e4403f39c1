package bg.zzz.zcp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import bg.alpha.zcp.client.BGAlphaZCPClient;
import bg.alpha.zcp.client.Connection;

public class BGZzzMainTest {

	static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Thread server = new Thread(() -> BGZzzMain.main(new String[] { "port:" + port, "threads:4" }));
		server.setDaemon(true);
		server.start();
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
		assertTrue(con.Execute("#(ps,(abc").startsWith("bgazcpException"));
	}

	@Test
	public void clientRunsOneHexProgram() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			BGAlphaZCPClient.main(new String[] { "localhost", "" + port, BGAlphaZCPClient.bin2hex("#(outs,#(ml,6,7))") });
		} finally {
			System.setOut(old);
		}
		assertEquals("42.0", out.toString("UTF-8").trim());
	}
}
