/*
 * Implements the provider, input and player interfaces in one object over a single TCP socket.
 * search records the name and address of each TV that replies, and connect looks a name up in that
 * record, so a TV must have been found by a search first. send, connect and disconnect swap or use
 * the socket while holding the object's lock, so a line is never written to a socket that is being
 * replaced. The listener passed to the latest search is the one told of connection changes.
 */
package obbetia.deservice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import obbetia.device.ObbetiaKeyMap;
import obbetia.interfaces.IInputService;
import obbetia.interfaces.IPlayerService;
import obbetia.interfaces.IServiceProvider;
import obbetia.logger.Logger;
import obbetia.media.IMediaPlayer;

/**
 * The Obbetia provider: finds TVs by a "SEARCH" datagram on its port, connects to one over TCP on
 * the same port and drives it with one text line a call, the method's name and its arguments.
 */
public class SRTDEPackage implements IServiceProvider, IInputService, IPlayerService {
	public static final int PORT = 11990;

	private final int port;
	/**
	 * Maps the name of each TV that has answered a search to its address. Entries stay across
	 * searches, and a later reply with the same name replaces the address. The map is concurrent,
	 * so connect can read it without a lock while search writes.
	 */
	private final Map<String, InetAddress> devices = new ConcurrentHashMap<String, InetAddress>();
	private IServiceListener listener;
	private Socket socket;
	/**
	 * Null while disconnected; send drops every call then.
	 */
	private String connectedDevice;
	/**
	 * Kept so that send can reconnect with the same timeout.
	 */
	private int connectTimeout;

	public SRTDEPackage() {
		this(PORT);
	}

	protected SRTDEPackage(int port) {
		this.port = port;
	}

	@Override
	public void search(int timeout, boolean callBack, IServiceListener l) {
		// The listener is replaced even when the search fails, and stays in use for later connect,
		// disconnect and send calls.
		listener = l;
		Set<String> found = new HashSet<String>();
		DatagramSocket ds = null;
		try {
			ds = new DatagramSocket();
			ds.setBroadcast(true);
			byte[] request = "SEARCH".getBytes("UTF-8");
			// The target is the limited broadcast address unless the srt.search.address system
			// property names another.
			InetAddress address = InetAddress.getByName(System.getProperty("srt.search.address", "255.255.255.255"));
			ds.send(new DatagramPacket(request, request.length, address, port));
			// Replies are read until the deadline, and each receive waits only for the time left.
			// With a timeout of 2000 ms and a reply after 500 ms, the next wait is about 1500 ms.
			// A timeout of 0 or below reads nothing.
			long end = System.currentTimeMillis() + timeout;
			byte[] buffer = new byte[512];
			for (long left = timeout; left > 0; left = end - System.currentTimeMillis()) {
				ds.setSoTimeout((int) left);
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				try {
					ds.receive(reply);
				} catch (SocketTimeoutException e) {
					break;
				}
				// Each reply is one trimmed name, and a reply longer than the 512-byte buffer is
				// cut. A name seen twice in one search is reported once, though its address is
				// updated each time.
				String name = new String(reply.getData(), 0, reply.getLength(), "UTF-8").trim();
				devices.put(name, reply.getAddress());
				if (found.add(name) && callBack && listener != null)
					listener.onNewSP(name);
			}
		} catch (IOException e) {
			Logger.error("search on port " + port + " failed: " + e);
		} finally {
			if (ds != null)
				ds.close();
		}
	}

	/**
	 * Throws when no search has recorded the name. The connect waits at most timeout ms, and 0
	 * means no limit.
	 */
	private Socket open(String tvName, int timeout) throws IOException {
		InetAddress address = devices.get(tvName);
		if (address == null)
			throw new IOException("TV " + tvName + " was not found");
		Socket s = new Socket();
		s.connect(new InetSocketAddress(address, port), timeout);
		return s;
	}

	@Override
	public void connect(String tvName, int timeout) {
		try {
			// The new socket opens before the lock is taken, so a failed connect leaves the
			// current connection untouched. Only on success is the old socket closed and replaced.
			Socket s = open(tvName, timeout);
			synchronized (this) {
				close();
				socket = s;
				connectedDevice = tvName;
				connectTimeout = timeout;
			}
		} catch (IOException e) {
			Logger.error("connect to " + tvName + " on port " + port + " failed: " + e);
			return;
		}
		if (listener != null)
			listener.onConnected(tvName);
	}

	/**
	 * Ignores close errors; every caller holds the object's lock.
	 */
	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	@Override
	public void disconnect() {
		synchronized (this) {
			close();
			connectedDevice = null;
		}
		if (listener != null)
			listener.onDisconnected();
	}

