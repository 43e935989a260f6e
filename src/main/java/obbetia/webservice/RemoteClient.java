package obbetia.webservice;

import obbetia.webservice.soap.SoapClient;

/**
 * Makes the calls of the remote web service. Made with a callback, each call runs on a thread of
 * its own and its result goes to the callback; made without one, each call returns its result.
 */
public class RemoteClient {
	public static final String DEFAULT_URL = "http://webservice.example/soap";

	public interface Callback {
		public void onCallback(CallResult result);
	}

	public static class CallResult {
		public String funcName;
		public RemoteCallResult value;

		public CallResult(String funcName, RemoteCallResult value) {
			this.funcName = funcName;
			this.value = value;
		}

		public int getErrorCode() {
			return value.getErrorCode();
		}

		public String getErrorMessage() {
			return value.getErrorMessage();
		}
	}

	private Callback callback;

	public RemoteClient() {
	}

	public RemoteClient(Callback callback) {
		this.callback = callback;
	}

	/**
	 * Returns the result, or null when a callback receives it.
	 */
	public RemoteCallResult call(final String funcName, final Object... args) {
		final String url = System.getProperty("obbetia.webservice.url", DEFAULT_URL);
		if (callback == null) {
			return SoapClient.call(url, funcName, args);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onCallback(new CallResult(funcName, SoapClient.call(url, funcName, args)));
			}
		}).start();
		return null;
	}
}
