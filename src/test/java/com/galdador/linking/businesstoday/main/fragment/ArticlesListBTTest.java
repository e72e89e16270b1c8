package com.galdador.linking.businesstoday.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;
import com.galdador.newone.android.ui.BaseSectionView;

import org.junit.Test;
import org.pribeno.rodata.ROContent;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** BT's article lists, opened from the home page as a user taps: a section's list. */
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
}
