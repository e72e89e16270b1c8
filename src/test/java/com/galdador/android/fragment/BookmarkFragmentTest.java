package com.galdador.android.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.customize.ImplemetationHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.rodata.ROContent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import host.AppHost;

/** The knowledge box: articles bookmarked from the article menu, edit and delete, cloud sync up and down. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {

	static void bookmark(OnerMainBW main, String id) throws Exception {
		ROContent content = main.getImplemetationHolder().getROContentManager().getContentsByContentID(id);
		main.callContentPage(null, content, content.getSectionID(), null, -1);
		AppHost.settle();
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.ab_add_bookmark));
		AppHost.settle();
		main.onBackPressed();
		AppHost.settle();
	}

	static List<String> shown(BookmarkFragment box) {
		List<String> ids = new ArrayList<String>();
		for (ROContent content : box.getBaseListViewAdaptor().getSourceDataSet())
			ids.add(content.getContentID());
		return ids;
	}

	@Test
	public void bookmarksAreListedDeletedAndSyncedUpAndDown() throws Exception {
		AppHost.startServer();
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);
		ImplemetationHolder holder = main.getImplemetationHolder();
		BWContentFragmentTest.login(holder, "member@example.com", "member123");
		bookmark(main, "10202");
		bookmark(main, "10101");
		main.findViewById(R.id.tv_bookmark).performClick();
		AppHost.settle();
		BookmarkFragment box = (BookmarkFragment) main.getSupportFragmentManager().findFragmentByTag(BookmarkFragment.class.getName());
		assertEquals(List.of("10202", "10101"), shown(box));

		// edit mode shows each row's delete button; deleting one leaves the other
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.ab_edit));
		AppHost.settle();
		AbsListView list = box.getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btn_deleteBtn).getVisibility());
		list.getChildAt(1).findViewById(R.id.btn_deleteBtn).performClick();
		AppHost.settle();
		assertEquals(List.of("10202"), shown(box));

		// sync up: the server keeps the bookmark and the removal; the sync then stops at the
		// UpdateServerTime pref value, which Utils.getPrefValue cannot keep, and the user sees 同步失敗1
		ShadowToast.reset();
		box.getMajorView().findViewById(R.id.btn_synchronization).performClick();
		AppHost.waitFor(() -> "同步失敗1".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("同步失敗1", ShadowToast.getTextOfLatestToast());
		LinkedHashMap<String, ROContent> server = holder.getROContentManager().GetBookmarks("2", "0");
		assertEquals("1", server.get("10202").getBookmarkStatus());
		assertEquals("0", server.get("10101").getBookmarkStatus());

		// sync down on a device that holds none: the bookmark comes back, shown when the page is drawn again
		holder.getOneDbAdapter().deleteAllRows("ArticleBookmarks");
		ShadowToast.reset();
		box.getMajorView().findViewById(R.id.btn_synchronization).performClick();
		AppHost.waitFor(() -> "同步失敗1".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("同步失敗1", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.tv_home).performClick();
		AppHost.settle();
		main.findViewById(R.id.tv_bookmark).performClick();
		AppHost.settle();
		BookmarkFragment again = (BookmarkFragment) main.getSupportFragmentManager().findFragmentByTag(BookmarkFragment.class.getName());
		assertEquals(List.of("10202"), shown(again));
	}
}
