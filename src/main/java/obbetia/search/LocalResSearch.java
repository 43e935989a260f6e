package obbetia.search;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import obbetia.io.FileManager;

/**
 * search local files included in one directory.
 * 
 */
public class LocalResSearch extends SearchModule implements Runnable {

	public LocalResSearch() {
		super("LocalResource");
	}

	private String keyword;
	private int type;

	/**
	 * Returns at once, and the search runs on a new thread. Results reach the listener on that
	 * thread, not on the caller's.
	 */
	@Override
	protected void searchItems(String keyword, int type) {
		this.keyword = keyword;
		this.type = type;
		new Thread(this).start();
	}

	/**
	 * The filter always accepts directories, so this recursion walks every subdirectory and
	 * collects only the matching files.
	 */
	private void searchDir(List<MatchItem> items, File dir) {
		if (dir == null)
			return;
		File[] files = dir.listFiles(new FileNameFilter(this.keyword, this.type));
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				this.searchDir(items, file);
			} else {
				MatchItem item = new MatchItem();
				item.title = file.getName();
				item.targetURL = file.getAbsolutePath();
				item.resourceTime = new Date(file.lastModified());
				item.sourceURL = file.getParent(); // parent directory
				items.add(item);
				if (this.listener != null) {
					// The listener receives the list as it grows, together with the item just
					// added.
					this.listener.onMatchedItem(this, items, item);
				}
			}
		}
	}

	@Override
	public void run() {
		List<MatchItem> items = new ArrayList<MatchItem>();
		// The search root is fixed at /mnt.
		this.searchDir(items, new File("/mnt"));
		if (this.listener != null) {
			this.listener.onSearchFinished(this, items);
		}
	}

	class FileNameFilter implements FileFilter {
		final String[] TYPE_ENDING_AUDIO = { "mp3", "amr" };
		final String[] TYPE_ENDING_VIDEO = { "mp4", "3gp", "3gpp", "rmvb", "avi", "flv", "mpg",
				"vcd", "dvd", "svcd", "ts", "asf", "wm", "wmp", "wmv", "wma", "ram", "rm",
				"rpm", "rt", "ra", "dat", "evo", "vob", "ifo", "mov", "qt", "3g2", "3gp2",
				"amv", "csf", "d2v", "dsm", "m1v", "m2p", "m2v", "m4b", "m4p", "m4v", "mpe",
				"mpeg", "navi", "mkv" };
		final String[] TYPE_ENDING_IMAGE = { "jpg", "png", "bmp", "jpeg", "gif" };

		private String keyword;
		private int type;

		public FileNameFilter(String keyword, int type) {
			this.keyword = keyword.toLowerCase();
			this.type = type;
		}

		private boolean isRightType(String[] types, String suffix) {
			for (String str : types) {
				// The suffix is lowercased before comparing, so "JPG" matches "jpg".
				if (str.equals(suffix.toLowerCase())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean accept(File pathname) {
			// accept directories
			if (pathname.isDirectory())
				return true;
			
			// accept files having specific keyword in its name, whatever the case of either
			if (pathname.getName().toLowerCase().contains(this.keyword)) {
				// accept any file
				if (this.type == -1)
					return true;
				// Unless type is -1, a name with no suffix is rejected. Types combine as bits, so
				// type 5 accepts audio or image.
				String suffix = FileManager.getSuffix(pathname.getName());
				if (suffix.equals(""))
					return false;
				// type is a bit mask: 1 audio, 2 video, 4 image
				if ((this.type & 1) > 0) {
					if (this.isRightType(this.TYPE_ENDING_AUDIO, suffix))
						return true;
				}
				if ((this.type & 2) > 0) {
					if (this.isRightType(this.TYPE_ENDING_VIDEO, suffix))
						return true;
				}
				if ((this.type & 4) > 0) {
					if (this.isRightType(this.TYPE_ENDING_IMAGE, suffix))
						return true;
				}
			}
			return false;
		}

	}
}
