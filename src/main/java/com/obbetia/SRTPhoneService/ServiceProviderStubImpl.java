/*
 * Binder endpoint that picks the active provider on connect, searches through both providers and
 * relays provider callbacks to registered remote listeners. It passes itself as the
 * IServiceListener in each search, so provider events arrive in the on* methods here. On a connect
 * callback it starts the media server, waits 300 ms, attaches the current provider's input and
 * player services to the shared stubs, and then notifies the listeners. currentProvider is the
 * central state: it is null until connect and set back to null by disconnect.
 */
package com.obbetia.SRTPhoneService;

import android.content.Context;
import android.os.RemoteException;

import com.raltenex.swapi.RaltenexServiceProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import obbetia.deservice.SRTDEPackage;
import obbetia.interfaces.IServiceProvider;

public class ServiceProviderStubImpl extends IServiceProviderStub.Stub
		implements IServiceProvider.IServiceListener {

	Context context;
	/**
	 * Null means no connection; getConnectedDevice then returns an empty string.
	 */
	IServiceProvider currentProvider = null;
	IServiceProvider combinedProvider;
	IServiceProvider obbetiaProvider;
	IServiceProvider raltenexProvider;

	private InputServiceStubImpl inputService = null;
	private PlayServiceStubImpl playService = null;

	// the providers call back on threads of their own while clients register and unregister
	List<IServiceListenerStub> serviceListeners = new CopyOnWriteArrayList<IServiceListenerStub>();

	public ServiceProviderStubImpl(Context parent,
			InputServiceStubImpl inputService, PlayServiceStubImpl playService) {
		context = parent;
		obbetiaProvider = new SRTDEPackage();
		raltenexProvider = new RaltenexServiceProvider(context);
		combinedProvider = new CombinedServiceProvider(obbetiaProvider,
				raltenexProvider);
		this.inputService = inputService;
		this.playService = playService;
	}

	public IServiceProvider getCurrentProvider() {
		return currentProvider;
	}

	@Override
	public void connect(String tvName, int longTime) throws RemoteException {
		// "MST" devices are driven through both the Obbetia and Raltenex providers
		if (tvName.startsWith("MST")) {
			currentProvider = combinedProvider;
		} else {
			currentProvider = obbetiaProvider;
		}
		// currentProvider is assigned before connecting because onConnected reads it to attach the
		// input and player services.
		currentProvider.connect(tvName, longTime);
	}

	@Override
	public void disconnect() throws RemoteException {
		// This guard makes a repeated disconnect do nothing.
		if (currentProvider != null) {
			currentProvider.disconnect();
			currentProvider = null;
			inputService.setService(null);
			playService.setService(null);
		}
	}

	@Override
	public void search(final int timeout, final boolean callBack)
			throws RemoteException {
		// Both searches run at the same time on separate threads, so callbacks can arrive
		// concurrently; the combined provider's search reaches only the Raltenex provider.
		new Thread(new Runnable() {
			public void run() {
				obbetiaProvider.search(timeout, callBack,
						ServiceProviderStubImpl.this);
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				combinedProvider.search(timeout, callBack,
						ServiceProviderStubImpl.this);
			}
		}).start();
	}

	@Override
	public String getConnectedDevice() throws RemoteException {
		return currentProvider != null ? currentProvider.getConnectedDevice()
				: "";
	}

	@Override
	public void onConnected(String targetName) {
		playService.init();
		try {
			// init starts the server on its own thread, so this pause gives it time to come up but
			// does not wait for it; an interrupt is ignored.
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		// This relies on connect having set currentProvider.
		inputService.setService(currentProvider.getInputService());
		playService.setService(currentProvider.getPlayerService());
		for (IServiceListenerStub listener : serviceListeners) {
			if (listener != null) {
				try {
					// A failing listener is skipped so the rest are still notified.
					listener.onConnected(targetName);
				} catch (RemoteException e) {
				}
			}
		}
	}

	@Override
	public void onDisconnected() {
		for (IServiceListenerStub listener : serviceListeners) {
			if (listener != null) {
				try {
					listener.onDisconnected();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// Only the media server is stopped here; the input and player stubs stay attached until
		// disconnect() clears them.
		playService.cleanup();
	}

	@Override
	public void onNewSP(String targetName) {
		for (IServiceListenerStub listener : serviceListeners) {
			if (listener != null) {
				try {
					listener.onNewSP(targetName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onInterrupted() {
		for (IServiceListenerStub listener : serviceListeners) {
			if (listener != null) {
				try {
					System.out.println("call listener interrupt");
					listener.onInterrupted();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onRecovered(String targetName) {
		for (IServiceListenerStub listener : serviceListeners) {
			if (listener != null) {
				try {
					listener.onRecovered(targetName);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void registerListener(IServiceListenerStub l)
			throws RemoteException {
		System.out.println("Register listener:" + l);
		// Duplicates are kept, so a listener registered twice gets each callback twice; remove
		// takes out only one occurrence.
		serviceListeners.add(l);
	}

	@Override
	public void unregisterListener(IServiceListenerStub l)
			throws RemoteException {
		serviceListeners.remove(l);
	}
}
