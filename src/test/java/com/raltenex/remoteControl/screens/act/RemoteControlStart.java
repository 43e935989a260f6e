package com.raltenex.remoteControl.screens.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obbetia.SRTPhoneService.SRTPhoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would: builds SRTPhoneService, hands its three binders to the
 * screen's bindService (Robolectric runs no bound service by itself) and launches the screen.
 * Run: mvn test -Dtest=RemoteControlStart
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlStart {

	public static RemoteControlActivity launch(SRTPhoneService service) {
		Application app = RuntimeEnvironment.getApplication();
		for (String action : RemoteControlActivity.SERVICE_ACTIONS) {
			Intent intent = new Intent(app, SRTPhoneService.class).setAction(action);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
					service.onBind(intent));
		}
		return Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
	}

	@Test
	public void start() {
		RemoteControlActivity screen = launch(Robolectric.buildService(SRTPhoneService.class).create().get());
		System.out.println("Started " + screen.getTitle() + ": " + screen.getTVScreenURL());
	}
}
