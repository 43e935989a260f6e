package com.obbetia.SRTPhoneService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.raltenex.mediaserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obbetia.device.ObbetiaKeyMap.ObbetiaKey;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class SRTPhoneServiceTest {
	private TvStandIn tv;
	private IServiceProviderStub provider;
	private IInputServiceStub input;
	private IPlayServiceStub play;
	/**
	 * Filled from the service's callback threads and drained by await, so it has to be a
	 * thread-safe queue; JUnit builds a new test object per test, so each test starts with it
	 * empty.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	/**
	 * Each callback adds a fixed word plus the device name, e.g. onConnected("Bedroom") adds
	 * "connected Bedroom", which are exactly the strings the tests await.
	 */
	private final IServiceListenerStub listener = new IServiceListenerStub.Stub() {
		public void onConnected(String name) { events.add("connected " + name); }
		public void onDisconnected() { events.add("disconnected"); }
		public void onNewSP(String name) { events.add("new " + name); }
		public void onInterrupted() { events.add("interrupted"); }
		public void onRecovered(String name) { events.add("recovered " + name); }
	};

	/** Takes items until one equals expected; fails after five seconds. */
	static void await(BlockingQueue<String> queue, String expected) throws InterruptedException {
		// The deadline is fixed once, so the whole wait is capped at five seconds rather than each
		// poll; items that don't match are thrown away and a later await can never see them.
		long end = System.currentTimeMillis() + 5000;
		// poll returns null once the remaining time runs out (a zero or negative timeout returns
		// at once), which ends the loop and reaches the failure.
		for (String item; (item = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (item.equals(expected))
				return;
		}
		fail("never got: " + expected);
	}

	private void bind(String tvName) throws Exception {
		tv = new TvStandIn(tvName);
		tv.start();
		// Robolectric only creates the service; no real binding happens, so onBind is called
		// directly with each action to get the three binders.
		SRTPhoneService service = Robolectric.buildService(SRTPhoneService.class).create().get();
		input = IInputServiceStub.Stub.asInterface(service.onBind(new Intent("com.obbetia.SRTPhoneService.IInputServiceStub")));
		play = IPlayServiceStub.Stub.asInterface(service.onBind(new Intent("com.obbetia.SRTPhoneService.IPlayServiceStub")));
		provider = IServiceProviderStub.Stub.asInterface(service.onBind(new Intent("com.obbetia.SRTPhoneService.IServiceProviderStub")));
		// The listener is registered before any search, so no event from search or connect can be
		// missed.
		provider.registerListener(listener);
	}

	private void searchAndConnect(String tvName) throws Exception {
		bind(tvName);
		// With callBack true, each found TV is reported through onNewSP;
		// otherTvIsDrivenByTheObbetiaProviderAlone shows that false reports nothing.
		provider.search(300, true);
		// Two reports are expected here, and both are taken before connecting so neither is left
		// in the queue ahead of later events.
		await(events, "new " + tvName);
		await(events, "new " + tvName);
		provider.connect(tvName, 1000);
		await(events, "connected " + tvName);
	}

	@After
	public void tearDown() {
		if (tv != null)
			tv.stop();
		// HttpServer is static, so it is stopped after every test whether or not the test used it.
		HttpServer.stop();
	}

	@Test
	public void searchFindsTheTvThroughBothProviders() throws Exception {
		bind("MST-Living");
		provider.search(300, true);
		await(events, "new MST-Living");
		await(events, "new MST-Living");
	}

	@Test
	public void mstTvIsDrivenByBothProviders() throws Exception {
		searchAndConnect("MST-Living");
		assertEquals("MST-Living", provider.getConnectedDevice());
		// Keys cross the interface as the enum's ordinal, not as a name.
		input.pressKey(ObbetiaKey.KEY_UP.ordinal());
		// each port's connection is read on a thread of its own, so the two lines come in either order
		Set<String> lines = new HashSet<String>();
		// A poll that times out adds null, which makes the set differ and the assert fail.
		for (int i = 0; i < 2; i++)
			lines.add(tv.received.poll(5, TimeUnit.SECONDS));
		assertEquals(Set.of("11990 pressKey KEY_UP", "11991 pressKey KEY_UP"), lines);
		provider.disconnect();
		await(events, "disconnected");
		// After disconnect the connected device reads as an empty string, not null.
		assertEquals("", provider.getConnectedDevice());
		assertFalse(play.isActive());
	}

	@Test
	public void otherTvIsDrivenByTheObbetiaProviderAlone() throws Exception {
		bind("Bedroom");
		provider.search(300, false);
		// Nothing is awaited here, so half a second passes before events is checked to be empty.
		Thread.sleep(500);
		assertTrue("a search without callBack reports nothing: " + events, events.isEmpty());
		// Connecting by name works even though this search reported nothing.
		provider.connect("Bedroom", 1000);
		await(events, "connected Bedroom");
		assertEquals("Bedroom", provider.getConnectedDevice());
		input.pressKey(ObbetiaKey.KEY_DOWN.ordinal());
		input.rollUp();
		await(tv.received, "11990 pressKey KEY_DOWN");
		await(tv.received, "11990 rollUp");
		// No line from 11991 means the second provider never touched this TV.
		assertFalse(tv.received.toString(), tv.received.toString().contains("11991"));
	}

	@Test
	public void inputReachesTheTv() throws Exception {
		searchAndConnect("Bedroom");
		input.pressKey(ObbetiaKey.KEY_UP.ordinal());
		input.mouseDown(1, 2);
		input.mouseMove(5, -3);
		input.mouseMoveTo(40, 50);
		input.mouseUp(3, 4);
		input.mouseKeyClick(ObbetiaKey.KEY_MOUSE_OK.ordinal());
		input.rollUp();
		input.rollDown();
		// await throws away lines that don't match, so these lines must arrive in this order; one
		// out of order would be skipped and its await would time out.
		for (String line : new String[] { "pressKey KEY_UP", "mouseDown 1 2", "mouseMove 5 -3", "mouseMoveTo 40 50",
				"mouseUp 3 4", "mouseKeyClick KEY_MOUSE_OK", "rollUp", "rollDown" })
			await(tv.received, "11990 " + line);
	}

	@Test
	public void playHandsTheTvTheMediaServersUrl() throws Exception {
		File movie = File.createTempFile("holiday movie", ".mp4");
		movie.deleteOnExit();
		Files.write(movie.toPath(), new byte[3000]);
		searchAndConnect("Bedroom");
		play.play(movie.getAbsolutePath());
		// The expected URL is built the same way from the same path, so the test does not depend
		// on the server's host or port.
		String url = HttpServer.createAccessibleUrl(movie.getAbsolutePath());
		await(tv.received, "11990 play " + url);
		await(tv.received, "11990 fetched 200 3000 bytes");
		// Only the forwarded command line is checked here, not what the URL serves.
		play.playByType("AUDIO", "http://127.0.0.1:1/a.mp3");
		play.pause();
		play.seek(42);
		// The float reaches the TV as "zoom 1.5".
		play.zoom(1.5f);
		play.stop();
		for (String line : new String[] { "play AUDIO http://127.0.0.1:1/a.mp3", "pause", "seek 42", "zoom 1.5", "stop" })
			await(tv.received, "11990 " + line);
	}

	@Test
	public void aTvThatGoesAwayInterruptsAndRecovers() throws Exception {
		searchAndConnect("Bedroom");
		tv.stop();
		// rollDown is sent every 50 ms, at most 20 times, until an interrupted event is queued;
		// contains only peeks, so the event is still there for the await below.
		for (int i = 0; i < 20 && !events.contains("interrupted"); i++) {
			input.rollDown();
			Thread.sleep(50);
		}
		await(events, "interrupted");
		tv.start();
		input.pressKey(ObbetiaKey.KEY_BACK.ordinal());
		await(events, "recovered Bedroom");
		await(tv.received, "11990 pressKey KEY_BACK");
	}
}
