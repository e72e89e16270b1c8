package com.galdador.linking.businesstoday.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;


/** Links into BT: another app's extras through the launcher, a push tap's extras, and a gifted article's link. */
@RunWith(RobolectricTestRunner.class)
public class BTLinksTest {

	@Test
	public void extrasOpenTheirArticleOrSectionAndLogIn() throws Exception {
		AppHost.startServer();
		Activity main = AppHost.launch(AppHost.intent(LaunchSlpashBT.class, "ArticleID", "10204"));
		assertTrue(AppHost.top(main).endsWith("ContentFragmentBT"));
		assertTrue(AppHost.describe(main).contains("年輕族群的第一筆投資"));

		// another app's book: its section's list opens once the home page has the section list
		main = AppHost.launch(AppHost.intent(LaunchSlpashBT.class, "BookID", "108"));
		assertTrue(AppHost.top(main).endsWith(" ArticlesListFragmentBT"));
		assertTrue(AppHost.describe(main).contains("半導體設備接單回溫"));

		// the extras a push tap hands the main screen
		Intent channel = new Intent(RuntimeEnvironment.getApplication(), OnerMainBT.class).putExtra("targetFrame", "channel").putExtra("SECTIONID", "104");
		main = Robolectric.buildActivity(OnerMainBT.class, channel).setup().get();
		AppHost.settle();
		assertTrue(AppHost.top(main).endsWith(" MagazineListFragmentBT"));
		assertTrue(AppHost.describe(main).contains("淨零之路（中）：辦公室篇"));

		AppHost.launch(AppHost.intent(LaunchSlpashBT.class, "Account", "L1002", "Password", "member123"));
		assertEquals("登入成功\n歡迎member@example.com", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		main = AppHost.launch(AppHost.intent(LaunchSlpashBT.class, "ArticleID", "99999"));
		assertEquals("請稍後再試。", ShadowToast.getTextOfLatestToast());
		assertEquals("fragments: OnerMainFragmentBT SettingsFragmentBT", AppHost.top(main));
	}

	static Intent open(ImplemetationHolder holder, String token) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.getShareApp().GoogleStoreAdress + "token=" + token + "&cust="
				+ holder.getVariableStore().getCust()));
		view.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		return view;
	}

	@Test
	public void giftedLinkOpensTheArticleAndListsItAsReceived() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		ImplemetationHolder holder = Utils.getImplemetationHolder();
		String gifted = holder.getROContentManager().ShareArticle("2", "10502", "1").getRoObject();
		Intent view = open(holder, gifted);
		assertEquals(LaunchSlpashBT.class.getName(), view.getComponent().getClassName());

		Activity main = AppHost.launch(view);
		assertTrue(AppHost.top(main).endsWith("ContentFragmentBT"));
		assertTrue(AppHost.describe(main).contains("上班族的午休伸展"));
		holder = ((OnerMainBT) main).getImplemetationHolder();
		assertTrue(holder.getROContentManager().getReceivedContentsFromNetwork("2", 1, 999, 0, null).containsKey("10502"));

		AppHost.launch(open(holder, "no-such-token"));
		assertEquals("贈送連結無效", ShadowToast.getTextOfLatestToast());
	}
}
