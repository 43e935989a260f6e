package obbetia.webservice.appstore;

import obbetia.webservice.DataTable;
import obbetia.webservice.RemoteClient;

/**
 * The app store's calls, made synchronously.
 */
public class App extends RemoteClient {
	public DataTable get_app_info(String packageName) {
		return call("get_app_info", packageName).toDataTable();
	}
}
