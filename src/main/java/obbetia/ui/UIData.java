package obbetia.ui;

import obbetia.webservice.DataTable;

/**
 * UI Data Model: an item that a list copies and fills from a row of a data table.
 */
public abstract class UIData implements Cloneable {

	public UIData copy() {
		try {
			return (UIData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void importFrom(DataTable table, int row) {
	}
}
