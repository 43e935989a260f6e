/*
 * Each method names one web-service function and passes its arguments in order, so they are sent
 * as arg0, arg1 and so on. The return value of call is dropped, so results arrive only through the
 * callback.
 */
package obbetia.webservice;

public class Family extends RemoteClient {
	public Family(Callback callback) {
		super(callback);
	}

	public void search_family_by_name(String name) {
		call("search_family_by_name", name);
	}

	public void search_family_by_nickname_line_number(String nickname) {
		call("search_family_by_nickname_line_number", nickname);
	}

	public void search_family_by_address_line_number(String address) {
		call("search_family_by_address_line_number", address);
	}

	public void search_family_by_realname_line_number(String realname) {
		call("search_family_by_realname_line_number", realname);
	}

	/**
	 * The paged searches pass the page size and page index after the search text, as arg1 and
	 * arg2.
	 */
	public void search_family_by_nickname(String nickname, int page_size, int page_index) {
		call("search_family_by_nickname", nickname, page_size, page_index);
	}

	public void search_family_by_address(String address, int page_size, int page_index) {
		call("search_family_by_address", address, page_size, page_index);
	}

	public void search_family_by_realname(String realname, int page_size, int page_index) {
		call("search_family_by_realname", realname, page_size, page_index);
	}
}
