package com.galdador.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galdador.customize.ImplemetationHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import java.util.List;


/** Links into BW: another app's extras through the launcher, and a shared or gifted article's link. */
@RunWith(RobolectricTestRunner.class)
public class BWLinksTest {

	@Test
	public void extrasOpenTheirArticleOrSectionAndLogIn() throws Exception {
		AppHost.startServer();
		// another app's book: its section opens once the home page has the section list
		Activity main = AppHost.launch(AppHost.intent(LaunchSlpashBW.class, "BookID", "104"));
		assertEquals("fragments: SettingsFragment SectionDetailFragmentByHeader", AppHost.top(main));
		assertTrue(AppHost.describe(main).contains("淨零之路（上）：工廠篇"));

		// the extras a push tap hands the main screen
		Intent article = new Intent(RuntimeEnvironment.getApplication(), OnerMainBW.class).putExtra("targetFrame", "article").putExtra("CONTENTID", "10402");
		main = Robolectric.buildActivity(OnerMainBW.class, article).setup().get();
		AppHost.settle();
		assertEquals("fragments: SettingsFragment BWContentFragment", AppHost.top(main));
		assertTrue(AppHost.describe(main).contains("淨零之路（中）：辦公室篇"));

		AppHost.launch(AppHost.intent(LaunchSlpashBW.class, "Account", "L1002", "Password", "member123"));
		assertEquals("登入成功\n歡迎member@example.com", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		main = AppHost.launch(AppHost.intent(LaunchSlpashBW.class, "ArticleID", "99999"));
		assertEquals("請稍後再試。", ShadowToast.getTextOfLatestToast());
		assertEquals("fragments: OnerMainFragment SettingsFragment", AppHost.top(main));
	}

	static String link(ImplemetationHolder holder, String token) {
		return holder.getShareApp().GoogleStoreAdress + "token=" + token + "&cust=" + holder.getVariableStore().getCust();
	}

	static Intent open(String link) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		view.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		return view;
	}

	@Test
	public void sharedAndGiftedLinksReachTheArticleAndTheReceivedList() throws Exception {
		ImplemetationHolder holder = AppHost.holder();
		String shared = holder.getROContentManager().ShareArticle("2", "10201", "0").getRoObject();
		String gifted = holder.getROContentManager().ShareArticle("2", "10202", "1").getRoObject();
		Intent view = open(link(holder, shared));
		assertEquals(LaunchSlpashBW.class.getName(), view.getComponent().getClassName());

		Activity main = AppHost.launch(view);
		assertEquals("fragments: SettingsFragment BWContentFragment", AppHost.top(main));
		assertTrue(AppHost.describe(main).contains("市場解讀偏向鴿派"));

		// a gift opens the received list
		main = AppHost.launch(open(link(holder, gifted)));
		assertEquals("fragments: SettingsFragment BookmarkFragment", AppHost.top(main));
		assertTrue(AppHost.describe(main).containsAll(List.of("收到的文章", "ESG 基金規模創新高")));

		// the received list again, from what the device kept
		main = AppHost.launch(LaunchSlpashBW.class);
		main.findViewById(com.galdador.businessweek.sample.R.id.tv_bookmark).performClick();
		AppHost.settle();
		main.findViewById(com.galdador.businessweek.sample.R.id.tv_selector_receiver).performClick();
		AppHost.settle();
		assertTrue(AppHost.describe(main).contains("ESG 基金規模創新高"));

		AppHost.launch(open(link(holder, "no-such-token")));
		assertEquals("贈送連結無效", ShadowToast.getTextOfLatestToast());
	}
}
