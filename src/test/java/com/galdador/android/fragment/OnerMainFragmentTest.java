package com.galdador.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListView;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.custmizeUI.fragments.SectionDetailFragment;
import com.galdador.newone.android.ui.BaseSectionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.rodata.ROContent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;

/** BW's home tiles open their section pages: the first page, older articles at the end of the list, newer ones on return. */
@RunWith(RobolectricTestRunner.class)
public class OnerMainFragmentTest {

	static OnerMainFragment home(OnerMainBW main) {
		return (OnerMainFragment) main.getSupportFragmentManager().findFragmentByTag(OnerMainFragment.class.getName());
	}

	/** Taps the home tile of the named section and gives the list page it opens. */
	static SectionDetailFragment open(OnerMainBW main, String name, String listTag) throws Exception {
		for (BaseSectionView tile : home(main).sectionViews) {
			if (name.equals(tile.getSectionData().getSectionName()))
				tile.onClick();
		}
		// the host runs the main thread promptly, as a device does, while the page loads
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(1))
			ShadowLooper.idleMainLooper();
		AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(listTag) != null);
		SectionDetailFragment list = (SectionDetailFragment) main.getSupportFragmentManager().findFragmentByTag(listTag);
		AppHost.waitFor(() -> list.getBaseListViewAdaptor().getCount() > 0);
		AppHost.settle();
		return list;
	}

	static List<String> ids(SectionDetailFragment list) {
		List<String> ids = new ArrayList<String>();
		for (ROContent content : list.getBaseListViewAdaptor().getSourceDataSet())
			ids.add(content.getContentID());
		return ids;
	}

	/** Scrolls the list to its last row, as a finger does. */
	static void scrollToEnd(SectionDetailFragment list) throws Exception {
		AbsListView view = list.getListView();
		view.setSelection(list.getBaseListViewAdaptor().getCount() - 1);
		// the list lays out its rows from the selection, so the last rows show below the header
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(view)).onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Test
	public void tilesOpenTheirSectionsWithFirstOlderAndNewerArticles() throws Exception {
		AppHost.startServer();
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);

		// type 1 (magazine): ButtonSwitcherFragment, its first page of ten, then the older two at the end of the list
		SectionDetailFragment trends = open(main, "財經趨勢", "SectionDetailFragmentByHeader");
		assertEquals("10201", ids(trends).get(0));
		assertEquals(1, ((ListView) trends.getListView()).getHeaderViewsCount());
		scrollToEnd(trends);
		AppHost.waitFor(() -> ids(trends).contains("10212"));
		assertEquals(12, ids(trends).size());
		scrollToEnd(trends);
		AppHost.waitFor(() -> "您已經取得此頻道最後一筆。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("您已經取得此頻道最後一筆。", ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		AppHost.settle();

		// type 2 (ranking): ButtonSwitcherFragmentForRank over the most read articles of every section
		SectionDetailFragment rank = open(main, "熱門排行", "SectionDetailFragmentForBW");
		assertTrue(ids(rank).toString(), ids(rank).containsAll(List.of("10101", "10701", "10201")));
		main.onBackPressed();
		AppHost.settle();

		// the device last read the section before its two newest articles came out: they come in on return
		main.getImplemetationHolder().getOneDbAdapter().delete("ArticleSectionMapping", "SectionID=? AND ContentID IN (?,?)", new String[] { "102", "10201", "10202" });
		for (BaseSectionView tile : home(main).sectionViews) {
			if ("102".equals(tile.getSectionData().getSectionID()))
				tile.getSectionData().setLastUpdate(main.getImplemetationHolder().getROContentManager().getContentFromLocal("10203").getUpdTime());
		}
		SectionDetailFragment again = open(main, "財經趨勢", "SectionDetailFragmentByHeader");
		assertEquals(List.of("10201", "10202", "10203"), ids(again).subList(0, 3));
		assertEquals(12, ids(again).size());
		main.onBackPressed();
		AppHost.settle();

		// an article the editors publish since heads the section on the next visit (the later tests get the seed's server again)
		AppHost.server().publish("10213");
		SectionDetailFragment published = open(main, "財經趨勢", "SectionDetailFragmentByHeader");
		AppHost.server().stop();
		AppHost.restartServer();
		assertEquals("10213", ids(published).get(0));
	}
}
