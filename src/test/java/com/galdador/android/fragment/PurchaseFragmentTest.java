package com.galdador.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.custmizeUI.fragments.SectionDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

/** Subscribing from BW's 訂閱 tab: the server's products, then Google Play's answer (the billing stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {

	@Test
	public void subscribeButtonReachesBillingWhichLeavesTheProductUnsubscribed() throws Exception {
		AppHost.startServer();
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);
		// from an article of 財經趨勢
		SectionDetailFragment trends = OnerMainFragmentTest.open(main, "財經趨勢", "SectionDetailFragmentByHeader");
		ListView rows = (ListView) trends.getListView();
		rows.setSelection(1);
		AppHost.settle();
		rows.performItemClick(rows.getChildAt(1 - rows.getFirstVisiblePosition()), 1, 0);
		AppHost.settle();
		assertTrue(AppHost.describe(main).toString(), main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ContentFragment);
		main.findViewById(R.id.tv_purchase).performClick();
		AppHost.settle();
		ViewGroup products = (ViewGroup) main.findViewById(R.id.tl_purchase_list);
		assertEquals(4, products.getChildCount());
		assertEquals("全站閱讀 一個月", ((TextView) products.getChildAt(0).findViewById(R.id.tv_purchase_lists_title)).getText().toString());

		// Google Play refuses (item unavailable): the page is drawn again, every product still to
		// subscribe; BaseBillingProxy shows the store's answer only in develop mode
		((TextView) products.getChildAt(0).findViewById(R.id.btn_purchaseAll)).performClick();
		AppHost.settle();
		products = (ViewGroup) main.findViewById(R.id.tl_purchase_list);
		for (int i = 0; i < products.getChildCount(); i++)
			assertEquals("訂閱", ((TextView) products.getChildAt(i).findViewById(R.id.btn_purchaseAll)).getText().toString());
		assertTrue(main.getImplemetationHolder().getPurchases().isEmpty());
		assertTrue(AppHost.server().purchases().isEmpty());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// home from there draws its sections again
		main.findViewById(R.id.tv_home).performClick();
		AppHost.settle();
		assertTrue(AppHost.describe(main).toString(), OnerMainFragmentTest.home(main).sectionViews.stream().anyMatch(View::isShown));
	}
}
