package obbetia.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests FileManager browsing a temporary folder. The test class is the listener: onUpdateItems
 * records each listing as one line with folders in brackets, and onEmptyDirectory records "empty".
 * The expected lines show folders first, then files, each group sorted ignoring case, and the
 * filter "mp3,mp4" matching extensions in any case (Clip.MP4). Inside a subfolder the first item
 * is a parent entry, shown as "[]".
 */
public class FileManagerTest implements FileManager.FileManagerListener {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final List<String> heard = new ArrayList<String>();

	public void onUpdateItems(List<FileInfo> items) {
		StringBuilder names = new StringBuilder();
		for (FileInfo item : items)
			names.append(item.isDir ? "[" + item.fileName + "]" : item.fileName).append(' ');
		heard.add(names.toString().trim());
	}

	public void onEmptyDirectory() {
		heard.add("empty");
	}

	@Test
	public void browsesFoldersFirstWithTheFilterEnteringAndLeaving() throws Exception {
		File root = folder.getRoot();
		for (String dir : new String[] { "music", "Albums", "empty" })
			new File(root, dir).mkdir();
		for (String file : new String[] { "song.mp3", "notes.txt", "Clip.MP4", "music/track.mp3", "music/cover.jpg" })
			Files.write(new File(root, file).toPath(), new byte[] { 1 });
		FileManager manager = new FileManager(root.getPath(), "mp3,mp4");
		manager.setListener(this);
		// Item 2 at the root is the music folder, after Albums and empty; the root has no parent
		// entry.
		manager.enter(manager.getCurrentFileItems().get(2));
		// Inside music, item 0 is the parent entry, carrying the root's path and modified time.
		assertEquals(root.getPath(), manager.getCurrentFileItems().get(0).fullPath);
		assertEquals(root.lastModified(), manager.getCurrentFileItems().get(0).modifyTime.getTime());
		// Entering the empty folder reports only "empty", with no listing.
		manager.enter(new File(root, "empty").getPath());
		// Leaving goes to the parent of the current folder, the root here, not back to music; a
		// second leave at the starting folder reports nothing.
		manager.leave();
		manager.leave();
		// heard starts with the root listing, recorded before any enter.
		assertEquals(List.of("[Albums] [empty] [music] Clip.MP4 song.mp3", "[] track.mp3", "empty",
				"[Albums] [empty] [music] Clip.MP4 song.mp3"), heard);
		FileManager top = new FileManager("/", "*");
		top.leave();
		// Leaving at "/" stays there, and "*" lists every entry with no parent entry.
		assertEquals(new File("/").list().length, top.getCurrentFileItems().size());

		heard.clear();
		// The same root given relative to the working directory must browse the same way; "*" now
		// lets notes.txt and cover.jpg through.
		FileManager relative = new FileManager(Paths.get("").toAbsolutePath().relativize(root.toPath()).toString(), "*");
		relative.setListener(this);
		relative.enter(relative.getCurrentFileItems().get(2));
		relative.leave();
		relative.leave();
		String rootItems = "[Albums] [empty] [music] Clip.MP4 notes.txt song.mp3";
		assertEquals(List.of(rootItems, "[] cover.jpg track.mp3", rootItems), heard);
	}
}
