/*
 * Binder endpoint for playback. It forwards each command to an IPlayerService attached through
 * setService, and does nothing while none is attached. It also runs a local HTTP media server so
 * the player can fetch files from this device. init restarts that server on a background thread.
 * play turns a local path into a URL from that server before forwarding it, and cleanup stops the
 * server.
 */
package com.obbetia.SRTPhoneService;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import com.raltenex.mediaserver.HttpServer;

import obbetia.interfaces.IPlayerService;
import obbetia.media.IMediaPlayer;
import obbetia.net.NetUtils;

public class PlayServiceStubImpl extends IPlayServiceStub.Stub {

	private IPlayerService service;
	private Context context;
	/**
	 * A fixed port, reused on each restart and joined with the Wi-Fi address to form ServerURL.
	 */
	private final int SERVER_PORT = 11980;
	private String ServerURL;

	public PlayServiceStubImpl(Context service) {
		context = service;
	}

	/**
	 * Restarts the local media HTTP server on the Wi-Fi address in a
	 * background thread.
	 */
	public void init() {
		// The Wi-Fi work and server restart run on their own thread, so init returns before the
		// server is listening.
		new Thread(new Runnable() {

			@Override
			public void run() {
				WifiManager manager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (!manager.isWifiEnabled()) {
					manager.setWifiEnabled(true);
				}
				WifiInfo info = manager.getConnectionInfo();
				int address = info.getIpAddress();
				String IPAddress = NetUtils.intToIp(address);
				ServerURL = "http://" + IPAddress + ":" + SERVER_PORT;
				// The server is stopped before it starts, so calling init again restarts it on the
				// same port instead of starting a second one.
				HttpServer.stop();
				HttpServer.start(SERVER_PORT);
			}

		}).start();
	}

	public void cleanup() {
		HttpServer.stop();
	}

	public void setService(IPlayerService service) {
		this.service = service;
	}

	@Override
	public void ffw() throws RemoteException {
		// Commands that arrive before a connection or after disconnect are dropped silently; each
		// method below follows the same guard.
		if (service != null) {
			service.ffw();
		}
	}

	@Override
	public void next() throws RemoteException {
		if (service != null) {
			service.next();
		}
	}

	@Override
	public void pause() throws RemoteException {
		if (service != null) {
			service.pause();
		}
	}

	@Override
	public void prev() throws RemoteException {
		if (service != null) {
			service.prev();
		}
	}

	@Override
	public void resume() throws RemoteException {
		if (service != null) {
			service.resume();
		}
	}

	@Override
	public void rew() throws RemoteException {
		if (service != null) {
			service.rew();
		}
	}

	@Override
	public void rotate(float rate) throws RemoteException {
		if (service != null) {
			service.rotate(rate);
		}
	}

	@Override
	public void seek(int second) throws RemoteException {
		if (service != null) {
			service.seek(second);
		}
	}

	@Override
	public void stop() throws RemoteException {
		if (service != null) {
			service.stop();
		}
	}

	@Override
	public void zoom(float rate) throws RemoteException {
		if (service != null) {
			service.zoom(rate);
		}
	}

	@Override
	public boolean isActive() throws RemoteException {
		return service != null;
	}

	@Override
	public void play(String localpath) throws RemoteException {
		if (service != null) {
			// The player cannot open a local path, so the path goes out as a URL served by the
			// local HTTP server.
			String url = HttpServer.createAccessibleUrl(localpath);
			System.out.println("url = " + url);
			service.play(url);
		}
	}

	@Override
	public void startApp(String packageName, String params)
			throws RemoteException {
		if (service != null) {
			service.startApp(packageName, params);
		}
	}

	@Override
	public void playByType(String mediaType, String url) throws RemoteException {
		if (service != null) {
			// Enum valueOf needs the exact constant name: any other string throws
			// IllegalArgumentException, and null throws NullPointerException.
			service.play(IMediaPlayer.MediaType.valueOf(mediaType), url);
		}
	}

}
