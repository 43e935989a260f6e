/*
 * Stand-in for a TV that the phone drives; it is not a TV's software, only what the providers
 * talk to. Run: java stubs/standin/TvStandIn.java <name>
 * On 127.0.0.1 it answers "SEARCH" datagrams on the Obbetia (11990) and Raltenex (11991) ports
 * with its name, accepts the providers' connections on both, prints each line it receives after
 * the port it came on, and for a play line fetches the URL and prints the HTTP status and the
 * number of bytes.
 */
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class TvStandIn {
	public static final int[] PORTS = { 11990, 11991 };

	/** Each line printed, also kept here for a program that runs the stand-in in-process. */
	public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	private final String name;
	private final List<Closeable> open = new CopyOnWriteArrayList<>();
	private final List<Thread> listening = new CopyOnWriteArrayList<>();

	public TvStandIn(String name) {
		this.name = name;
	}

	public void start() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		for (int port : PORTS) {
			DatagramSocket udp = new DatagramSocket(new InetSocketAddress(loopback, port));
			ServerSocket tcp = new ServerSocket();
			tcp.setReuseAddress(true);
			tcp.bind(new InetSocketAddress(loopback, port));
			open.add(udp);
			open.add(tcp);
			listening.add(run(() -> answerSearches(udp)));
			listening.add(run(() -> accept(tcp, port)));
		}
	}

	/** Goes away: closes its ports and the providers' connections. */
	public void stop() {
		for (Closeable c : open) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
		open.clear();
		// the ports are free only once each blocked receive and accept has returned
		for (Thread thread : listening) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		listening.clear();
	}

	private static Thread run(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void answerSearches(DatagramSocket udp) {
		byte[] buffer = new byte[64];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				udp.receive(packet);
				if ("SEARCH".equals(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).trim())) {
					byte[] reply = name.getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	private void accept(ServerSocket tcp, int port) {
		try {
			while (true) {
				Socket socket = tcp.accept();
				open.add(socket);
				run(() -> read(socket, port));
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	private void read(Socket socket, int port) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				record(port + " " + line);
				if (line.startsWith("play ")) {
					record(port + " fetched " + fetch(line.substring(line.lastIndexOf(' ') + 1)));
				}
			}
		} catch (IOException e) {
			// the connection closed
		}
	}

	private static String fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			long bytes = 0;
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				bytes += n;
			}
			return status + " " + bytes + " bytes";
		} catch (IOException e) {
			return "failed: " + e;
		}
	}

	private void record(String line) {
		System.out.println(line);
		received.add(line);
	}

	public static void main(String[] args) throws Exception {
		new TvStandIn(args.length > 0 ? args[0] : "MST-TV").start();
		System.out.println("TV stand-in running; Ctrl-C stops it");
		Thread.currentThread().join();
	}
}
