package com.galdador.linking.businesstoday.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.BaseSectionView;

import org.junit.Test;
import org.pribeno.rodata.ROContent;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** BT's article lists, opened from the home page as a user taps: a section's list (phone, tablet), search results, the magazine, the rankings. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesListBTTest {

	static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	static void pullDown(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 10);
		touch(view, MotionEvent.ACTION_MOVE, 400);
		touch(view, MotionEvent.ACTION_MOVE, 800);
		touch(view, MotionEvent.ACTION_UP, 800);
	}

	/** Taps the home page's tile (or header page) of the section named. */
	static void tapSection(OnerMainBT main, String name) {
		BaseSectionView tile = find(main.getWindow().getDecorView(), name);
		if (tile == null)
			throw new AssertionError("no tile " + name);
		tile.onClick();
	}

	static BaseSectionView find(View view, String name) {
		if (view instanceof BaseSectionView && ((BaseSectionView) view).getSectionData().getSectionName().equals(name))
			return (BaseSectionView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BaseSectionView found = find(((ViewGroup) view).getChildAt(i), name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static Fragment top(OnerMainBT main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static void pullUp(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 800);
		touch(view, MotionEvent.ACTION_MOVE, 400);
		touch(view, MotionEvent.ACTION_MOVE, 10);
		touch(view, MotionEvent.ACTION_UP, 10);
	}

	static List<String> titles(ArticlesListFragmentBT list) {
		List<String> titles = new ArrayList<String>();
		for (ROContent content : list.getContentList())
			titles.add(content.getTitle());
		return titles;
	}

	@Test
	public void sectionListShowsItsFirstPageNewerByPullOlderAtTheEnd() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		tapSection(main, "產業速報");
		AppHost.settle();
		ArticlesListFragmentBT list = (ArticlesListFragmentBT) top(main);
		GridView grid = list.getGridView();
		assertEquals(1, grid.getNumColumns());
		// the newest article heads the list, its rows show the titles
		assertTrue(AppHost.describe(main).contains("半導體設備接單回溫"));
		List<String> first = titles(list);
		assertEquals("半導體設備接單回溫", first.get(0));
		assertTrue(first.toString(), first.contains("百貨週年慶業績") && !first.contains("保險業新制上路"));

		// an article published since: a pull from the top brings it first, the rows stay once each
		AppHost.server().publish("10821");
		pullDown(list.refreshView);
		AppHost.settle();
		List<String> pulled = titles(list);
		assertEquals(pulled.toString(), "雲端服務需求擴增", pulled.get(0));
		assertEquals(pulled.toString(), 1, Collections.frequency(pulled, "航運運價止跌"));

		// at the end of the list a pull from the bottom brings the older ones; once more brings nothing
		grid.setSelection(grid.getCount() - 1);
		AppHost.settle();
		pullUp(list.refreshView);
		AppHost.settle();
		List<String> older = titles(list);
		assertTrue(older.toString(), older.contains("保險業新制上路"));
		pullUp(list.refreshView);
		AppHost.settle();
		assertEquals(older, titles(list));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void onATabletTheSectionListIsTheSixColumnGrid() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		tapSection(main, "產業速報");
		AppHost.settle();
		ArticlesListFragmentBT list = (ArticlesListFragmentBT) top(main);
		GridView grid = list.getGridView();
		assertEquals(6, grid.getNumColumns());
		// the header spans the row, the others take a third of it each
		ROContent header = list.getContentList().get(0);
		assertEquals("半導體設備接單回溫", header.getTitle());
		assertEquals(6, header.getWeight());
		int column = Utils.getWindowSize().x / 6;
		View second = grid.getChildAt(1);
		assertEquals(2, list.getContentList().get(1).getWeight());
		assertEquals(2 * column, second.getLayoutParams().width);
		assertTrue(AppHost.describe(main).contains(list.getContentList().get(1).getTitle()));
	}

	@Test
	public void magazineListGroupsItsArticlesUnderTheirExternalSections() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		tapSection(main, "特別企劃");
		AppHost.settle();
		MagazineListFragmentBT list = (MagazineListFragmentBT) top(main);
		List<String> rows = new ArrayList<String>();
		for (ROContent row : list.getContentList())
			rows.add(row.getId().endsWith("_class") ? "[" + row.getExternalSectionName() + "]" : row.getTitle());
		// the first article heads the list
		assertEquals(List.of("淨零之路（上）：工廠篇", "[產業減碳]", "淨零之路（中）：辦公室篇", "[生活減碳]", "淨零之路（下）：家庭篇"), rows);
		assertTrue(AppHost.describe(main).containsAll(List.of("產業減碳", "淨零之路（中）：辦公室篇")));

		// a group's title row opens nothing; an article's row opens the article
		GridView grid = list.getGridView();
		grid.getChildAt(1).performClick();
		AppHost.settle();
		assertEquals(list, top(main));
		grid.getChildAt(2).performClick();
		AppHost.settle();
		assertTrue(top(main) instanceof ContentFragmentBT);
		assertEquals("10402", ((ContentFragmentBT) top(main)).getContent().getContentID());
	}

	@Test
	public void rankTabShowsTheDayWeekAndMonthRankings() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		main.findViewById(R.id.tv_rank).performClick();
		AppHost.settle();
		RankSwitcherFragmentBT switcher = (RankSwitcherFragmentBT) top(main);
		assertTrue(AppHost.describe(main).containsAll(List.of("日排行", "週排行", "月排行")));
		// the tab tapped again while its page shows: the page stays, alone
		main.findViewById(R.id.tv_rank).performClick();
		AppHost.settle();
		assertEquals(switcher, top(main));
		long switchers = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RankSwitcherFragmentBT).count();
		assertEquals(1, switchers);

		List<String> day = titles(ranking(main));
		// the most clicked of the last day, then of the week (one older article more clicked), of the month
		assertEquals(5, day.size());
		assertEquals("AI 客服上線一年後", day.get(0));
		assertTrue(day.toString(), day.contains("ESG 基金規模創新高") && !day.contains("會員專訪：小農的電商路"));
		switcher.getView().findViewById(R.id.btn_w_rank).performClick();
		AppHost.settle();
		List<String> week = titles(ranking(main));
		assertTrue(week.toString(), week.contains("會員專訪：小農的電商路") && !week.contains("ESG 基金規模創新高"));
		switcher.getView().findViewById(R.id.btn_m_rank).performClick();
		AppHost.settle();
		assertEquals(week, titles(ranking(main)));
		// back on the day's, the rows it keeps on the device come first, still in the ranking's order
		switcher.getView().findViewById(R.id.btn_d_rank).performClick();
		AppHost.settle();
		assertEquals(day, titles(ranking(main)));
	}

	static ArticlesListRankingFragmentBT ranking(OnerMainBT main) {
		return (ArticlesListRankingFragmentBT) top(main).getChildFragmentManager().findFragmentById(R.id.ll_forreplace);
	}

	@Test
	public void searchWithManyResultsListsThemPageByPage() throws Exception {
		AppHost.startServer();
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		main.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		SearchFragmentBT search = (SearchFragmentBT) top(main);
		EditText box = search.getView().findViewById(R.id.et_search);
		box.setText("分");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ShadowLooper.idleMainLooper();
		assertEquals("搜尋關鍵字必須至少兩個字以上。", ShadowToast.getTextOfLatestToast());
		box.setText("分析師");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.settle();
		// a page of rows, then at the end of the list a pull from the bottom brings the next
		assertEquals(10, search.getContentList().size());
		assertTrue(AppHost.describe(main).contains(search.getContentList().get(0).getTitle()));
		GridView grid = search.getGridView();
		grid.setSelection(grid.getCount() - 1);
		AppHost.settle();
		pullUp(search.refreshView);
		AppHost.settle();
		assertTrue(search.getContentList().size() > 10);
		assertTrue(titles(search).contains("面板廠調整產能"));
	}
}
