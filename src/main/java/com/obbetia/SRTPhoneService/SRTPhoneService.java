/*
 * Android service that builds its three binder stubs once in onCreate and returns one of them for
 * each bind action. The input and player stubs are handed to the provider stub, which attaches and
 * detaches their backing services. onDestroy stops the media server.
 */
package com.obbetia.SRTPhoneService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SRTPhoneService extends Service {
	private InputServiceStubImpl inputService;
	private PlayServiceStubImpl playerService;
	private ServiceProviderStubImpl serviceProvider;

	private final static String SEARCHTV_BROAD = "com.obbetia.SRTPhoneService.searchtv";

	@Override
	public IBinder onBind(Intent intent) {
		String action = intent.getAction();
		// An unrecognised action returns null, so that bind request gets no binder.
		if ("com.obbetia.SRTPhoneService.IInputServiceStub".equals(action)) {
			return inputService;
		} else if ("com.obbetia.SRTPhoneService.IPlayServiceStub"
				.equals(action)) {
			return playerService;
		} else if ("com.obbetia.SRTPhoneService.IServiceProviderStub"
				.equals(action)) {
			return serviceProvider;
		}

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("SRTPhoneService Created");
		// The input and player stubs are built first because the provider stub's constructor needs
		// both.
		inputService = new InputServiceStubImpl();
		playerService = new PlayServiceStubImpl(this);
		serviceProvider = new ServiceProviderStubImpl(this, inputService,
				playerService);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		playerService.cleanup(); // the media server that a connection started
		super.onDestroy();
	}

}
