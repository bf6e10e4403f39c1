/*
 * Accepts TCP connections on one port and runs each one as a BGZzzWorkerRunnable on a fixed-size
 * thread pool, sharing the NumClients singleton and the trace level. run() loops on accept until
 * stop() is called from another thread.
 */
package bg.zzz.zcp.server;

import bg.alpha.zcp.server.NumClients;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Listens on the port and hands each accepted connection to a pool of worker threads
public class BGZzzThreadPooledServer implements Runnable {
	int port;
	int trace;
	/**
	 * Volatile, so the accept loop sees a stop() made from another thread.
	 */
	public volatile boolean isStopped = false;
	ServerSocket serverSocket = null;
	ExecutorService threadPool;

	public BGZzzThreadPooledServer(int port, int trace, int threads) {
		this.port = port;
		this.trace = trace;
		threadPool = Executors.newFixedThreadPool(threads);
	}

	@Override
	public void run() {
		try {
			serverSocket = new ServerSocket(port);
		} catch (IOException e) {
			System.err.println("Could not listen on port: " + port + ".");
			// When binding fails, isStopped stays true as after stop(), and no connection is ever
			// accepted.
			isStopped = true;
			return;
		}
		System.out.println("Listening on port: " + port + " ...");
		while (!isStopped) {
			try {
				Socket clientSocket = serverSocket.accept();
				threadPool.execute(new BGZzzWorkerRunnable(clientSocket, NumClients.getInstance(), trace));
			} catch (IOException e) {
				// stop() closes the socket, which makes the blocked accept throw; that exception
				// is expected and not printed.
				if (!isStopped) {
					e.printStackTrace();
				}
			}
		}
		// Reached once the loop ends; queued workers still finish, but no new ones are taken.
		threadPool.shutdown();
	}

	public synchronized void stop() {
		isStopped = true;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
