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
import com.libs.utils.ROLogin;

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
		assertEquals(3, ArticlesListBTTest.titles(marks).size());
		assertTrue(AppHost.describe(main).containsAll(List.of("央行利率按兵不動", "中小企業的匯率避險課", "年輕族群的第一筆投資")));

		// edit: the row tapped is checked, the delete item removes it
		menu(main, R.id.ab_edit);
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
}
