package obbetia.ui;

import android.os.Handler;
import android.os.Looper;

import obbetia.webservice.RemoteClient;

/**
 * Makes remote calls for a visualizer and hands each result to onCallbackMainThread on the main
 * thread.
 */
public abstract class Controller implements RemoteClient.Callback {
	protected IVisualizer visualizer;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public Controller(IVisualizer visualizer) {
		this.visualizer = visualizer;
	}

	public abstract void init();

	public abstract void uninit();

	public abstract void onCallbackMainThread(RemoteClient.CallResult result);

	@Override
	public void onCallback(final RemoteClient.CallResult result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onCallbackMainThread(result);
			}
		});
	}
}
