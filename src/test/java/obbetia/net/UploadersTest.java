/*
 * Uploads a 5000-byte temporary file of repeated A to Z through HttpFileUploader and
 * TcpFileUploader to the local server on ports 18090 and 18091, then fetches each returned URL and
 * compares the bytes. Reflection reads TcpFileUploader's private socket and receiveThread fields
 * to check that the socket is closed and the reader thread ends.
 */
package obbetia.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.WebServiceStandIn;

public class UploadersTest {
	private WebServiceStandIn webService;
	private File file;

	@Before
	public void setUp() throws Exception {
		webService = new WebServiceStandIn(18090);
		webService.start();
		file = File.createTempFile("clip", ".mp4");
		file.deleteOnExit();
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) ('A' + i % 26);
		Files.write(file.toPath(), data);
	}

	@After
	public void tearDown() throws Exception {
		webService.stop();
	}

	private static byte[] fetch(String url) throws Exception {
		// The HTTP upload answer ends with a newline, which trim removes before the URL is parsed.
		try (InputStream in = new URL(url.trim()).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The paths of the files that this process holds open. */
	private static String openFiles() throws Exception {
		StringBuilder open = new StringBuilder();
		// Each entry in /proc/self/fd links to a file the process holds open, so this needs
		// Linux's /proc.
		for (File fd : new File("/proc/self/fd").listFiles())
			open.append(fd.getCanonicalPath()).append('\n');
		return open.toString();
	}

	private static Object field(TcpFileUploader uploader, String name) throws Exception {
		Field field = TcpFileUploader.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(uploader);
	}

	@Test
	public void httpUploadsStoreTheDataAndReturnItsUrl() throws Exception {
		HttpFileUploader uploader = new HttpFileUploader(NetUtilsTest.SITE + "/upload");
		List<Float> progress = new ArrayList<Float>();
		uploader.setListener(progress::add);
		byte[] data = Files.readAllBytes(file.toPath());
		String url = uploader.upload(file.getPath());
		assertTrue(url, url.endsWith(file.getName()));
		assertFalse(openFiles().contains(file.getCanonicalPath()));
		assertArrayEquals(data, fetch(url));
		assertEquals(1.0f, progress.get(progress.size() - 1), 0);
		assertArrayEquals(data, fetch(uploader.upload(data)));
		url = uploader.upload("photo bytes".getBytes(StandardCharsets.UTF_8), "/sdcard/DCIM/photo.jpg");
		assertTrue(url, url.endsWith("photo.jpg"));
		assertEquals("photo bytes", new String(fetch(url), StandardCharsets.UTF_8));
	}

	@Test
	public void tcpUploadsStoreTheWholeFile() throws Exception {
		TcpFileUploader uploader = new TcpFileUploader("127.0.0.1", 18091);
		String url = uploader.upload(file.getPath());
		// The stored name comes from the uploader's begin command, so it is expected to end in
		// xxx.mp4 whatever the temporary file is called.
		assertTrue(url, url.endsWith("xxx.mp4"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(url));
		assertTrue(((Socket) field(uploader, "socket")).isClosed());

		TcpFileUploader streaming = new TcpFileUploader("127.0.0.1", 18091);
		// After 700 ms, while uploadStreaming runs, this appends a tail, overwrites the file's
		// first bytes with a header and then calls finishStream. The fetched upload must equal the
		// final file, so both the tail and the rewritten start have to reach the server.
		Thread recorder = new Thread(() -> {
			try {
				Thread.sleep(700);
				try (FileOutputStream out = new FileOutputStream(file, true)) {
					out.write("the end of the recording".getBytes(StandardCharsets.UTF_8));
				}
				try (RandomAccessFile header = new RandomAccessFile(file, "rw")) {
					header.write("HEADER WRITTEN WHEN THE RECORDING HAD ENDED...".getBytes(StandardCharsets.UTF_8));
				}
				streaming.finishStream();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		recorder.start();
		url = streaming.uploadStreaming(file);
		assertArrayEquals(Files.readAllBytes(file.toPath()), fetch(url));
		assertTrue(((Socket) field(streaming, "socket")).isClosed());
	}

	@Test
	public void aTcpServerThatClosesWithoutAReplyEndsTheReplyReader() throws Exception {
		// Port 0 picks a free port. The accepted connection closes at once without a reply, so the
		// uploader's reader thread must see the end of the stream and stop within two seconds.
		try (ServerSocket server = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
			TcpFileUploader uploader = new TcpFileUploader("127.0.0.1", server.getLocalPort());
			server.accept().close();
			Thread reader = (Thread) field(uploader, "receiveThread");
			reader.join(2000);
			assertFalse(reader.isAlive());
		}
	}
}
