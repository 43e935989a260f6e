/*
 * Runs a one-shot background thread that waits three seconds and, only if a network is connected,
 * talks to UmWebService. A stored number longer than four characters triggers logout with it and
 * the saved client id; otherwise a client id is fetched for the telephony device id, registered,
 * and both results saved to private preferences. startService must pass a non-null context, since
 * init supplies what run reads.
 */
package com.raltenex.swapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.raltenex.um.UmWebService;

import java.io.IOException;

public class BackgroubService extends Thread{
	private static BackgroubService instance;
	private ConnectivityManager connectivityManager;
	private Context context;
	private static final String PREFERENCE_NAME = "ppshareperenface";
	private static final String BB_NO = "bbbbbno";
	private static final String CLID="ccccclid";

	private void init(Context context){
		if (context != null) {
			this.context=context;
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
	}
	
	/**
	 * Each call replaces the static instance and starts a new thread; a null context starts
	 * nothing.
	 */
	public static void startService(Context context) {
		instance = new BackgroubService();
		if (context != null) {
            instance.init(context);
            instance.start();
        }
	}
	
	
	public void run(){
		super.run();
		try {
			// An interrupt only cuts the wait short; the thread carries on.
			sleep(3000);
		} catch (InterruptedException e1) {
		}
		if(isNetworkConnected()){
			String no=checkAccreditCertificate();
			if(no!=null){
				SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
				String cids = sp.getString(CLID,null);
				try {
					UmWebService.loginOutFromUM(no,cids);
				} catch (IOException e) {
				}
				
				
			}else{
				if (context != null) {
					TelephonyManager telManager=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// A null device id skips registration altogether.
					String cl=telManager.getDeviceId();
					if(cl!=null){
						try {
							String cid = UmWebService.getClientId(cl);
							// On an IOException nothing is saved, so a later run registers again.
							String bb_no = UmWebService.registerFromUM(cid);
							SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit(); 
							editor.putString(BB_NO, bb_no);
							editor.putString(CLID,cid);
							editor.commit();
						} catch (IOException e) {
						}	
					}
				}
				}
		}
	}
	
	/**
	 * 判断网络是否已经连接
	 * */
	private boolean isNetworkConnected() {
		if (connectivityManager != null) {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				return info.getState() == NetworkInfo.State.CONNECTED;
			}
		}
		return false;
	}
	
	
	private String checkAccreditCertificate() {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
		String no = sp.getString(BB_NO,null);
		// A four-character value such as "1234" counts as absent and leads to registration.
		if (no == null||no.length()<=4) {
			return null;
		} 
		return no;
	}
	
}
