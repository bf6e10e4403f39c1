/*
 * Keeps one shared Connection per "host:port" key in a lazily created singleton. getConnection
 * reuses a stored entry and raises its count, or else opens and registers a new one.
 * returnConnection lowers the count and drops the entry when the last holder gives it back, so
 * each get needs exactly one matching return.
 */
package bg.alpha.zcp.client;

import java.io.IOException;
import java.util.HashMap;

public class Pool {

	static Pool inst = null;

	HashMap<String, Connection> zcpHashMap = new HashMap<String, Connection>();

	Pool() {
	}

	public static synchronized Pool getInstance() {
		if (inst == null) {
			inst = new Pool();
		}

		return inst;
	}

	public Connection getConnection(String sHost, int iPort)
			throws IOException {
		synchronized (this) {
			String sKey = sHost + ":" + iPort;
			Connection connection = zcpHashMap.get(sKey);

			if (connection != null) {
				connection.incCount();
			} else {
				connection = new Connection(sHost, iPort);
				connection.incCount(); // as the first value, it should get 1
											// incremented
				zcpHashMap.put(sKey, connection);
			}

			return connection;
		}
	}

	public void returnConnection(Connection connection) throws IOException {
		synchronized (this) {
			if (connection != null) {
				String sKey = connection.sHost + ":" + connection.iPort;

				// A returned 1 means this was the last holder and the socket is already closed, so
				// the entry is removed and the next get opens a fresh one.
				long lCount = connection.decCount();
				if (lCount == 1) {
					zcpHashMap.remove(sKey);
					connection = null;
				}
			}
		}
	}

	/**
	 * Looks the connection up by address; if nothing is stored under that key, nothing happens.
	 */
	public void returnConnection(String sHost, int iPort) throws IOException {
		synchronized (this) {
			String sKey = sHost + ":" + iPort;

			Connection connection = zcpHashMap.get(sKey);
			if (connection != null) {
				long lCount = connection.decCount();
				if (lCount == 1) {
					zcpHashMap.remove(sKey);
					connection = null;
				}
			}
		}

	}

	/**
	 * Returns the stored connection, or null, without changing its count.
	 */
	public Connection peekConnection(String sHost, int iPort) throws IOException {
		synchronized (this) {
			String sKey = sHost + ":" + iPort;

			return zcpHashMap.get(sKey);
		}
	}

}
