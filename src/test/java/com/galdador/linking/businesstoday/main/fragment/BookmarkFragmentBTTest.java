package com.galdador.linking.businesstoday.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;
import com.libs.dataBase.ROUser;
import org.pribeno.ROLogin;
import org.pribeno.rodata.ROContentManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** BT's bookmarks: toggled from the article's menu, listed on the bookmark tab, deleted there, kept in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentBTTest {

	static ContentFragmentBT bookmark(OnerMainBT main, ArticlesListFragmentBT list, String title) throws Exception {
		ContentFragmentBT page = ContentFragmentBTTest.open(main, list, title);
		menu(main, R.id.ab_bookmark);
		return page;
	}

	/** Taps the item of the action bar's menu. */
	static void menu(OnerMainBT main, int item) {
		shadowOf(main).clickMenuItem(item);
		ShadowLooper.idleMainLooper();
	}

	static BookmarkFragmentBT bookmarkTab(OnerMainBT main) throws Exception {
		main.findViewById(R.id.tv_bookmark).performClick();
		AppHost.settle();
		return (BookmarkFragmentBT) ArticlesListBTTest.top(main);
	}

	static void swipeLeft(View row) {
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 280, 60, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 190, 60, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 60, 0));
	}

	@Test
	public void bookmarksAreToggledListedAndDeleted() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		ArticlesListBTTest.tapSection(main, "財經趨勢");
		AppHost.settle();
		ArticlesListFragmentBT list = (ArticlesListFragmentBT) ArticlesListBTTest.top(main);
		ContentFragmentBT page = bookmark(main, list, "央行利率按兵不動");
		assertEquals("文章成功加入書籤", ShadowToast.getTextOfLatestToast());
		// tapped again by mistake: the bookmark goes, a third tap brings it back
		menu(main, R.id.ab_bookmark);
		assertEquals("取消加入書籤", ShadowToast.getTextOfLatestToast());
		assertFalse(page.getContent().isBookmark(main.getImplemetationHolder()));
		menu(main, R.id.ab_bookmark);
		assertTrue(page.getContent().isBookmark(main.getImplemetationHolder()));
		// two more, further down the list
		page.onSwipeLeft();
		AppHost.settle();
		page.onSwipeLeft();
		AppHost.settle();
		assertEquals("中小企業的匯率避險課", page.getContent().getTitle());
		menu(main, R.id.ab_bookmark);
		page.onSwipeLeft();
		AppHost.settle();
		menu(main, R.id.ab_bookmark);

		BookmarkFragmentBT marks = bookmarkTab(main);
		assertEquals(List.of("中小企業的匯率避險課", "央行利率按兵不動", "年輕族群的第一筆投資"), sorted(ArticlesListBTTest.titles(marks)));

		// edit: delete with nothing checked first (a guest's sync keeps nothing in the cloud); the row tapped is checked, the delete item removes it
		menu(main, R.id.ab_edit);
		AppHost.settle();
		menu(main, R.id.ab_del);
		AppHost.settle();
		GridView grid = marks.getGridView();
		int at = ArticlesListBTTest.titles(marks).indexOf("中小企業的匯率避險課");
		grid.getChildAt(at).performClick();
		menu(main, R.id.ab_del);
		AppHost.settle();
		assertEquals(List.of("央行利率按兵不動", "年輕族群的第一筆投資"), sorted(ArticlesListBTTest.titles(marks)));
		menu(main, R.id.ab_edit);
		AppHost.settle();

		// a row swiped to the left shows its delete button, which removes it
		at = ArticlesListBTTest.titles(marks).indexOf("年輕族群的第一筆投資");
		View row = grid.getChildAt(at);
		swipeLeft(row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
		row.findViewById(R.id.tv_delete).performClick();
		AppHost.settle();
		assertEquals(List.of("央行利率按兵不動"), ArticlesListBTTest.titles(marks));
		assertFalse(main.getImplemetationHolder().getOneDbAdapter().isIdExists("ArticleBookmarks", "CONTENTID", "10204"));
	}

	static List<String> sorted(List<String> list) {
		list.sort(null);
		return list;
	}

	/** A call to the server as another device of the user: the reply's data, the device's cookie kept in the map. */
	static JSONObject call(String host, String path, Map<String, String> device) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
		if (device.containsKey("Cookie"))
			connection.setRequestProperty("Cookie", device.get("Cookie"));
		try (InputStream in = connection.getInputStream()) {
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null && !device.containsKey("Cookie"))
				device.put("Cookie", cookie.split(";")[0]);
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}

	static Map<String, String> serverMarks(String host) throws Exception {
		JSONArray list = call(host, "Bookmark/GetBookmarks?Cust=1&updateTime=0&memberID=1001", new HashMap<String, String>()).getJSONArray("Contents");
		Map<String, String> marks = new HashMap<String, String>();
		for (int i = 0; i < list.length(); i++)
			marks.put(list.getJSONObject(i).getString("ID"), list.getJSONObject(i).getString("BookmarkStatus"));
		return marks;
	}

	@Test
	public void aMembersBookmarksAreSyncedWithTheCloudBothWays() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		String host = main.getImplemetationHolder().getROConfig().getHost();
		// on another device the reader bookmarked an article
		Map<String, String> otherDevice = new HashMap<String, String>();
		call(host, "User/UserLogin?Email=reader@example.com&Password=reader123", otherDevice);
		call(host, "Bookmark/UpdBookmark?Cust=1&ArticleID=10202&Status=1", otherDevice);
		// here the reader logs in and bookmarks another
		ROUser user = ROLogin.getInstance(main.getImplemetationHolder(), ROLogin.class).UserLogin("Customer", "reader@example.com", "reader123", true);
		main.getImplemetationHolder().getOneConfig().setUser(user, user.getPaymentChannel());
		ArticlesListBTTest.tapSection(main, "財經趨勢");
		AppHost.settle();
		bookmark(main, (ArticlesListFragmentBT) ArticlesListBTTest.top(main), "央行利率按兵不動");

		BookmarkFragmentBT marks = bookmarkTab(main);
		AppHost.waitFor(() -> ArticlesListBTTest.titles(marks).size() == 2);
		assertEquals(List.of("ESG 基金規模創新高", "央行利率按兵不動"), sorted(ArticlesListBTTest.titles(marks)));
		assertEquals("1", serverMarks(host).get("10201"));

		// deleted here, deleted in the cloud
		menu(main, R.id.ab_edit);
		AppHost.settle();
		int at = ArticlesListBTTest.titles(marks).indexOf("ESG 基金規模創新高");
		marks.getGridView().getChildAt(at).performClick();
		menu(main, R.id.ab_del);
		AppHost.settle();
		AppHost.waitFor(() -> "0".equals(serverMarks0(host).get("10202")));
		assertEquals("0", serverMarks(host).get("10202"));
		// and gone here at once, after the delete's sync, while the other stays
		AppHost.settle();
		assertEquals(List.of("央行利率按兵不動"), ArticlesListBTTest.titles(marks));
		ROContentManager contents = main.getImplemetationHolder().getROContentManager();
		assertFalse(contents.getContentFromLocal("10202").isBookmark(main.getImplemetationHolder()));
		assertTrue(contents.getContentFromLocal("10201").isBookmark(main.getImplemetationHolder()));
	}

	static Map<String, String> serverMarks0(String host) {
		try {
			return serverMarks(host);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
