/*
 * Writes files under a new folder in /mnt, runs a LocalResSearch for each keyword and type, and
 * gathers the titles its listener reports until the finish message arrives. The keyword matches
 * whatever its case, and work.mp3 never matches.
 */
package obbetia.search;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LocalResSearchTest {
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory(new File("/mnt").toPath(), "search").toFile();
		new File(dir, "sub").mkdir();
		for (String name : new String[] { "zqxholiday.mp3", "ZqxHoliday-Party.MP4", "zqxholiday.txt", "zqxholiday", "work.mp3",
				"sub/zqxholiday.jpg" })
			Files.write(new File(dir, name).toPath(), new byte[] { 1 });
	}

	@After
	public void tearDown() throws Exception {
		// The file in sub and then sub go first, because delete leaves a folder that still has
		// entries.
		for (File file : new File[] { new File(dir, "sub/zqxholiday.jpg"), new File(dir, "sub") })
			file.delete();
		for (File file : dir.listFiles())
			file.delete();
		dir.delete();
	}

	/** The names matched, in order, when the search has finished. */
	private TreeSet<String> search(String keyword, int type) throws Exception {
		BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		LocalResSearch search = new LocalResSearch();
		search.setListener(new SearchModule.SearchListener() {
			public void onMatchedItem(SearchModule module, List<MatchItem> items, MatchItem item) {
				heard.add(item.title);
			}

			public void onSearchFinished(SearchModule module, List<MatchItem> items) {
				heard.add("finished " + items.size());
			}
		});
		search.search(keyword, type);
		TreeSet<String> found = new TreeSet<String>();
		// poll gives null after ten silent seconds, and startsWith on it throws, so a search that
		// never finishes fails instead of hanging.
		for (String item; !(item = heard.poll(10, TimeUnit.SECONDS)).startsWith("finished");)
			found.add(item);
		return found;
	}

	@Test
	public void searchMatchesKeywordAndTypeBits() throws Exception {
		// Type 1 keeps the .mp3 and 2 the .MP4; 5 is 1 plus 4 and adds the .jpg in sub, while -1
		// also takes the .txt and the name without an extension.
		assertEquals(new TreeSet<String>(List.of("zqxholiday.mp3")), search("ZQXholiday", 1));
		assertEquals(new TreeSet<String>(List.of("ZqxHoliday-Party.MP4")), search("zqxholiday", 2));
		assertEquals(new TreeSet<String>(List.of("zqxholiday.mp3", "zqxholiday.jpg")), search("zqxholiday", 5));
		assertEquals(new TreeSet<String>(List.of("zqxholiday", "ZqxHoliday-Party.MP4", "zqxholiday.jpg", "zqxholiday.mp3",
				"zqxholiday.txt")), search("zqxholiday", -1));
	}
}