	@Override
	public String getConnectedDevice() {
		// Empty string, not null, while not connected.
		return connectedDevice == null ? "" : connectedDevice;
	}

	@Override
	public IInputService getInputService() {
		// One object serves all three interfaces, so both accessors return it.
		return this;
	}

	@Override
	public IPlayerService getPlayerService() {
		return this;
	}

	/**
	 * Returns false when there is no socket or the write fails, and send takes that as a broken
	 * connection. Each line is UTF-8 and ends with a newline.
	 */
	private boolean write(String line) {
		if (socket == null)
			return false;
		try {
			socket.getOutputStream().write((line + "\n").getBytes("UTF-8"));
			socket.getOutputStream().flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends one line to the connected TV. When it cannot be sent, the listener is told, the TV is
	 * connected once more and, when that works, told again and the line sent.
	 */
	private synchronized void send(String method, Object... args) {
		// Without a connected TV the call is dropped silently.
		if (connectedDevice == null)
			return;
		StringBuilder line = new StringBuilder(method);
		// Arguments follow the method name, each after a single space, in their string forms. So
		// pressKey(KEY_UP) becomes "pressKey KEY_UP" and changePosition(1, 2, 3) becomes
		// "changePosition 1.0 2.0 3.0".
		for (Object arg : args)
			line.append(' ').append(arg);
		if (write(line.toString()))
			return;
		// The reconnect uses the stored timeout. If it fails, this call is lost, but
		// connectedDevice stays set and socket stays null, so the next call fails its write and
		// tries to reconnect again.
		close();
		if (listener != null)
			listener.onInterrupted();
		try {
			socket = open(connectedDevice, connectTimeout);
		} catch (IOException e) {
			Logger.error("reconnect to " + connectedDevice + " failed: " + e);
			return;
		}
		if (listener != null)
			listener.onRecovered(connectedDevice);
		// A second failure here is not retried; the next call starts the cycle again.
		write(line.toString());
	}

	@Override
	public void changeAccuracy(int level) {
		// Each input and player method below sends its own name as the first word of the line.
		send("changeAccuracy", level);
	}

	@Override
	public void changePosition(float x, float y, float z) {
		send("changePosition", x, y, z);
	}

	@Override
	public void downKey(ObbetiaKeyMap.ObbetiaKey key) {
		send("downKey", key);
	}

	@Override
	public void upKey(ObbetiaKeyMap.ObbetiaKey key) {
		send("upKey", key);
	}

	@Override
	public void pressKey(ObbetiaKeyMap.ObbetiaKey key) {
		send("pressKey", key);
	}

	@Override
	public void mouseDown(int xoffset, int yoffset) {
		send("mouseDown", xoffset, yoffset);
	}

	@Override
	public void mouseUp(int xoffset, int yoffset) {
		send("mouseUp", xoffset, yoffset);
	}

	@Override
	public void mouseMove(int xoffset, int yoffset) {
		send("mouseMove", xoffset, yoffset);
	}

	@Override
	public void mouseMoveTo(int xoffset, int yoffset) {
		send("mouseMoveTo", xoffset, yoffset);
	}

	@Override
	public void mouseKeyClick(ObbetiaKeyMap.ObbetiaKey key) {
		send("mouseKeyClick", key);
	}

	@Override
	public void mouseKeyDown(ObbetiaKeyMap.ObbetiaKey key) {
		send("mouseKeyDown", key);
	}

	@Override
	public void mouseKeyUp(ObbetiaKeyMap.ObbetiaKey key) {
		send("mouseKeyUp", key);
	}

	@Override
	public void rollUp() {
		send("rollUp");
	}

	@Override
	public void rollDown() {
		send("rollDown");
	}

	@Override
	public void summitText(String text) {
		send("summitText", text);
	}

	@Override
	public void play(String url) {
		send("play", url);
	}

	@Override
	public void play(IMediaPlayer.MediaType type, String url) {
		// The media type is sent by its enum name, for example "play VIDEO" followed by the URL.
		send("play", type, url);
	}

	@Override
	public void pause() {
		send("pause");
	}

	@Override
	public void resume() {
		send("resume");
	}

	@Override
	public void stop() {
		send("stop");
	}

	@Override
	public void ffw() {
		send("ffw");
	}

	@Override
	public void rew() {
		send("rew");
	}

	@Override
	public void next() {
		send("next");
	}

	@Override
	public void prev() {
		send("prev");
	}

	@Override
	public void seek(int second) {
		send("seek", second);
	}

	@Override
	public void zoom(float rate) {
		send("zoom", rate);
	}

	@Override
	public void rotate(float rate) {
		send("rotate", rate);
	}

	@Override
	public void startApp(String packageName, String params) {
		send("startApp", packageName, params);
	}
}
