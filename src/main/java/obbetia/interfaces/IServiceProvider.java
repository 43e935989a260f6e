package obbetia.interfaces;

/**
 * A way of finding TVs on the network and driving the one connected.
 */
public interface IServiceProvider {

	public interface IServiceListener {
		public void onConnected(String targetName);

		public void onDisconnected();

		public void onNewSP(String targetName);

		public void onInterrupted();

		public void onRecovered(String targetName);
	}

	/** Keeps the TVs found for connect; with callBack, tells the listener of each new one. */
	public void search(int timeout, boolean callBack, IServiceListener l);

	public void connect(String tvName, int timeout);

	public void disconnect();

	public String getConnectedDevice();

	public IInputService getInputService();

	public IPlayerService getPlayerService();
}
