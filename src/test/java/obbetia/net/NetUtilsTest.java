/*
 * Checks NetUtils' connection, URL, cache, redirect, GET and address helpers against a local HTTP
 * server on port 18090, which setUp starts anew and tearDown stops around each test.
 */
package obbetia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.WebServiceStandIn;

public class NetUtilsTest {
	static final String SITE = "http://127.0.0.1:18090";
	private WebServiceStandIn webService;

	@Before
	public void setUp() throws Exception {
		webService = new WebServiceStandIn(18090);
		webService.start();
	}

	@After
	public void tearDown() throws Exception {
		webService.stop();
	}

	@Test
	public void checksTheNetworkAgainstTheStandIn() throws Exception {
		assertTrue(NetUtils.checkConnect("127.0.0.1:18090", 1000));
		assertFalse(NetUtils.checkConnect("127.0.0.1:18099", 1000));
		assertEquals(NetUtils.NetError.NET_NOERROR, NetUtils.checkURL(SITE + "/files/TVScreen.apk"));
		assertEquals(NetUtils.NetError.NET_RES_UNAVAILABLE, NetUtils.checkURL(SITE + "/files/none.apk"));
		// The server sends X-Cache MISS on a file's first fetch and HIT after it, and these two
		// identical calls expect false then true, so they must stay in this order.
		assertFalse(NetUtils.checkCDNURL(SITE + "/files/FileFly.apk"));
		assertTrue(NetUtils.checkCDNURL(SITE + "/files/FileFly.apk"));
		assertEquals(SITE + "/files/FileFly.apk", NetUtils.getRedirectURL(SITE + "/redirect?to=/files/FileFly.apk"));
		String served = new String(Files.readAllBytes(Paths.get("stubs/standin/files/TVScreen.apk")), StandardCharsets.UTF_8);
		assertTrue(NetUtils.sendGetRequest(SITE + "/files/TVScreen.apk", "v=1").startsWith(served.substring(0, 1024)));
		// With no upload header the server stores the empty body as 1-upload, the first name on a
		// fresh server, and replies with its URL and a newline.
		assertEquals(SITE + "/files/1-upload\n", NetUtils.sendGetRequest(SITE + "/upload", null)); // a short answer
		assertEquals("127.0.0.1", NetUtils.intToIp(0x0100007f));
		String ip = NetUtils.getIp();
		assertTrue(ip, ip == null || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
	}
}
