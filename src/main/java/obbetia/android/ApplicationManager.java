/*
 * Keeps a list of launchable installed apps and looks up app details from an app store web
 * service. It also downloads apk files into a chosen folder and installs, launches or uninstalls
 * packages. The constructor picks a download folder, fills the installed-app list and registers a
 * package-added receiver. Install completions, whether seen by that receiver or by the silent
 * installer thread, refresh the list and reach the single AppInstallListener when one is set.
 * Status checks compare the installed version, the newest apk in the download folder and the
 * store's version code, and prune older apks along the way. Download progress from
 * HttpFileDownloader goes to the same listener, and checkAvailableSpace turns free-space readings
 * in kilobytes into numeric flags.
 */
package obbetia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import obbetia.logger.Logger;
import obbetia.net.HttpFileDownloader;
import obbetia.webservice.DataTable;
import obbetia.webservice.appstore.App;

public class ApplicationManager implements HttpFileDownloader.HttpFileDownloaderListener {

	/**
	 * Only PACKAGE_ADDED leads to work. Its data string has the form "package:name", so the text
	 * after the first colon is the package name: "package:com.demo.app" gives pos 7 and
	 * "com.demo.app". A string with no colon past index 0 is ignored.
	 */
	class AppNotifier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
				Logger.info("Detect package added:" + intent.getDataString());
				String packageName = intent.getDataString();
				int pos = packageName.indexOf(":");
				if (pos > 0) {
					packageName = packageName.substring(pos + 1);
					installFinished(packageName);
				}
			} else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {
				// removals are ignored
			} else if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())
					|| "android.intent.action.PACKAGE_RESTARTED".equals(intent.getAction())) {
				// replacements and restarts are ignored
			}
		}

	}

	/**
	 * Download path types set by updateDownloadPath. downloadAppFromURL writes through the app's
	 * own files when the type is DPT_LOCAL, and into the folder otherwise.
	 */
	static final int DPT_LOCAL = 0;
	static final int DPT_FLASH = 1;
	static final int DPT_SDCARD = 2;
	private String internFlash = "/flash";
	private String externFlash = "/mnt/sdcard";
	private String downloadFolder = "/obbetia/";
	/**
	 * Only an initial value: the constructor replaces it with the files directory, and
	 * updateDownloadPath may replace it again.
	 */
	private String downloadPath = externFlash + downloadFolder;
	private AppNotifier notifier;

	public enum AppError {
		APP_NOTFOUND, APP_NOTINSTALLED, APP_DOWNLOAD_ERROR, APP_INSTALL_ERROR
	}

	public interface AppInstallListener {
		public void OnInstallFinished(int ExtId, String packageName);

		public void OnFailed(int ExtId, int errorCode);

		public void OnDownloaded(int ExtId, float finished, float total);

		public void OnDownloadFinished(int ExtID, String downloaded);

		public void OnDownloadProcess(int ExtID, float percent);
	}

	private AppInstallListener appInstallListener = null;

	private App app = null;
	private HttpFileDownloader downloader;
	private String category = null;

	/**
	 * Cleared by setDownloadPath. Once false, updateDownloadPath no longer changes downloadPath or
	 * downloadPathType.
	 */
	private boolean pathAutomatic = true;

	private int downloadPathType = DPT_LOCAL;

	/**
	 * installedApp and installedAppTable are cleared and refilled together with the same PInfo
	 * objects; the table is keyed by package name for launch lookups.
	 */
	private ArrayList<PInfo> installedApp;

	private Hashtable<String, PInfo> installedAppTable;

	private Context attachedActivity;

	/**
	 * Record for one app, filled from the installed list, from a parsed apk file (which also sets
	 * apkPath) or from a store row; unset strings stay empty and numbers stay zero.
	 */
	public class PInfo {
		public String appname = "";
		public String pname = "";
		public String mainActivity = "";
		public String versionName = "";
		public String apkPath = "";
		public int versionCode = 0;
		public String iconUrl = "";
		public int minSdkVersion = 0;
		public String downloadUrl = "";
		public Drawable icon;

		public PInfo(String appName, String pName, String activity,
				String versionName, int versionCode, Drawable icon,
				String iconUrl, int miniSdkVersion, String downloadUrl) {
			this.appname = appName;
			this.pname = pName;
			this.mainActivity = activity;
			this.versionName = versionName;
			this.versionCode = versionCode;
			this.icon = icon;
			this.iconUrl = iconUrl;
			this.minSdkVersion = miniSdkVersion;
			this.downloadUrl = downloadUrl;
			this.apkPath = "";
		}

		public PInfo() {
		}
	}

	/**
	 * Adds store-only fields, which getAppNetInfo fills; fileSize comes from an int column.
	 */
	public class AppNetInfo extends PInfo {
		public String description;
		public String screenshots;
		public String createData;
		public long fileSize;
		public String note;
	}

	public enum AppStatus {
		APP_NOTINSTALLED, APP_INSTALLED, APP_NEEDINSTALL, APP_NEEDUPDATE
	}

	/**
	 * attachedActivity must be assigned before update() and updateDownloadPath(), because both use
	 * it. The filter needs the "package" data scheme: package broadcasts carry a package URI, and
	 * a filter without a scheme would not match them.
	 */
	public ApplicationManager(Context activity) {

		downloadPath = activity.getFilesDir().getAbsolutePath() + "/";
		this.app = new App();
		this.attachedActivity = activity;
		this.installedApp = new ArrayList<PInfo>();
		this.installedAppTable = new Hashtable<String, PInfo>();
		update();
		updateDownloadPath();
		this.downloader = new HttpFileDownloader();
		this.notifier = new AppNotifier();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		activity.registerReceiver(notifier, filter);
	}

	/**
	 * Re-probes storage on each call, preferring the external mount, then the internal flash
	 * folder, then the app's files directory. Each probe actually creates and deletes a file.
	 */
	private void updateDownloadPath() {
		if (pathAutomatic == false)
			return;

		if (hasSDCard()) {
			downloadPath = externFlash + downloadFolder;
			downloadPathType = DPT_SDCARD;
		} else if (hasFlash()) {
			downloadPath = internFlash + downloadFolder;
			downloadPathType = DPT_FLASH;
		} else {
			downloadPath = attachedActivity.getFilesDir().getAbsolutePath()
					+ "/";
			downloadPathType = DPT_LOCAL;
		}

	}

	public String getDownloadPath() {
		return this.downloadPath;
	}

	/**
	 * Rebuilds the installed list at once, so only activities declaring this category are listed;
	 * null lists every activity that resolves ACTION_MAIN.
	 */
	public void setCategory(String cat) {
		this.category = cat;
		update();
	}

	public void update() {
		retrieveInstalledApps();
	}

	/**
	 * Writability test. The leftover file is removed first because createNewFile returns false
	 * when the file already exists, which would read as no card. An IOException, such as one from
	 * a missing directory, leaves the result false.
	 */
	public boolean hasSDCard() {
		String testFile = externFlash + "/test.dat";
		File file = new File(testFile);
		boolean ret = false;
		file.delete(); // left by an earlier run
		try {
			if (file.createNewFile()) {
				file.delete();
				ret = true;
			} else
				ret = false;
		} catch (IOException e) {

		}
		return ret;
	}

	/**
	 * Same probe as hasSDCard, run against the internal flash folder.
	 */
	public boolean hasFlash() {
		String testFile = internFlash + "/test.dat";
		File file = new File(testFile);
		boolean ret = false;
		file.delete(); // left by an earlier run
		try {
			if (file.createNewFile()) {
				file.delete();
				ret = true;
			} else
				ret = false;
		} catch (IOException e) {

		}
		return ret;
	}

	public void setInstallListener(AppInstallListener listener) {
		this.appInstallListener = listener;
	}

	/**
	 * Adds a trailing slash because file names are appended directly: "/tmp/apps" becomes
	 * "/tmp/apps/", so a file resolves to "/tmp/apps/x.apk". It also turns off automatic path
	 * selection.
	 */
	public void setDownloadPath(String path) {
		this.downloadPath = path;
		if (this.downloadPath.endsWith("/") == false)
			this.downloadPath += "/";
		pathAutomatic = false;
	}

	/**
	 * Returns the live list, which every update() clears and refills in place.
	 */
	public List<PInfo> getInstalledApps() {
		return this.installedApp;
	}

	/**
	 * Makes one entry per resolved activity. If a package has several matching activities, the
	 * list keeps each one while the table keeps the last one put for that package. When
	 * getPackageInfo fails, the version fields stay null and 0.
	 */
	private void retrieveInstalledApps() {
		installedApp.clear();
		installedAppTable.clear();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		if (category != null)
			mainIntent.addCategory(category);

		List<ResolveInfo> pkgAppsList = attachedActivity.getPackageManager()
				.queryIntentActivities(mainIntent, 0);

		for (ResolveInfo reInfo : pkgAppsList) {
			PInfo newInfo = new PInfo();
			newInfo.appname = reInfo.loadLabel(
					attachedActivity.getPackageManager()).toString();
			newInfo.pname = reInfo.activityInfo.packageName;
			newInfo.mainActivity = reInfo.activityInfo.name;
			try {
				PackageInfo packageInfo = attachedActivity
						.getPackageManager().getPackageInfo(
								reInfo.activityInfo.packageName, 0);
				newInfo.versionName = packageInfo.versionName;
				newInfo.versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			newInfo.icon = reInfo.loadIcon(attachedActivity
					.getPackageManager());
			installedApp.add(newInfo);
			installedAppTable.put(newInfo.pname, newInfo);
		}
	}

	/**
	 * Starts the given component explicitly by package and class name.
	 */
	private void lauchApp(String packageName, String className) {
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		if (intent != null)
			attachedActivity.startActivity(intent);
	}

	/**
	 * Reports a failure to the listener if one is set; the error code is an AppError ordinal.
	 */
	private void logError(int id, int errorCode) {
		if (this.appInstallListener != null)
			this.appInstallListener.OnFailed(id, errorCode);
	}

	private PInfo getInstalledAppInfo(String packageName) {
		return this.installedAppTable.get(packageName);
	}

	/**
	 * Targets the recorded main activity when the package is in the table; otherwise the caller's
	 * intent is started unchanged.
	 */
	public void lauchApp(String packageName, Intent intent) {
		PInfo pinfo = getInstalledAppInfo(packageName);
		if (pinfo == null || pinfo.mainActivity.equals("")) {
			attachedActivity.startActivity(intent);
			return;
		}
		intent.setClassName(pinfo.pname, pinfo.mainActivity);

		if (intent != null)
			attachedActivity.startActivity(intent);

	}

	/**
	 * Falls back to the package manager's launch intent when the package is not in the table, for
	 * example when a category filter hid it. Failure is reported with id -1 and APP_NOTINSTALLED.
	 */
	public void lauchApp(String packageName) {
		PInfo pinfo = getInstalledAppInfo(packageName);
		if (pinfo == null || pinfo.mainActivity.equals("")) {
			Intent intent = attachedActivity.getPackageManager()
					.getLaunchIntentForPackage(packageName);

			if (intent != null)
				attachedActivity.startActivity(intent);
			else {
				logError(-1, AppError.APP_NOTINSTALLED.ordinal());
				Logger.error("package [" + packageName + "] could not be started");
			}
		} else
			lauchApp(pinfo.pname, pinfo.mainActivity);
	}

	/**
	 * Variant that lists installed packages rather than launchable activities; with getSysPackages
	 * false, packages that declare a sharedUserId are skipped. Entries get no mainActivity, so
	 * launching them goes through the launch-intent fallback.
	 */
	private void retrieveInstalledApps(boolean getSysPackages) {
		installedApp.clear();
		installedAppTable.clear();
		List<PackageInfo> packs = attachedActivity.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			PInfo newInfo = new PInfo();
			if ((getSysPackages == false) && (p.sharedUserId != null))
				continue;

			newInfo.appname = p.applicationInfo.loadLabel(attachedActivity.getPackageManager()).toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(attachedActivity
					.getPackageManager());
			installedApp.add(newInfo);
			installedAppTable.put(newInfo.pname, newInfo);
		}
	}

	/**
	 * Status of the host app's own package.
	 */
	public AppStatus getCurrentAppStatus() {
		return getAppStatus(attachedActivity.getPackageName());
	}

	/**
	 * Makes a store request through App and copies row 0 into an AppNetInfo; an empty result gives
	 * null. Column names map to fields, for example vs_code to versionCode and vs_res to the
	 * download URL.
	 */
	public AppNetInfo getAppNetInfo(String packagename) {
		AppNetInfo info = null;

		DataTable datas = app.get_app_info(packagename);
		if (datas.getRowCount() == 0)
			return null;
		else {
			info = new AppNetInfo();
			info.appname = datas.getStringData(0, "ap_name");
			info.pname = datas.getStringData(0, "ap_package");
			info.description = datas.getStringData(0, "ap_introduction");
			info.iconUrl = datas.getStringData(0, "ap_icon");
			info.screenshots = datas.getStringData(0, "vs_cover");
			info.versionCode = datas.getIntData(0, "vs_code");
			info.createData = datas.getStringData(0, "vs_created_date");
			info.versionName = datas.getStringData(0, "vs_name");
			info.downloadUrl = datas.getStringData(0, "vs_res");
			info.fileSize = datas.getIntData(0, "vs_filesize");
			info.minSdkVersion = datas.getIntData(0, "vs_minsdkversion");
			info.note = datas.getStringData(0, "vs_note");
		}

		return info;
	}

	/**
	 * If the package is not installed, any apk for it in the download folder gives
	 * APP_NEEDINSTALL. Otherwise only apks newer than the installed version count (older ones are
	 * deleted), and the store version, 0 when unknown, decides. With installed 5 and store 7, a
	 * downloaded 7 gives APP_NEEDINSTALL and a downloaded 6 gives APP_NEEDUPDATE; with no store
	 * entry the result is APP_INSTALLED.
	 */
	public AppStatus getAppStatus(String packagename) {
		PackageInfo packageInfo;
		PInfo downloadedApp;
		AppStatus ret;
		try {
			packageInfo = attachedActivity.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			downloadedApp = this.getDownloadedApp(packagename, 0);
			return downloadedApp == null ? AppStatus.APP_NOTINSTALLED : AppStatus.APP_NEEDINSTALL;
		}
		if (packageInfo != null) {
			ret = AppStatus.APP_NOTINSTALLED;
			downloadedApp = this.getDownloadedApp(packagename,
					packageInfo.versionCode);
			int newestVersionCode = 0;
			PInfo netInfo = this.getAppNetInfo(packagename);
			if (netInfo != null) {
				newestVersionCode = netInfo.versionCode;
			}
			if (downloadedApp == null) {
				if (newestVersionCode > packageInfo.versionCode) {
					ret = AppStatus.APP_NEEDUPDATE;
				} else
					ret = AppStatus.APP_INSTALLED;
			} else {
				if (packageInfo.versionCode < newestVersionCode) {
					if (downloadedApp.versionCode < newestVersionCode)
						ret = AppStatus.APP_NEEDUPDATE;
					else
						ret = AppStatus.APP_NEEDINSTALL;
				} else
					ret = AppStatus.APP_INSTALLED;
			}

		} else
			ret = AppStatus.APP_NOTINSTALLED;

		return ret;
	}

	/**
	 * Returns the highest-version apk for the package whose versionCode exceeds the given one, or
	 * null when the folder is missing or nothing qualifies. Files are visited in File.list order,
	 * which is unspecified, and a match not newer than the best seen so far is deleted. So v3
	 * listed after v5 is removed, but listed before it, it stays.
	 */
	private PInfo getDownloadedApp(String packagename, int versionCode) {
		PInfo ret = null;
		int lastVersionCode = versionCode;
		File file = new File(downloadPath);
		String[] filelist;
		if (file.isDirectory() == false)
			return null;
		else {
			filelist = file.list();
			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].toLowerCase().endsWith(".apk")) {
					PInfo pinfo = this.getAPKInfo(downloadPath + filelist[i]);
					if (pinfo != null && pinfo.pname.equals(packagename)) {
						if (pinfo.versionCode <= lastVersionCode) { // delete
																	// obsolete
																	// apk
							File fobsolete = new File(downloadPath
									+ filelist[i]);
							fobsolete.delete();
						} else {
							lastVersionCode = pinfo.versionCode;
							ret = pinfo;
						}

					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null, not an empty list, when the download folder does not exist.
	 */
	public List<PInfo> getDownloadedApps() {
		List<PInfo> ret = new ArrayList<PInfo>();
		File file = new File(downloadPath);
		String[] filelist;
		if (file.isDirectory() == false)
			return null;
		else {
			filelist = file.list();
			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].toLowerCase().endsWith(".apk")) {
					PInfo pinfo = this.getAPKInfo(downloadPath + filelist[i]);
					if (pinfo != null) // null for a partial or invalid apk
						ret.add(pinfo);
				}
			}
		}
		return ret;
	}

	/**
	 * Parses the archive without installing it; getPackageArchiveInfo returns null for a file it
	 * cannot read, and the result then stays null.
	 */
	private PInfo getAPKInfo(String archiveFile) {
		PInfo info = null;
		PackageManager pm = attachedActivity.getPackageManager();
		PackageInfo packageinfo = pm
				.getPackageArchiveInfo(archiveFile, PackageManager.GET_ACTIVITIES);
		if (packageinfo != null) {
			info = new PInfo();

			ApplicationInfo appInfo = packageinfo.applicationInfo;
			info.apkPath = archiveFile;
			info.appname = pm.getApplicationLabel(appInfo).toString();
			info.pname = appInfo.packageName;
			info.versionName = packageinfo.versionName;
			info.versionCode = packageinfo.versionCode;
			info.icon = pm.getApplicationIcon(appInfo);
		}
		return info;
	}

	/**
	 * With threshold 0 the newest matching apk in the folder is chosen; nothing happens if there
	 * is none.
	 */
	public void installApp(String packageName) {
		PInfo apkInfo = this.getDownloadedApp(packageName, 0); // suppose all
		// the apk files
		// contained in the
		// download folder
		// are new
		if (apkInfo != null)
			installAppFromPath(apkInfo.apkPath);
	}
	
	/**
	 * Returns false when no apk is found; otherwise it returns installAppFromPathSilent's result,
	 * which is always true.
	 */
	public boolean installAppSilent(String packageName) {
		PInfo apkInfo = this.getDownloadedApp(packageName, 0); // suppose all
		// the apk files
		// contained in the
		// download folder
		// are new
		return apkInfo != null ? installAppFromPathSilent(apkInfo.apkPath) : false;
	}	
	
	/**
	 * Runs "pm install -r" (replace an existing install) on a new thread and returns true before
	 * it finishes. Afterwards it re-reads the apk and asks getAppStatus. APP_INSTALLED reports
	 * completion, any other status reports APP_INSTALL_ERROR with id 0, and an unreadable apk
	 * reports nothing. Listener callbacks therefore arrive on that thread.
	 */
	public boolean installAppFromPathSilent(final String path) {
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				String command = "pm install -r " + path;
				System.out.println("install path: " + path);
				AndroidUtils.execCmd(command);
				PInfo pinfo = ApplicationManager.this.getAPKInfo(path);
				if (pinfo != null) {
					AppStatus newStatus = ApplicationManager.this.getAppStatus(pinfo.pname);
					if (newStatus == AppStatus.APP_INSTALLED) {
						ApplicationManager.this.installFinished(pinfo.pname);
					}
					else {
						ApplicationManager.this.logError(0, AppError.APP_INSTALL_ERROR.ordinal());
					}
				}
				
			}}).start();
		
		return true;
	}

	/**
	 * Hands the apk to the system installer through an ACTION_VIEW intent with the apk MIME type;
	 * FLAG_ACTIVITY_NEW_TASK is set because the context may not be an activity.
	 */
	public void installAppFromPath(String apkPath) {
		
		int pos;

		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(android.content.Intent.ACTION_VIEW);

		String apkFileName = "";

		// The name is taken after the last slash, so ".../files/a.apk" gives "a.apk"; with no
		// slash, or one only at index 0, the name stays empty.
		pos = apkPath.lastIndexOf("/");

		if (pos > 0)
			apkFileName = apkPath.substring(pos + 1);

		// Opening that name in the app's files directory with MODE_WORLD_READABLE makes a
		// privately downloaded apk there readable to the installer. Append mode means nothing is
		// truncated, and nothing is written.
		try {
			FileOutputStream fos = attachedActivity.openFileOutput(apkFileName,
					Context.MODE_WORLD_READABLE | Context.MODE_APPEND);
			try {
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
		
		File apkFile = new File(apkPath);
		Uri data = Uri.fromFile(apkFile);
		i.setDataAndType(data, "application/vnd.android.package-archive");
		attachedActivity.startActivity(i);
	}

	/**
	 * Refreshes the installed list before notifying, so the listener can find the new package in
	 * getInstalledApps(); the id passed is always 0.
	 */
	public void installFinished(String packageName) {
		retrieveInstalledApps();
		if (this.appInstallListener != null)
			this.appInstallListener.OnInstallFinished(0, packageName);
	}

	/**
	 * Asks the system to show its uninstall prompt; the outcome is not reported back.
	 */
	public void uninstallApp(String packageName) {
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		attachedActivity
				.startActivity(uninstallIntent);
	}

	/**
	 * Runs pm uninstall and blocks until it exits. A non-zero exit code, an interruption or a
	 * failed exec returns false without refreshing the list.
	 */
	public boolean uninstallAppSilent(String packageName) {

		String command = "pm uninstall " + packageName;
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(command);
			try {
				if (p.waitFor() != 0)
					return false;
			} catch (InterruptedException e) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}

		//手动刷新一下
		update();
		return true;
	}

	/**
	 * Resolves the download URL from the store first; an unknown package reports APP_NOTFOUND with
	 * the caller's id.
	 */
	public void downloadApp(String packageName, int id) {

		PInfo info = getAppNetInfo(packageName);
		if (info == null) {
			if (this.appInstallListener != null)
				this.appInstallListener.OnFailed(id,
						AppError.APP_NOTFOUND.ordinal());
		} else {
			downloadAppFromURL(info.downloadUrl, id);
		}

	}

	/**
	 * Re-probes storage before each download unless a path was set by hand.
	 */
	public void downloadAppFromURL(String url, int id) {
		this.updateDownloadPath();
		if (downloadPathType != DPT_LOCAL) {
			if (downloadPathType == DPT_SDCARD) {
				Logger.info("Download app to extenal storage");
			} else
				Logger.info("Download app to internal storage");
			// A failed mkdirs is only printed; the download starts anyway.
			File folder = new File(downloadPath);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			if (!folder.exists()) {
				System.out
						.println("Could not create download folder, please check your sd card");
			}

			// One downloader instance serves every download; its listener and id are set just
			// before each asyncDownload call.
			downloader.setListener(this);
			downloader.setID(id);
			downloader.setDownloadPath(this.downloadPath);
			downloader.asyncDownload(url);
		} else {
			Logger.info("Download app to local data folder");
			// With the automatic path, downloadPath here is the files directory, so downloadPath +
			// filename names the same file that openFileOutput opens.
			String filename = HttpFileDownloader.getFileName(url);
			FileOutputStream fos = null;
			try {
				// private: installAppFromPath makes the apk readable to the installer when it is needed
				fos = attachedActivity.openFileOutput(filename, Context.MODE_PRIVATE);
			} catch (FileNotFoundException e1) {
				// A failure to open the file is reported as APP_DOWNLOAD_ERROR, and no download
				// starts.
				logError(id, AppError.APP_DOWNLOAD_ERROR.ordinal());
				return;
			}

			downloader.setListener(this);
			downloader.setID(id);
			downloader.asyncDownload(url, downloadPath + filename, fos);
		}

	}

	/**
	 * Cancels through the shared downloader.
	 */
	public void cancelDownloads() {
		downloader.cancel();

	}

	/**
	 * Callbacks are forwarded crosswise by name: onDownload goes to OnDownloadProcess and
	 * onProcess goes to OnDownloaded.
	 */
	@Override
	public void onDownload(int id, float percent) {

		if (this.appInstallListener != null)
			this.appInstallListener.OnDownloadProcess(id, percent);

	}

	@Override
	public void onFinished(int id, String downloadedFile) {
		if (this.appInstallListener != null)
			this.appInstallListener.OnDownloadFinished(id, downloadedFile);
	}

	@Override
	public void onProcess(int id, float finished, float total) {
		if (this.appInstallListener != null)
			this.appInstallListener.OnDownloaded(id, finished, total);

	}

	/**
	 * Every downloader failure maps to APP_DOWNLOAD_ERROR.
	 */
	@Override
	public void onFailed(int id) {
		if (this.appInstallListener != null)
			this.appInstallListener.OnFailed(id,
					AppError.APP_DOWNLOAD_ERROR.ordinal());
	}

	/**
	 * appSize and installFlag keep the last parsed inputs of checkAvailableSpace.
	 */
	private int appSize;

	/**
	 * 20*1024 KB, that is 20480 KB kept free on top of twice the app size.
	 */
	private final int RESERVE_SPACE = 20*1024;// unit = k;

	private int installFlag;

	// returns 0 when enough space is available, otherwise an error flag
	public int checkAvailableSpace(String strAppSize, String strInstallFlag) {
		int errFlag = 255;
		if (strAppSize == null || strInstallFlag == null) {
			return errFlag;
		}
		try {
			installFlag = Integer.parseInt(strInstallFlag);
			appSize = Integer.parseInt(strAppSize);// unit = k
			if (appSize <= 0) 
				return 1;
			
			if (installFlag == 0)
			{
				int availableSizeFlash = getDataAvailSpace();
				int availableSizeSDCard = getSDCardAvailSpace();
				if (availableSizeFlash <= appSize * 2 + RESERVE_SPACE
						&& availableSizeSDCard <= appSize * 2 + RESERVE_SPACE)
					return 2;
				else {
					return 0;
				}
			}

			if (installFlag == 1)
			{
				int availableSizeFlash = getDataAvailSpace();
				if (availableSizeFlash > appSize * 2 + RESERVE_SPACE) {
					return 0;
				} else {
					return 4;
				}
			}

			if (installFlag == 2)
			{
				int availableSizeFlash = getDataAvailSpace();
				int availableSizeSDCard = getSDCardAvailSpace();
				if (availableSizeSDCard > appSize * 2 + RESERVE_SPACE)// remain
																		// 20M
																		// temporarily
					return 0;

				else if (getExternalStorageExist() == false)
					return 16;

				else
					return 8;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return errFlag;
	}

	// 判断sd卡是否准备好
	public boolean getExternalStorageExist() {
		String sdCard = Environment.getExternalStorageState(); // 判断sd卡是否存在
		boolean flag = false;
		if (Environment.MEDIA_MOUNTED.equals(sdCard)) { // 检测sd是否可写
			flag = Environment.getExternalStorageDirectory().canWrite();
		}
		if (flag) {
			// 文件存在并可写
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Free space on /sdcard in KB, or 0 when external storage is not ready. For example, 1,000,000
	 * free blocks of 4096 bytes give 4,000,000 KB; the product is computed as a long and then cast
	 * to int.
	 */
	public int getSDCardAvailSpace() {
		int availableSize = 0;
		if (getExternalStorageExist()) {
			File path = new File("/sdcard");
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			
			availableSize = (int) (availableBlocks * blockSize / 1024);// unit:k

		}
		return availableSize;// unit:k
	}

	/**
	 * Free space of the filesystem holding /data/app in KB, computed like getSDCardAvailSpace but
	 * without a readiness check.
	 */
	public int getDataAvailSpace() {
		File path = new File("/data/app");
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (int) (availableBlocks * blockSize / 1024);// unit:k
	}

}
