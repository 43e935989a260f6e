/*
 * Holds one family row for a list: ListUIData copies EmtpyItemToClone and fills each copy from one
 * row of the table.
 */
package obbetia.ui.sns;

import obbetia.ui.UIData;
import obbetia.webservice.DataTable;

/**
 * UI Data Model for one family.
 */
public class ItemSNSUIData extends UIData {
	/**
	 * The template that a list clones; importFrom then runs on each copy.
	 */
	public static final ItemSNSUIData EmtpyItemToClone = new ItemSNSUIData();

	public int id;
	public String name = "";
	public String nickname = "";
	public String address = "";
	public String realname = "";

	@Override
	protected void importFrom(DataTable table, int row) {
		id = table.getIntData(row, "id");
		name = table.getStringData(row, "name");
		nickname = table.getStringData(row, "nickname");
		address = table.getStringData(row, "address");
		realname = table.getStringData(row, "realname");
	}
}
