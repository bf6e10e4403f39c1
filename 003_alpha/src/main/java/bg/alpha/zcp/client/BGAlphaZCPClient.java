/*
 * A command-line client that sends programs as single text lines to a server over a pooled
 * connection and prints each reply. With three arguments it takes the host, the port and a
 * hex-encoded UTF-8 program, then decodes it, restores quotes, escapes line breaks, runs it once
 * and prints the answer. With zero to two arguments it defaults to localhost:4444, prints a banner
 * and sends a built-in program. It then relays each line typed on standard input until the server
 * answers "Bye.", input ends or the reply stream ends. In both modes the borrowed connection goes
 * back to the pool in a finally block.
 */
package bg.alpha.zcp.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import bg.alpha.base.ProgramVersion;

public class BGAlphaZCPClient {

	/**
	 * Shared pool; main borrows one connection from it per run and returns it in finally.
	 */
	static Pool pool = Pool.getInstance();

	/**
	 * Encodes the text's UTF-8 bytes as two lowercase hex digits each, so "A" gives "41" and a
	 * two-byte character gives four digits.
	 */
	public static String bin2hex(String bindata) {

		StringBuilder hexString = new StringBuilder();

		try {
			byte[] bytes = bindata.getBytes("UTF-8");// Get utf-8 bytes from
			// input string.
			for (int i = 0; i < bytes.length; i++) {
				// The %02x format prints a negative byte as its unsigned value, so the byte 0xC3
				// prints as "c3" and not as a sign-extended number.
				hexString.append(String.format("%02x", bytes[i]));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();// Should not happened, we have utf-8 there.
		}

		return hexString.toString();
	}

	/**
	 * The reverse of bin2hex: "4142" gives the bytes 0x41 and 0x42, which read as "AB". Checking
	 * for null and odd length first keeps charAt(i + 1) inside the string.
	 */
	static String hex2bin(String hexdata) throws Exception {

		if (hexdata == null)
			throw new Exception("bgazcpException: hexdata");

		if (hexdata.length() % 2 != 0)
			throw new Exception(
					"bgazcpException: hexdata should have even length");

		byte[] bytes = new byte[hexdata.length() / 2];

		for (int i = 0; i < hexdata.length(); i += 2) {
			// The high digit is multiplied by 16 and the low digit added, so "c3" gives
			// 12*16+3=195; the cast to byte stores it as -61, which has the same bit pattern.
			bytes[i / 2] = (byte) (HexValue(hexdata.charAt(i)) * 16 + HexValue(hexdata
					.charAt(i + 1)));
		}

		// This String constructor replaces malformed UTF-8 sequences instead of throwing.
		return new String(bytes, "UTF-8");
	}

	/**
	 * Maps ASCII '0'-'9', 'a'-'f' and 'A'-'F' to 0..15 by code point, so 'F' (70) gives
	 * 70-65+10=15; any other character throws.
	 */
	static int HexValue(char c) throws Exception {
		int ch = c;

		if (ch >= 48 && ch <= 57) {
			return ch - 48;
		} else if (ch >= 97 && ch <= 102) {
			return ch - 97 + 10;
		} else if (ch >= 65 && ch <= 70) {
			return ch - 65 + 10;
		} else {
			throw new Exception("bgazcpException: Not a hexadecimal digit.");
		}
	}

	public static void main(String[] args) throws IOException, Exception {

		String host = "localhost";
		int port = 4444;

		if (args.length == 3) { // one-time

			host = args[0];
			port = Integer.parseInt(args[1]);
			// Decoding happens outside the try below, so a bad hex argument leaves main as an
			// exception before any connection is opened.
			String program = hex2bin(args[2]);

			try {
				Connection con = null;
				try {
					con = pool.getConnection(host, port);
					// The #quot; marker carries a double quote inside the argument and is turned
					// back into a quote before sending.
					program = program.replace("#quot;", "\"");
					// line breaks are escaped as the line-based protocol requires
					program = program.replace("\n", "\\n");
					program = program.replace("\r", "\\r");

					String fromServer = con.Execute(program);

					System.out.println(fromServer);
				} finally {
					// returnConnection ignores null, so this also runs cleanly when getConnection
					// threw.
					pool.returnConnection(con);

				}
			}
			catch (Exception e) {
				// Connection and execution errors are printed here instead of leaving main.
				System.out.println("bgazcpException: " + e.getMessage());
				e.printStackTrace();
			}
			

		} else if (args.length <= 2) {
			// The first argument is the host and the second is the port; missing ones keep the
			// defaults.
			if (args.length >= 1)
				host = args[0];

			if (args.length == 2) {
				port = Integer.parseInt(args[1]);
			}

			System.out.println("ZZZ Client version " + ProgramVersion.iMajor
					+ "." + ProgramVersion.iMinor + "."
					+ ProgramVersion.iRelease + "." + ProgramVersion.iBuild
					+ " Beta.");
			System.out
					.println("Copyright (c) 2012-2013 ZZZ Ltd. - BULGARIA. All rights reserved.");

			Connection con = null;

			try {
				try {
					con = pool.getConnection(host, port);

					BufferedReader stdIn = new BufferedReader(
							new InputStreamReader(System.in));
					String fromUser;
					String fromServer = null;

					// The built-in program runs once at the start of the session, before any user
					// input is read.
					String sProg =
						"#(ds,addE,(#(eq,true,##(addElement,X,Y,Z),,)))\n"
								+ "#(ss,addE,X,Y,Z)\n"
								+ "#(ds,mnge,(#(eq,true,##(moveToNextElement,X,Y),<e>##(getElement,X,Y)</e>##(cl,mnge,X,Y),)))\n"
								+ "#(ss,mnge,X,Y)\n"
								+ "#(ds,delAllE,(#(ps,{X(,)Y})#(eq,true,##(moveToFirstElement,X,Y),#(eq,true,##(removeElement,X,Y),,)##(cl,delAllE,X,Y),)))\n"
								+ "#(ss,delAllE,X,Y)\n"
								+ "#(ds,GetZZZ,\n"
								+ "\t(#(getZCConnection,X)\n"
								+ "\t#(ds,pId,#(BeginWriteProcess,X,100000,wp))#(ps,{##(cl,pId)})\n"
								+ "\t\t#(cl,delAllE,X,##(cl,pId))\n"
								+ "\t\t#(cl,addE,X,#(cl,pId),(tova e element))\n"
								+ "\t\t#(cl,addE,X,#(cl,pId),(book))\n"
								+ "\t\t#(cl,addE,X,#(cl,pId),(((Английски речник))))\n"
								+ "\t\t#(cl,addE,X,#(cl,pId),(English dictionary))\n"
								+ "\t\t#(eq,true,#(moveToFirstElement,X,#(cl,pId)),\n"
								+ "\t\t\t<elements>\n"
								+ "\t\t\t\t<e>##(getElement,X,#(cl,pId))</e>\n"
								+ "\t\t\t\t#(cl,mnge,X,#(cl,pId))\n"
								+ "\t\t\t</elements>\n" + "\t\t,)\n"
								+ "\t##(EndProcess,X,##(cl,pId))\n"
								+ "\t#(returnZCConnection,X)))\n"
								+ "#(ss,GetZZZ,X)\n" +

								"#(ps,#(cl,GetZZZ,zzzclientbase))";

					System.out.println("Client: " + sProg);

					// The program is echoed with real line breaks above and escaped only here, so
					// it travels as one protocol line.
					sProg = sProg.replace("\n", "\\n");
					sProg = sProg.replace("\r", "\\r");

					fromServer = con.Execute(sProg);

					System.out.println("Server: " + fromServer);

					while (true) {
						fromUser = stdIn.readLine();
						if (fromUser != null) {
							System.out.println("Client: " + fromUser);
							// Typed lines are sent as they are, with no escaping.
							fromServer = con.Execute(fromUser);
							System.out.println("Server: " + fromServer);
							if ("Bye.".equals(fromServer))
								break;
						}
						// The end of the typed input, or a null answer when the server closed the
						// stream, ends the session; looping further would spin.
						if (fromUser == null || fromServer == null) {
							break;
						}
					}
				} finally {
					pool.returnConnection(con);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
