/*
 * Tests ApplicationManager against Robolectric's package manager and a WebServiceStandIn on port
 * 18090 that acts as the store. setUp installs two fake apps at version 2, each with a ".Main"
 * activity that answers ACTION_MAIN in one category. The test class itself is the install listener
 * and records failures and finished installs as strings in heard; the download callbacks are
 * ignored.
 */
package obbetia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest implements ApplicationManager.AppInstallListener {
	private WebServiceStandIn webService;
	private Activity activity;
	private ApplicationManager manager;
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		webService = new WebServiceStandIn(18090);
		webService.start();
		activity = Robolectric.setupActivity(Activity.class);
		install("com.raltenex.sw.filefly", 2, AppCategory.CloudApp_Game);
		install("com.raltenex.sw.tvScreen.screens.act", 2, AppCategory.CloudApp_Service);
		manager = new ApplicationManager(activity);
		manager.setInstallListener(this);
	}

	@After
	public void tearDown() throws Exception {
		webService.stop();
	}

	/**
	 * Registers the package, its Main activity and a MAIN filter with the given category, which is
	 * what category lookups and launches find.
	 */
	private void install(String packageName, int versionCode, String category) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(activity.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(category);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void installedAppsByCategoryAndLaunch() {
		// Only FileFly carries the game category.
		manager.setCategory(AppCategory.CloudApp_Game);
		assertEquals(1, manager.getInstalledApps().size());
		assertEquals("com.raltenex.sw.filefly", manager.getInstalledApps().get(0).pname);
		// Launching starts the package's Main activity.
		manager.lauchApp("com.raltenex.sw.filefly");
		assertEquals("com.raltenex.sw.filefly.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appStatusAgainstTheStore() throws Exception {
		// Both apps are at version 2, so the store is expected to have a newer FileFly and a
		// current TvScreen; a package that is not installed gets APP_NOTINSTALLED.
		assertEquals(ApplicationManager.AppStatus.APP_NEEDUPDATE, manager.getAppStatus("com.raltenex.sw.filefly"));
		assertEquals(ApplicationManager.AppStatus.APP_INSTALLED, manager.getAppStatus("com.raltenex.sw.tvScreen.screens.act"));
		assertEquals(ApplicationManager.AppStatus.APP_NOTINSTALLED, manager.getAppStatus("com.example.absent"));
		// a downloaded apk newer than the installed app but older than the store's
		install("com.raltenex.sw.filefly", 1, AppCategory.CloudApp_Game);
		// The file only needs to exist; setPackageArchiveInfo makes the package manager report
		// version 2 for it.
		File apk = new File(manager.getDownloadPath(), "FileFly.apk");
		apk.createNewFile();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.raltenex.sw.filefly";
		info.versionCode = 2;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
		assertEquals(ApplicationManager.AppStatus.APP_NEEDUPDATE, manager.getAppStatus("com.raltenex.sw.filefly"));
	}

	@Test
	public void downloadOfAnUnknownAppFailsAndAnInstallIsHeard() {
		// An unknown package fails at once with the id passed in, 9, and APP_NOTFOUND's ordinal.
		manager.downloadApp("com.example.absent", 9);
		// The package name comes from the "package:" URI, and the broadcast is delivered only once
		// the main looper idles, which puts it after the failure.
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("failed 9 " + ApplicationManager.AppError.APP_NOTFOUND.ordinal(),
				"installed com.example.added"), heard);
	}

	@Test
	public void availableSpaceAnswers() {
		ShadowStatFs.registerStats("/data/app", 100000, 50000, 50000); // 4 KiB blocks: 200000 KiB free
		// A size that is null or not a number gets 255, and so does location "3".
		assertEquals(255, manager.checkAvailableSpace(null, "0"));
		assertEquals(255, manager.checkAvailableSpace("many", "0"));
		// The same size gives a different code per location: 100000 gives 2 on location "0" and 4
		// on location "1", while 1000 gives 0 on both.
		assertEquals(1, manager.checkAvailableSpace("0", "1"));
		assertEquals(0, manager.checkAvailableSpace("1000", "1"));
		assertEquals(4, manager.checkAvailableSpace("100000", "1"));
		assertEquals(0, manager.checkAvailableSpace("1000", "0"));
		assertEquals(2, manager.checkAvailableSpace("100000", "0"));
		assertEquals(16, manager.checkAvailableSpace("1000", "2")); // no SD card here
		assertEquals(255, manager.checkAvailableSpace("1000", "3"));
	}

	public void OnInstallFinished(int id, String packageName) { heard.add("installed " + packageName); }
	public void OnFailed(int id, int errorCode) { heard.add("failed " + id + " " + errorCode); }
	public void OnDownloaded(int id, float finished, float total) { }
	public void OnDownloadFinished(int id, String downloaded) { }
	public void OnDownloadProcess(int id, float percent) { }
}
