package com.galdador.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.SectionDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** On a tablet-sized screen BW's section pages are the grid and rank variants. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletSectionPagesTest {

	@Test
	public void tabletTilesOpenTheGridPagesAndTheRankPage() throws Exception {
		AppHost.startServer();
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);

		SectionDetailFragment all = OnerMainFragmentTest.open(main, "財經趨勢", "SectionDetailFragmentForGridByNormal");
		assertTrue(all instanceof SectionDetailFragmentForGridByNormal);
		assertEquals("10201", OnerMainFragmentTest.ids(all).get(0));
		// the 開放文章 tab: the section's free articles only
		ArrayList<View> tabs = new ArrayList<View>();
		main.findViewById(R.id.tl_tablerow).findViewsWithText(tabs, "開放文章", View.FIND_VIEWS_WITH_TEXT);
		tabs.get(0).performClick();
		AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SectionDetailFragmentForGridByFree") != null);
		SectionDetailFragment free = (SectionDetailFragment) main.getSupportFragmentManager().findFragmentByTag("SectionDetailFragmentForGridByFree");
		AppHost.waitFor(() -> free.getBaseListViewAdaptor().getCount() > 0);
		assertTrue(OnerMainFragmentTest.ids(free).contains("10202"));
		assertFalse(OnerMainFragmentTest.ids(free).contains("10201"));
		main.onBackPressed();
		AppHost.settle();

		SectionDetailFragment rank = OnerMainFragmentTest.open(main, "熱門排行", "SectionDetailFragmentByRank");
		assertTrue(OnerMainFragmentTest.ids(rank).containsAll(List.of("10101", "10701", "10201")));
	}
}
