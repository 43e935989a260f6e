/*
 * Handles taps on the remote control screen's tab buttons and launches companion apps, offering to
 * download and install any that are missing. The remote-control and mouse tabs swap which panel is
 * visible and record the selected tab and an activity state on the activity. The other two buttons
 * send an explicit VIEW intent carrying the TV's URL and name. If no activity answers it, a dialog
 * starts a download through ApplicationManager on a background thread. That manager reports back
 * through the AppInstallListener callbacks, which post to the handler so dialogs and the progress
 * bar are handled on the handler's thread.
 */
package com.raltenex.remoteControl.screens.listeners;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.raltenex.remoteControl.screens.act.RemoteControlActivity;
import com.raltenex.sw.remoteControl.screens.act.R;

import obbetia.android.ApplicationManager;

public class FunctionKeyListener implements View.OnClickListener,ApplicationManager.AppInstallListener {

	private RemoteControlActivity remoteControlActivity;
	private ApplicationManager manager = null;
	private ProgressDialog pBar;
	/**
	 * Set by every ActivityForward constructor, even when the launch then succeeds, so it names
	 * the package of the most recently forwarded app. The download and reinstall steps read it
	 * from here.
	 */
	private String actPackage;
	private ConnectivityManager connectivityManager;
    /**
     * Message codes the handler switches on. The missing-app dialog sends download, and
     * OnDownloadFinished sends install.
     */
    private final int install = 5;
    private final int download = 4;
    private final int installAgain = 6;
    private String downFile;
    
    private static final String PACKAGE_FILEFLY = "com.raltenex.sw.filefly";
	private static final String PACKAGE_MOVESCREEN = "com.raltenex.sw.tvScreen.screens.act";
	/**
	 * Starts true and turns false once the user confirms installing a downloaded file. After that,
	 * a failed launch no longer offers the download dialog.
	 */
	private boolean isInInstall = true;
	
