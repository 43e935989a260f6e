package obbetia.webservice;

/**
 * Rows of named columns returned by a remote call.
 */
public abstract class DataTable {
	public abstract int getRowCount();

	public abstract String getStringData(int row, String column);

	public abstract int getIntData(int row, String column);
}
