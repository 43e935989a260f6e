/*
 * Builds the remote control screen and wires its tab buttons to a FunctionKeyListener and a
 * GestureControlListener. It then binds to SRTPhoneService once for each of three intent actions.
 * Each binder is routed by the action it was bound with: the input and play stubs go to the
 * gesture listener, and the provider stub is kept for getTVName. Touches go to the gesture
 * listener according to activityState, and onDestroy unbinds every connection made in onCreate.
 */
package com.raltenex.remoteControl.screens.act;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.obbetia.SRTPhoneService.IInputServiceStub;
import com.obbetia.SRTPhoneService.IPlayServiceStub;
import com.obbetia.SRTPhoneService.IServiceProviderStub;
import com.obbetia.SRTPhoneService.SRTPhoneService;
import com.raltenex.mediaserver.HttpServer;
import com.raltenex.remoteControl.screens.listeners.FunctionKeyListener;
import com.raltenex.remoteControl.screens.listeners.GestureControlListener;
import com.raltenex.remoteControl.screens.views.RaltenexScrollView;
import com.raltenex.sw.remoteControl.screens.act.R;
import com.raltenex.swapi.BackgroubService;

/**
 * The remote control screen: a row of tabs over the remote-control, mouse and gesture panels.
 */
public class RemoteControlActivity extends Activity {
	public int cur_pressId = R.id.btn_remoteControl;
	public RaltenexScrollView sView;
	public LinearLayout mouseLinearLayout;
	public LinearLayout gestureLinearLayer;
	/** 0 remote control, 1 mouse, 2 gestures */
	public int activityState = 0;

	private GestureControlListener gestureListener;
	private IServiceProviderStub serviceProvider;

	public static final String[] SERVICE_ACTIONS = { "com.obbetia.SRTPhoneService.IInputServiceStub",
			"com.obbetia.SRTPhoneService.IPlayServiceStub", "com.obbetia.SRTPhoneService.IServiceProviderStub" };
	/**
	 * Holds every connection bound in onCreate, so that onDestroy can unbind each one.
	 */
	private final List<ServiceConnection> connections = new ArrayList<ServiceConnection>();

	/**
	 * Runs on the main thread when a binding connects. Any action other than the first two is
	 * taken as the provider stub. gestureListener must already exist, which holds because onCreate
	 * makes it before binding starts.
	 */
	private void onServiceBound(String action, IBinder binder) {
		if (action.equals(SERVICE_ACTIONS[0])) {
			gestureListener.setServiceInput(IInputServiceStub.Stub.asInterface(binder));
		} else if (action.equals(SERVICE_ACTIONS[1])) {
			gestureListener.setServicePlay(IPlayServiceStub.Stub.asInterface(binder));
		} else {
			serviceProvider = IServiceProviderStub.Stub.asInterface(binder);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_control);
		sView = findViewById(R.id.sView);
		mouseLinearLayout = findViewById(R.id.mouseLL);
		gestureLinearLayer = findViewById(R.id.gestureLL);

		FunctionKeyListener functionKeyListener = new FunctionKeyListener(this);
		findViewById(R.id.btn_remoteControl).setOnClickListener(functionKeyListener);
		findViewById(R.id.btn_mouse).setOnClickListener(functionKeyListener);
		findViewById(R.id.btn_shakeScreen).setOnClickListener(functionKeyListener);
		findViewById(R.id.btn_move_screen).setOnClickListener(functionKeyListener);
		gestureListener = new GestureControlListener(this);
		findViewById(R.id.btn_stereo_gestures).setOnClickListener(gestureListener);

		// Each anonymous connection captures its own action, so its callback knows which stub the
		// binder belongs to. A disconnect does nothing, so the last stub received stays in place.
		for (final String action : SERVICE_ACTIONS) {
			ServiceConnection connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					onServiceBound(action, binder);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
			connections.add(connection);
			bindService(new Intent(this, SRTPhoneService.class).setAction(action), connection,
					Context.BIND_AUTO_CREATE);
		}
		BackgroubService.startService(this);
	}

	@Override
	protected void onDestroy() {
		for (ServiceConnection connection : connections) {
			unbindService(connection);
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// State 2 sends touches to gesture handling and state 1 to mouse movement. State 0, or any
		// other value, falls back to the default handling.
		if (activityState == 2) {
			return gestureListener.onTouch(event);
		} else if (activityState == 1) {
			return gestureListener.onMouseMoveTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	public void ChangeButtonBackground(int viewId, int drawableId) {
		findViewById(viewId).setBackgroundResource(drawableId);
	}

	/**
	 * True for the platform whose TVs are driven through the Raltenex provider as well.
	 */
	public boolean judgePlatForm(String tvName) {
		// A null name gives false rather than throwing.
		return tvName != null && tvName.startsWith("MST");
	}

	public String getTVName() {
		try {
			// Returns an empty string, not null, in three cases: the provider is not bound yet, it
			// reports no device, or the remote call fails.
			String name = serviceProvider == null ? null : serviceProvider.getConnectedDevice();
			return name == null ? "" : name;
		} catch (RemoteException e) {
			return "";
		}
	}

	public String getTVScreenURL() {
		// The path "/" splits into two empty segments, so the URL is the host and port followed by
		// a single slash.
		return HttpServer.createAccessibleUrl("/");
	}

	public void showWarningToast(int stringId, int yOffset) {
		Toast toast = Toast.makeText(this, stringId, Toast.LENGTH_SHORT);
		// Centers the toast, then shifts it down by yOffset pixels, or up when yOffset is
		// negative.
		toast.setGravity(Gravity.CENTER, 0, yOffset);
		toast.show();
	}
}
