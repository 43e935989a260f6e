package obbetia.search;

import java.util.List;

/**
 * A source of search results, reported to its listener.
 */
public abstract class SearchModule {

	public interface SearchListener {
		public void onMatchedItem(SearchModule module, List<MatchItem> items, MatchItem item);

		public void onSearchFinished(SearchModule module, List<MatchItem> items);
	}

	protected String name;
	protected SearchListener listener;

	public SearchModule(String name) {
		this.name = name;
	}

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}

	/**
	 * type is a bit mask: 1 audio, 2 video, 4 image, or -1 for any file.
	 */
	public void search(String keyword, int type) {
		searchItems(keyword, type);
	}

	protected abstract void searchItems(String keyword, int type);
}
