/*
 * Drives FamilySearchedController under Robolectric against the local server on port 18090, with
 * the test itself as the visualizer. Each callback appends a line to shown, made of a tag and, for
 * a page, the items' id:name pairs. A test starts a call, idles the main looper until enough lines
 * arrive and compares them with the expected list.
 */
package obbetia.ui.cloudcommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obbetia.ui.ListUIData;
import obbetia.ui.sns.ItemSNSUIData;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class FamilySearchedControllerTest implements FamilySearchedController.IFamilySearchedVisualizer {
	private WebServiceStandIn webService;
	private final List<String> shown = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		webService = new WebServiceStandIn(18090);
		webService.start();
	}

	@After
	public void tearDown() throws Exception {
		webService.stop();
	}

	private FamilySearchedController controller() {
		FamilySearchedController controller = new FamilySearchedController(this, 7, 1);
		controller.init();
		return controller;
	}

	/** Runs the main thread until count results are shown. */
	private List<String> awaitShown(int count) throws InterruptedException {
		// Each round runs what is queued on the main looper and then sleeps 10 ms. After 500
		// rounds, about five seconds, it returns what has come, so a missing line fails the
		// assertion instead of hanging.
		for (int i = 0; i < 500 && shown.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return shown;
	}

	private void show(String what, ListUIData<ItemSNSUIData> data) {
		StringBuilder names = new StringBuilder(what);
		for (int i = 0; i < data.size(); i++)
			names.append(' ').append(data.get(i).id).append(':').append(data.get(i).name);
		shown.add(names.toString());
	}

	@Test
	public void searchByNameDeliversTheMatchingFamilies() throws Exception {
		controller().searchByName("Hill");
		assertEquals(Arrays.asList("byName 1:The Hills 4:The Hillmans"), awaitShown(1));
	}

	@Test
	public void searchByEachFieldGivesCountFirstPageAndNextPage() throws Exception {
		// Each row holds the search text and the three lines expected: page count, first page,
		// next page. Field 1 to 3 picks nickname, region or real name; the last search has no
		// second page, so its next line lists nothing.
		String[][] searches = { { "hilly", "nicknameCount 2", "byNickname 1:The Hills", "next 4:The Hillmans" },
				{ "River Road", "regionCount 3", "byRegion 1:The Hills", "next 2:The Rivers" },
				{ "Stone", "realnameCount 1", "byRealName 3:The Stones", "next" } };
		FamilySearchedController controller = controller(); // each search after the last one's pages
		for (int field = 1; field <= 3; field++) {
			// Clearing makes the count passed to awaitShown start from this search.
			shown.clear();
			controller.searchByNicknameAndRegion(searches[field - 1][0], field, 0);
			awaitShown(2);
			controller.getContentOfPage(1, 1);
			assertEquals(Arrays.asList(searches[field - 1]).subList(1, 4), awaitShown(3));
		}
	}

	@Test
	public void addFollowIsNewOnlyOnce() throws Exception {
		FamilySearchedController controller = controller();
		// The server keeps each follow pair in a set, so repeating the same follow is expected to
		// report 0.
		controller.addFollow(3);
		awaitShown(1);
		controller.addFollow(3);
		assertEquals(Arrays.asList("follow 1", "follow 0"), awaitShown(2));
	}

	@Test
	public void aFailingCallReachesOnError() throws Exception {
		// The server is stopped first, so the connection is refused and the exception text reaches
		// onError.
		webService.stop();
		controller().searchByName("Hill");
		String error = awaitShown(1).get(0);
		assertTrue(error, error.startsWith("error java.net.ConnectException"));
	}

	public void onSearchByName(ListUIData<ItemSNSUIData> data) { show("byName", data); }
	public void onSearchByNickname(ListUIData<ItemSNSUIData> data) { show("byNickname", data); }
	public void onNextPage(ListUIData<ItemSNSUIData> data) { show("next", data); }
	public void onSearchByRegion(ListUIData<ItemSNSUIData> data) { show("byRegion", data); }
	public void onSearchByRealName(ListUIData<ItemSNSUIData> data) { show("byRealName", data); }
	public void onNicknamePageCount(int count) { shown.add("nicknameCount " + count); }
	public void onRegionPageCount(int count) { shown.add("regionCount " + count); }
	public void onRealnamePageCount(int count) { shown.add("realnameCount " + count); }
	public void onAddFollow(int flag) { shown.add("follow " + flag); }
	public void onError(String error) { shown.add("error " + error); }
}
