package obbetia.ui;

import java.util.ArrayList;
import java.util.List;

import obbetia.webservice.DataTable;
import obbetia.webservice.RemoteClient;

/**
 * UI Data Model for a list: one copy of the empty item for each row of a call's result.
 */
public class ListUIData<T extends UIData> {
	private final T emptyItemToClone;
	private final List<T> items = new ArrayList<T>();

	public ListUIData(T emptyItemToClone) {
		this.emptyItemToClone = emptyItemToClone;
	}

	@SuppressWarnings("unchecked")
	public ListUIData<T> importDataFrom(RemoteClient.CallResult result) {
		DataTable table = result.value.toDataTable();
		for (int row = 0; row < table.getRowCount(); row++) {
			T item = (T) emptyItemToClone.copy();
			item.importFrom(table, row);
			items.add(item);
		}
		return this;
	}

	public int size() {
		return items.size();
	}

	public T get(int index) {
		return items.get(index);
	}
}
