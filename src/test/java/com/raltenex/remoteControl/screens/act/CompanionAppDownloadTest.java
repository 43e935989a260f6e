package com.raltenex.remoteControl.screens.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.obbetia.SRTPhoneService.SRTPhoneService;
import com.raltenex.sw.remoteControl.screens.act.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CompanionAppDownloadTest {

	/**
	 * Reads the title the dialog was given through its Robolectric shadow.
	 */
	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void shakeScreenWithoutFileFlyDownloadsAndInstallsIt() throws Exception {
		WebServiceStandIn webService = new WebServiceStandIn(18090);
		webService.start();
		try {
			RemoteControlActivity screen = RemoteControlStart.launch(Robolectric.buildService(SRTPhoneService.class).create().get());
			// With checks on, starting an activity that nothing resolves throws, as on a phone
			// without the app, so the screen offers the download.
			shadowOf(screen.getApplication()).checkActivities(true);
			screen.findViewById(R.id.btn_shakeScreen).performClick();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(screen.getString(R.string.comp_uninstall), title(offer));
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs the work the click posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			String installTitle = screen.getString(R.string.software_install);
			// Up to 500 rounds of 10 ms, about five seconds, for the install dialog to become the
			// latest one.
			for (int i = 0; i < 500 && !installTitle.equals(title(ShadowAlertDialog.getLatestAlertDialog())); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// the download may already have ended when the progress dialog was shown
			ProgressDialog progress = null;
			// The last ProgressDialog shown is kept; if none was shown, progress stays null and
			// the asserts below throw.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof ProgressDialog)
					progress = (ProgressDialog) dialog;
			// The file's length must be both the progress maximum and the final progress, so the
			// whole file was counted.
			byte[] served = Files.readAllBytes(Paths.get("stubs/standin/files/FileFly.apk"));
			assertEquals(served.length, progress.getMax());
			assertEquals(served.length, progress.getProgress());
			AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(installTitle, title(install));

			// With checks off, the installer intent is recorded even though no installer activity
			// is registered here.
			shadowOf(screen.getApplication()).checkActivities(false); // the phone's package installer
			install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent installer = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			// The file the intent points at must match the served bytes exactly.
			assertArrayEquals(served, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		} finally {
			webService.stop();
		}
	}

	@Test
	public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
		RemoteControlActivity screen = RemoteControlStart.launch(Robolectric.buildService(SRTPhoneService.class).create().get());
		shadowOf(screen.getApplication()).checkActivities(true);
		screen.findViewById(R.id.btn_shakeScreen).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Same five-second wait as above, this time for any toast.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(screen.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// The latest dialog shown must have been dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