	/**
	 * The handler is created while the listener is constructed, so it runs on that thread's
	 * looper. The callbacks route UI work through it for that reason.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Resources res = remoteControlActivity.getResources();
			switch (msg.what) {
			case download:
				// pBar only exists after this case has run. OnDownloaded and OnFailed dismiss or
				// update it, so they depend on this message having been handled first.
				pBar = new ProgressDialog(remoteControlActivity);
				pBar.setTitle(res.getString(R.string.downloading));
				pBar.setMessage(res.getString(R.string.wait));
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pBar.setIndeterminate(false);
				pBar.show();
				// The download runs off the handler's thread. Any exception is reported as a failed
				// download.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The id 0 passed here matches the id reported on failure below.
							manager.downloadApp(actPackage, 0);
						} 
						catch (Exception e) {
							OnFailed(0, ApplicationManager.AppError.APP_DOWNLOAD_ERROR.ordinal());
						}
					}
				}).start();
				break;
				
			case install:
				Dialog dialog = new AlertDialog.Builder(remoteControlActivity)
						.setTitle(res.getString(R.string.software_install))
						.setMessage(res.getString(R.string.software_downloaded))
						.setPositiveButton(res.getString(R.string.exit_ok), new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,int which) {
										// downFile was stored by OnDownloadFinished before it sent
										// the install message, so OK installs the file that was
										// just downloaded.
										manager.installAppFromPath(downFile);
										isInInstall = false;
									}
								}).setNegativeButton(res.getString(R.string.exit_cancel), 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {/* User clicked Cancel */}
										}).create();
				dialog.show();
				break;
				
			case installAgain:
				Dialog dialogInstallAgain = new AlertDialog.Builder(remoteControlActivity)
						.setTitle(res.getString(R.string.system_update))
						.setMessage(res.getString(R.string.new_version_install))
						.setPositiveButton(res.getString(R.string.exit_ok), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										// Installs by package name, using whatever package the
										// last forwarder recorded.
										manager.installApp(actPackage);
									}
								}).setNegativeButton(res.getString(R.string.exit_cancel), 
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {/* User clicked Cancel */}
										}).create();
				dialogInstallAgain.show();
				break;
			}
		}

	};
	
	public FunctionKeyListener(RemoteControlActivity remoteControlActivity) {
		this.remoteControlActivity = remoteControlActivity;
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_remoteControl:
			// cur_pressId holds the previously selected tab so its background can be reset before
			// it is replaced, and before this tab is highlighted, which may be the same one.
			remoteControlActivity.ChangeButtonBackground(remoteControlActivity.cur_pressId, R.drawable.nor);
			remoteControlActivity.ChangeButtonBackground(R.id.btn_remoteControl, R.drawable.pressed);
			remoteControlActivity.cur_pressId = R.id.btn_remoteControl;
			remoteControlActivity.sView.setVisibility(View.VISIBLE);
			remoteControlActivity.mouseLinearLayout.setVisibility(View.GONE);
			remoteControlActivity.gestureLinearLayer.setVisibility(View.GONE);
			// The activity state is 0 for the remote panel and for launched apps, and 1 for the
			// mouse panel.
			remoteControlActivity.activityState = 0;
			break;

		case R.id.btn_mouse:
			remoteControlActivity.ChangeButtonBackground(remoteControlActivity.cur_pressId, R.drawable.nor);
			remoteControlActivity.ChangeButtonBackground(R.id.btn_mouse, R.drawable.pressed);
			remoteControlActivity.cur_pressId = R.id.btn_mouse;
			remoteControlActivity.sView.setVisibility(View.GONE);
			remoteControlActivity.gestureLinearLayer.setVisibility(View.GONE);
			remoteControlActivity.mouseLinearLayout.setVisibility(View.VISIBLE);
			remoteControlActivity.activityState = 1;
			break;
			
		case R.id.btn_shakeScreen:
			// Constructing the forwarder also records the FileFly package, in case a download is
			// needed.
			new ActivityForward(PACKAGE_FILEFLY,"com.raltenex.filefly.screens.FileFlyMainAct").forward();
			remoteControlActivity.activityState = 0;
			break;

		case R.id.btn_move_screen:
			// If the platform check on the TV name fails, only a warning is shown. No app is
			// launched and activityState keeps its old value.
			if(!remoteControlActivity.judgePlatForm(remoteControlActivity.getTVName())){
				remoteControlActivity.showWarningToast(R.string.move_screen_not_surport,20);
			}
			else{
				new ActivityForward(PACKAGE_MOVESCREEN,"com.raltenex.tvScreen.screens.act.TVScreenActivity").forward();
				remoteControlActivity.activityState = 0;
			}
			break;
		}
	}

	private class ActivityForward{
		private final String actClass;
		private final String actPackage;
		public ActivityForward(String actPackage, String actClass){
			this.actPackage = actPackage;
			// This also writes the outer field, so a later download targets the package of this
			// forwarder.
			FunctionKeyListener.this.actPackage = actPackage;
			this.actClass = actClass;
		}
		private void forward(){
			try {
					ComponentName comp = new ComponentName(actPackage, actClass);
					Intent forwardIntent = new Intent();
					forwardIntent.setComponent(comp);
					// The launched app receives the TV's screen URL and name as extras under these
					// keys.
					forwardIntent.putExtra("TVURL", remoteControlActivity.getTVScreenURL());
					forwardIntent.putExtra("TVNAME", remoteControlActivity.getTVName());
					forwardIntent.setAction("android.intent.action.VIEW");
					remoteControlActivity.startActivity(forwardIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
						// target app is missing: offer to download and install it
						if(isInInstall)
							new AlertDialog.Builder(remoteControlActivity).setTitle(R.string.comp_uninstall).setMessage(R.string.is_install).
							setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which){
										// The manager is created only when the user accepts. Its
										// listener is set before the download message is sent, so
										// every callback reaches this object.
										manager = new ApplicationManager(remoteControlActivity);
										manager.setInstallListener(FunctionKeyListener.this);
										Message msg = new Message();
										msg.what = download;
										handler.sendMessage(msg);
									}
								}
							)
							.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
									dialog.dismiss();
								}
							}).show();
						
			    }
		}
	}


	/**
	 * The path is stored before the install message is sent, because that dialog's OK button reads
	 * downFile.
	 */
	public void OnDownloadFinished(int id, String downloadedFile) {
		this.downFile = downloadedFile;
		Message msg = new Message();
		msg.what = install;
		handler.sendMessage(msg);
	}

	/**
	 * Percentages are ignored; the progress bar is driven by OnDownloaded instead.
	 */
	public void OnDownloadProcess(int id, float percent) {
		
	}

	/**
	 * For example, with total 1000 and downloaded 250, the maximum is raised to 1000 if it was
	 * lower and the progress shows 250. The bar closes only when downloaded equals total exactly,
	 * at 1000.
	 */
	public void OnDownloaded(int id, float downloaded, float total) {
		System.out.println("downloaded" + downloaded);
		if (downloaded > 0) {
			if (pBar.getMax() < total)
				pBar.setMax((int) total);
		}
		pBar.setProgress((int) downloaded);
		if (downloaded == total) {
			pBar.dismiss();
		}
		
	}

	/**
	 * Closes the progress bar and says that the download failed, on the handler's thread.
	 */
	public void OnFailed(int id, int errorCode) {
		// The failure may be reported from the download thread, so dismissing the bar and showing
		// the toast are posted to the handler.
		handler.post(new Runnable() {
			public void run() {
				pBar.dismiss();
				remoteControlActivity.showWarningToast(R.string.error, 20);
			}
		});
	}

	/**
	 * Nothing happens after an install finishes. The user has to press the button again to launch
	 * the app.
	 */
	public void OnInstallFinished(int id, String packageName) {
		
	}
}
