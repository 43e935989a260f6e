/*
 * Tests BackgroubService, a Thread subclass, against a WebServiceStandIn on port 18090 that logs
 * each call it gets in its calls queue. start() launches the service the way the screen does,
 * waits for its threads to end, then reads back the preferences where the keys "bbbbbno" and
 * "ccccclid" are checked. setUp grants READ_PHONE_STATE and sets a device id so the service can
 * ask for a client id.
 */
package com.raltenex.swapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackgroubServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WebServiceStandIn webService;

	@Before
	public void setUp() throws Exception {
		webService = new WebServiceStandIn(18090);
		webService.start();
		// Both are set before every test; the second test changes the device id itself.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	@After
	public void tearDown() throws Exception {
		webService.stop();
	}

	/** Starts the service as the screen does, and waits for it to end. */
	private SharedPreferences start() throws InterruptedException {
		BackgroubService.startService(app);
		// Each live BackgroubService thread is joined for up to ten seconds, so the preferences
		// are read only after its work ends; a thread that has already finished is not listed at
		// all.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof BackgroubService)
				thread.join(10000);
		return app.getSharedPreferences("ppshareperenface", Context.MODE_PRIVATE);
	}

	@Test
	public void firstStartRegistersAndALaterStartLogsOut() throws Exception {
		SharedPreferences stored = start();
		String number = stored.getString("bbbbbno", null);
		String clientId = stored.getString("ccccclid", null);
		// The first start asks for a client id with the device id, then registers with the client
		// id it stored.
		assertEquals("getClientId 356938035643809", webService.calls.poll());
		assertEquals("registerFromUM " + clientId, webService.calls.poll());
		// The stored number must be longer than four characters.
		assertTrue(number, number.length() > 4);
		start();
		// With a number already stored, the second start logs out with both values.
		assertEquals("loginOutFromUM " + number + " " + clientId, webService.calls.poll());
	}

	@Test
	public void nothingIsStoredWithoutADeviceIdOrWhenTheServiceFails() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// Without a device id, nothing is stored and the web service gets no call.
		assertNull(start().getString("bbbbbno", null));
		assertTrue(webService.calls.isEmpty());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Stopping the web service makes the service's calls fail; still nothing is stored.
		webService.stop();
		assertNull(start().getString("bbbbbno", null));
		// Restarted so that tearDown stops a running server.
		webService.start();
	}
}
