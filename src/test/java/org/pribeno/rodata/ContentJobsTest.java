package org.pribeno.rodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;

import com.galdador.android.container.ContentViewBW;
import com.galdador.customize.ImplemetationHolder;
import com.libs.dataBase.ROUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;

/** BW's article jobs through ROContentManager(ForBW), ROSectionManager and ROEvent as its pages call them. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
	ImplemetationHolder holder;
	ROContentManager contents;

	@Before
	public void setUp() throws Exception {
		holder = AppHost.holder();
		AppHost.waitForStartTasks();
		contents = holder.getROContentManager();
	}

	/** The section page's list from the DB, read as BaseViewAdapter asks for it: limit, then offset. */
	List<String> local(String sectionID) {
		return new ArrayList<String>(contents.getContentsFromLocal(sectionID, 10, 0, "DateTime DESC, ID DESC").keySet());
	}

	/** A new member registered and logged in on this device, as UserAccountThread does it. */
	ROUser register() throws Exception {
		ROUser user = ROLogin.getInstance(holder, ROLogin.class).UserAdd("讀者", "u" + System.nanoTime() + "@example.com", "pass1234");
		holder.getOneConfig().setUser(user, user.getPaymentChannel());
		return user;
	}

	@Test
	public void sectionsAndTheirArticlesLoadIntoTheDb() throws Exception {
		// BaseSectionLoaderFragment.refreshSections
		holder.setSectionList(holder.getROSectionManager().getSectionsFromNetwork());
		assertEquals(7, holder.getROSectionManager().getSectionsFromLocal().size());
		ROSection section = holder.getSectionByID("102");
		assertEquals("財經趨勢", section.getSectionName());

		// SectionDetailFragment.getContentFromRest: the first page, then the older page after the oldest stored
		contents.updateLocal(contents.getContentsBySectionIDFromNetwork("102", 2, 0, "4", "", "", "DateTime", false), "102");
		assertEquals(List.of("10201", "10202"), local("102"));
		String oldest = contents.getOldestContentFromLocal("102").getId();
		contents.updateLocal(contents.getContentsBySectionIDFromNetwork("102", 2, 2, "4", oldest, "", "DateTime", false), "102");
		assertEquals(List.of("10201", "10202", "10203", "10204"), local("102"));

		// SectionDetailFragment.fetchNewContents for a section last updated when 10203 was its newest
		section.setLastUpdate(contents.getContentFromLocal("10203").getUpdTime());
		assertEquals(List.of("10201", "10202"), new ArrayList<String>(contents.getNewContentsBySectionIDFromNetwork(
				"102", section.getLastUpdate(), contents.getOldestContentFromLocal("102").getDateTime()).keySet()));

		// the home page's LoadContentTask fills every other section
		holder.getLoadContentTask().updateSessionContents(holder.getOneDbAdapter());
		for (ROSection each : holder.getSectionList())
			assertTrue(each.getSectionName(), contents.hasLocalContentsData(each.getSectionID()));
		assertEquals(List.of("10701", "10702", "10703", "10704"), local("107"));
	}

	@Test
	public void articleIsReadWithItsTextDecrypted() {
		// OnerMainBW.loadContentById, then the article page's ContentViewBW
		ROContent content = contents.getContentsByContentID("10501");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String html = new ContentViewBW(activity, content, null, holder).getFullHtml(content, content.getAbstract(),
				content.getContentHtml(), content.getFulltext(), "");
		assertTrue(html, html.contains("<p>從車站出發，沿著石階往上走，半小時就能看見整片山谷。</p>"));
	}

	@Test
	public void bookmarksSyncBothWaysBetweenTwoDevicesOfAMember() throws Exception {
		ROUser user = register();
		// a bookmark kept on this device (the row ContentFragment.addBookmark writes); BookmarkFragment.syncBookmarks pushes the rows marked newUpdate
		assertEquals(ROContentManager.BookmarkStatus.SUCCEED, contents.addBookmark(contents.getContentsByContentID("10201")));
		for (ROContent mark : contents.getBookmarkMappingListFromLocal(holder.getOneDbAdapter(), null))
			assertTrue(contents.UpdateBookmark(mark.getContentID(), mark.getSectionID(), mark.getBookmarkStatus()));

		// the member's other device pulls it (BookmarkFragment.getBookmarkList), removes it, and the removal comes back
		CookieManager.getInstance().removeAllCookies(null);
		ROLogin.getInstance(holder, ROLogin.class).UserLogin("Customer", user.getEmail(), "pass1234", true);
		ROContent pulled = contents.GetBookmarks("2", "0").get("10201");
		assertEquals("1", pulled.getBookmarkStatus());
		assertEquals("102", pulled.getSectionID());
		assertTrue(contents.UpdateBookmark("10201", "102", "0"));
		assertEquals("0", contents.GetBookmarks("2", "0").get("10201").getBookmarkStatus());
	}

	@Test
	public void freeQuotaUnlocksAPaidArticle() throws Exception {
		register();
		ROContent content = contents.getContentsByContentID("10102");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertFalse(new ContentViewBW(activity, content, null, holder).isAuthrizedPass());
		// the page fetches the article it has no copy of and stores it; that write would race the quota's
		AppHost.waitFor(() -> contents.getContentFromLocal("10102") != null);

		// BWContentFragment: onLayoutUpdated asks, the free-reading button takes one
		assertEquals(Integer.valueOf(4), holder.getROSectionManager().AcquireFreeQuota("1", true).quota);
		ROSectionManager.ROArticleQuota used = holder.getROSectionManager().AcquireFreeQuota("1", false);
		assertEquals(Integer.valueOf(0), used.exceeded);
		assertEquals(Integer.valueOf(3), used.quota);
		content.setFreeQuotaDate(used.expiredTime);
		contents.updateLocal(content, true);
		ROContent stored = contents.getContentFromLocal("10102");
		assertTrue(new ContentViewBW(activity, stored, null, holder).isAuthrizedPass());
	}

	@Test
	public void clickEventIsReportedToTheServer() {
		// BWContentFragment.updateArticleView queues the click; ROEvent sends the queue
		ROEvent click = new ROEvent();
		click.setEventtype("ClickContent");
		click.setKeyy("10703");
		ROEvent.getPendingEvents().add(click);
		ROEvent.sendLogBackToServer(holder);
		assertEquals(0, ROEvent.getPendingEvents().size());
		Map<String, String> sent = AppHost.server().events().stream().filter(e -> "10703".equals(e.get("Keyy"))).findFirst().get();
		assertEquals("ClickContent", sent.get("Eventtype"));
		assertEquals("1", sent.get("Value"));
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get("cust"));
	}

	@Test
	public void withoutNetworkTheJobsStopAtTheirGuards() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, holder.getROSectionManager().getSectionsFromNetwork().size());
		assertFalse(holder.getROSectionManager().hasLocalSectionsData());
		assertNull(contents.getContentsByContentID("10501"));
		assertNull(holder.getROSectionManager().AcquireFreeQuota("1", true));
		Exception refused = assertThrows(Exception.class, () -> ROLogin.getInstance(holder, ROLogin.class).UserLogin("Customer", "reader@example.com", "reader123", true));
		assertEquals("無可用的網際網路連線", refused.getMessage());
	}
}
