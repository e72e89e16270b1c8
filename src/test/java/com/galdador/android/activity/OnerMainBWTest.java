package com.galdador.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.galdador.android.fragment.BookmarkFragment;
import com.galdador.android.fragment.OnerMainFragment;
import com.galdador.android.fragment.PurchaseFragment;
import com.galdador.android.fragment.SearchFragment;
import com.galdador.businessweek.sample.R;
import com.galdador.fragments.MemberFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** BW's tab bar: each tab it shows opens its page; 更多 opens the sliding menu with the settings rows. */
@RunWith(RobolectricTestRunner.class)
public class OnerMainBWTest {

	@Test
	public void eachShownTabOpensItsPageAndMoreOpensTheMenu() throws Exception {
		AppHost.startServer();
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);
		Map<Integer, String> pages = new LinkedHashMap<Integer, String>();
		pages.put(R.id.tv_bookmark, BookmarkFragment.class.getName());
		pages.put(R.id.tv_search, SearchFragment.class.getName());
		pages.put(R.id.tv_purchase, PurchaseFragment.class.getName());
		pages.put(R.id.tv_home, OnerMainFragment.class.getName());
		pages.put(R.id.tv_more, null);
		ViewGroup row = (ViewGroup) main.findViewById(R.id.tv_home).getParent();
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i).getVisibility() == View.VISIBLE)
				shown.add(row.getChildAt(i).getId());
		}
		assertTrue(shown.containsAll(pages.keySet()) && pages.keySet().containsAll(shown));

		for (Map.Entry<Integer, String> tab : pages.entrySet()) {
			if (tab.getValue() == null)
				continue;
			main.findViewById(tab.getKey()).performClick();
			AppHost.settle();
			assertTrue(tab.getValue(), main.getSupportFragmentManager().findFragmentByTag(tab.getValue()).isVisible());
		}

		// a second tap within 300 ms of the last is dropped
		main.findViewById(R.id.tv_bookmark).performClick();
		main.findViewById(R.id.tv_search).performClick();
		AppHost.settle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(BookmarkFragment.class.getName()).isVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName()) == null
				|| !main.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName()).isVisible());

		// 更多: the sliding menu's first open (onOpen) shows the menu's settings rows
		main.findViewById(R.id.tv_more).performClick();
		AppHost.settle();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_menu_shadow).getVisibility());
		assertTrue(AppHost.describe(main).containsAll(List.of("會員登入", "熱門文章", "訂閱設定")));

		// 會員登入, signed out: the menu closes over the member page
		main.findViewById(R.id.tv_login).performClick();
		AppHost.settle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MemberFragment.class.getName()).isVisible());
	}
}
