/*
 * Wraps one UTF-8 text socket to a host and port: Execute writes one request line and reads one
 * reply line. A reference count, raised by incCount and lowered by decCount, lets Pool hand the
 * same connection to several holders. The streams and socket close when the count drops back to
 * zero. Each method locks the instance, so one caller's request and reply are not interleaved with
 * another's.
 */
package bg.alpha.zcp.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class Connection {

	private String z_s2us(String s) {
		StringBuilder sb = new StringBuilder();
		int l = s.length();
		for (int i = 0; i < l; i++) {
			sb.append(String.format("%04x", (int) s.charAt(i)));
		}
		return sb.toString();
	}

	private String z_us2s(String us) {
		StringBuilder sb = new StringBuilder();
		int l = us.length();

		if (l > 0 && l % 4 == 0) {
			for (int i = 0; i < l; i += 4) {
				sb.append((char) Integer.parseInt(us.substring(i, i + 4), 16));
			}
		}

		return sb.toString();
	}

	/**
	 * The number of holders Pool has handed this connection to.
	 */
	long lCount = 0; // the counter
	String sHost;
	int iPort;

	Socket socket = null;
	PrintWriter out = null;
	BufferedReader in = null;

	public Connection(String sHost, int iPort) throws UnknownHostException,
			IOException {
		synchronized (this) {
			this.sHost = sHost;
			this.iPort = iPort;
			socket = new Socket(sHost, iPort);
			out = new PrintWriter(new OutputStreamWriter(
					socket.getOutputStream(), "UTF-8"), true);
			in = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8"));
		}
	}

	@Override
	protected void finalize() throws Throwable {
		synchronized (this) {
			super.finalize();
			out.close();
			in.close();
			socket.close();
			sHost = null;
		}
	}

	long incCount() {
		synchronized (this) {
			// Returns the count before the increment, so the first holder gets 0 back.
			return lCount++;
		}
	}

	/**
	 * Returns the count before the decrement; Pool reads a returned 1 as the last holder leaving.
	 * At zero the call changes nothing and returns 0.
	 */
	long decCount() throws IOException {
		synchronized (this) {
			long lResult = lCount;
			if (lCount > 0) {
				lCount--;
				if (lCount == 0) {
					out.close();
					in.close();
					socket.close();
				}
			}

			return lResult;
		}
	}

	/**
	 * Reports only whether the count is zero, not the socket's own state.
	 */
	public boolean isClosed() {
		synchronized (this) {
			return (lCount == 0);
		}
	}

	/**
	 * The autoflushing println sends the line at once; the reply is the next line read, or null if
	 * the server closed the stream.
	 */
	public String Execute(String sProgram) throws IOException {
		synchronized (this) {
			out.println(sProgram);
			return in.readLine();
		}
	}

}
