/*
 * Drives RemoteControlActivity's three panels with synthetic clicks and touch events and checks
 * what reaches the TV. setUp launches the screen over a fresh SRTPhoneService and puts one dynamic
 * proxy behind both the input and the play binders, so each forwarded call is recorded in calls.
 * touch stamps each MotionEvent 60 ms after the previous one, and the tests idle the main looper
 * or sleep where the screen waits on time. One test instead connects to a TvStandIn to check the
 * apps that the shake and move screen buttons open.
 */
package com.raltenex.remoteControl.screens.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.SRTPhoneService.IServiceProviderStub;
import com.obbetia.SRTPhoneService.InputServiceStubImpl;
import com.obbetia.SRTPhoneService.PlayServiceStubImpl;
import com.obbetia.SRTPhoneService.SRTPhoneService;
import com.raltenex.mediaserver.HttpServer;
import com.raltenex.sw.remoteControl.screens.act.R;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obbetia.interfaces.IInputService;
import obbetia.interfaces.IPlayerService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {
	private SRTPhoneService service;
	private RemoteControlActivity screen;
	/** What reaches the TV, as "method arguments". */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Event times start from the current uptime and only ever grow.
	 */
	private long time = SystemClock.uptimeMillis();

	@Before
	public void setUp() {
		// Each test gets its own service, so bindings and calls made in one test do not carry
		// over.
		service = Robolectric.buildService(SRTPhoneService.class).create().get();
		screen = RemoteControlStart.launch(service);
		// One proxy implements both interfaces. A call with no arguments is recorded as its bare
		// name, since trim drops the trailing space ("rollUp"), while pressKey(KEY_RIGHT) gives
		// "pressKey [KEY_RIGHT]". Because it always returns null, only void or object-returning
		// methods can be called through it; a primitive return would fail on unboxing. The casts
		// below rely on onBind returning the impl classes for actions 0 and 1.
		Object tv = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IInputService.class, IPlayerService.class }, (proxy, method, args) -> {
					calls.add((method.getName() + " " + (args == null ? "" : Arrays.toString(args))).trim());
					return null;
				});
		((InputServiceStubImpl) service.onBind(new Intent(RemoteControlActivity.SERVICE_ACTIONS[0])))
				.setService((IInputService) tv);
		((PlayServiceStubImpl) service.onBind(new Intent(RemoteControlActivity.SERVICE_ACTIONS[1])))
				.setService((IPlayerService) tv);
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private void assertTab(int button, View panel) {
		// Exactly the chosen panel must be VISIBLE with the rest GONE, and exactly the chosen
		// button must have the pressed background; getCreatedFromResId tells which drawable
		// resource a background came from.
		View[] panels = { screen.sView, screen.mouseLinearLayout, screen.gestureLinearLayer };
		for (View p : panels)
			assertEquals(p == panel ? View.VISIBLE : View.GONE, p.getVisibility());
		for (int id : new int[] { R.id.btn_remoteControl, R.id.btn_mouse, R.id.btn_stereo_gestures })
			assertEquals(id == button ? R.drawable.pressed : R.drawable.nor,
					shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId());
	}

	/** One touch of the screen, each pointer at {x, y}. */
	private void touch(int action, float[]... points) {
		// Pointer ids are the array indices, so the first point is always pointer 0.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		// Each event comes 60 ms after the last, with downTime equal to eventTime.
		time += 60;
		// Sent through the activity, so the event reaches whichever panel is showing; the trailing
		// arguments are metaState, buttonState, x and y precision, deviceId, edgeFlags, source and
		// flags.
		screen.dispatchTouchEvent(MotionEvent.obtain(time, time, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float[] at(float x, float y) {
		return new float[] { x, y };
	}

	@Test
	public void eachTabShowsItsPanelAlone() {
		assertTab(R.id.btn_remoteControl, screen.sView);
		click(R.id.btn_mouse);
		assertTab(R.id.btn_mouse, screen.mouseLinearLayout);
		click(R.id.btn_stereo_gestures);
		assertTab(R.id.btn_stereo_gestures, screen.gestureLinearLayer);
		click(R.id.btn_remoteControl);
		assertTab(R.id.btn_remoteControl, screen.sView);
	}

	@Test
	public void gesturesAndMouseDragReachTheTv() throws Exception {
		click(R.id.btn_stereo_gestures);
		// One finger moving 150 px to the right on the gesture panel gives a single KEY_RIGHT.
		touch(MotionEvent.ACTION_DOWN, at(100, 300));
		touch(MotionEvent.ACTION_MOVE, at(150, 300));
		touch(MotionEvent.ACTION_MOVE, at(250, 300));
		touch(MotionEvent.ACTION_UP, at(250, 300));
		assertEquals(Arrays.asList("pressKey [KEY_RIGHT]"), calls);

		// Going by the expected list below: a single tap gives KEY_CONFIRM once 400 ms pass, two
		// quick taps give KEY_BACK, two fingers moving up 100 px give two rollUp calls, and two
		// fingers drawn together give a zoom of -1.0.
		touch(MotionEvent.ACTION_DOWN, at(100, 300));
		touch(MotionEvent.ACTION_UP, at(100, 300));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		touch(MotionEvent.ACTION_DOWN, at(100, 300));
		touch(MotionEvent.ACTION_UP, at(100, 300));
		touch(MotionEvent.ACTION_DOWN, at(100, 300));
		touch(MotionEvent.ACTION_UP, at(100, 300));
		// Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, at(100, 300));
		touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, at(100, 300), at(200, 300));
		touch(MotionEvent.ACTION_MOVE, at(100, 200), at(200, 200));
		touch(MotionEvent.ACTION_POINTER_UP | secondPointer, at(100, 200), at(200, 200));
		touch(MotionEvent.ACTION_UP, at(100, 200));
		touch(MotionEvent.ACTION_DOWN, at(100, 300));
		// The fingers start about 141 px apart and end on the same point.
		touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, at(100, 300), at(200, 200));
		touch(MotionEvent.ACTION_MOVE, at(150, 250), at(150, 250));
		touch(MotionEvent.ACTION_POINTER_UP | secondPointer, at(150, 250), at(150, 250));
		touch(MotionEvent.ACTION_UP, at(150, 250));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(Arrays.asList("pressKey [KEY_RIGHT]", "pressKey [KEY_CONFIRM]", "pressKey [KEY_BACK]", "rollUp",
				"rollUp", "zoom [-1.0]"), calls);

		calls.clear();
		click(R.id.btn_mouse);
		// On the mouse panel, mouseMove gets the step (130-100, 320-300) = (30, 20), while
		// mouseMoveTo and mouseUp get the absolute point.
		touch(MotionEvent.ACTION_DOWN, at(100, 300));
		touch(MotionEvent.ACTION_MOVE, at(130, 320));
		touch(MotionEvent.ACTION_UP, at(130, 320));
		assertEquals(Arrays.asList("mouseDown [100, 300]", "mouseMove [30, 20]", "mouseMoveTo [130, 320]",
				"mouseUp [130, 320]"), calls);

		// a long press on the gesture panel drags the mouse, whatever a second finger does meanwhile
		calls.clear();
		click(R.id.btn_stereo_gestures);
		// Only the point after the long press starts the drag: mouseDown is sent at (102, 301) and
		// the next step is (130-102, 330-301) = (28, 29).
		touch(MotionEvent.ACTION_DOWN, at(100, 300));
		Thread.sleep(600); // the press is timed by the clock
		touch(MotionEvent.ACTION_MOVE, at(102, 301));
		touch(MotionEvent.ACTION_MOVE, at(130, 330));
		touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, at(130, 330), at(200, 330));
		touch(MotionEvent.ACTION_POINTER_UP | secondPointer, at(130, 330), at(200, 330));
		touch(MotionEvent.ACTION_UP, at(130, 330));
		assertEquals(Arrays.asList("mouseDown [102, 301]", "mouseMove [28, 29]", "mouseMoveTo [130, 330]",
				"mouseUp [130, 330]"), calls);
	}

	@Test
	public void shakeAndMoveScreenOpenTheirApps() throws Exception {
		// No TV is connected yet, so the move screen button only shows the not-supported toast.
		click(R.id.btn_move_screen);
		assertEquals(screen.getString(R.string.move_screen_not_surport), ShadowToast.getTextOfLatestToast());
		TvStandIn tv = new TvStandIn("MST-Living");
		tv.start();
		try {
			IServiceProviderStub provider = IServiceProviderStub.Stub
					.asInterface(service.onBind(new Intent(RemoteControlActivity.SERVICE_ACTIONS[2])));
			// The search reports nothing without callBack, so half a second passes before
			// connecting by name.
			provider.search(300, false);
			Thread.sleep(500);
			provider.connect("MST-Living", 1000);
			click(R.id.btn_shakeScreen);
			// FileFly gets the connected TV's name and the media server's URL for "/".
			Intent fileFly = shadowOf(screen).getNextStartedActivity();
			assertEquals("com.raltenex.filefly.screens.FileFlyMainAct", fileFly.getComponent().getClassName());
			assertEquals("MST-Living", fileFly.getStringExtra("TVNAME"));
			assertEquals(HttpServer.createAccessibleUrl("/"), fileFly.getStringExtra("TVURL"));
			click(R.id.btn_move_screen);
			assertEquals("com.raltenex.tvScreen.screens.act.TVScreenActivity",
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		} finally {
			tv.stop();
			// HttpServer is static, so it is stopped here to free it for later tests.
			HttpServer.stop();
		}
	}

	/** Runs the scroll view's animation to its end, as the frames drawn meanwhile would. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Idling a full second lets the scroller's animation time run out, so a single
		// computeScroll lands on the final position.
		screen.sView.computeScroll();
	}

	@Test
	public void remoteControlPanelScrollsAPageOnRelease() {
		// A 150 px drag upward and a release must scroll at least one full view height.
		touch(MotionEvent.ACTION_DOWN, at(160, 400));
		touch(MotionEvent.ACTION_MOVE, at(160, 280));
		touch(MotionEvent.ACTION_UP, at(160, 250));
		settle();
		assertTrue(screen.sView.getScrollY() >= screen.sView.getHeight());
		int page = screen.sView.getScrollY();
		// Down and up at the same point must leave the scroll where it is.
		touch(MotionEvent.ACTION_DOWN, at(160, 400));
		touch(MotionEvent.ACTION_UP, at(160, 400));
		settle();
		assertEquals("a tap does not scroll", page, screen.sView.getScrollY());
		// Only 60 px, yet the release must still move past the current page.
		touch(MotionEvent.ACTION_DOWN, at(160, 400));
		touch(MotionEvent.ACTION_MOVE, at(160, 340));
		touch(MotionEvent.ACTION_UP, at(160, 340));
		settle();
		assertTrue("a short swipe up scrolls down", screen.sView.getScrollY() > page);
	}
}
