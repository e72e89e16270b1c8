package com.galdador.newone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.galdador.newoner.android.Contents;
import com.galdador.newoner.android.R;
import com.galdador.newone.android.ui.Content1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

/** The Oner settings screens (OneMan's Settings, the member panel ui.Settings) and the article pages Contents opens. */
@RunWith(RobolectricTestRunner.class)
public class OnerSettingsAndPagesTest {

	static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void settingsFromHomeChangesTheLocationFromTheServersList() throws Exception {
		OneMan home = OnerScreensTest.home();
		home.findViewById(R.id.btn_setting).performClick();
		Settings settings = OnerScreensTest.next(Settings.class);

		// friend actions, shown on while nothing is stored: 不顯示好友動態 stores off and stays chosen
		settings.findViewById(R.id.tg_friend_off).performClick();
		assertFalse(settings.getSharedPreferences("CustPrefs", 0).getBoolean("friend", true));
		assertTrue(((ToggleButton) settings.findViewById(R.id.tg_friend_off)).isChecked());

		// without a network the area list is not asked for
		ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		settings.findViewById(R.id.btn_area).performClick();
		assertEquals(settings.getString(R.string.msg_network_need), message(latest()));
		shadowOf(connectivity).setActiveNetworkInfo(network);

		settings.findViewById(R.id.btn_area).performClick();
		AlertDialog areas = latest();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < areas.getListView().getAdapter().getCount(); i++)
			names.add(areas.getListView().getAdapter().getItem(i).toString());
		assertEquals(List.of("台北", "台中", "高雄"), names);
		shadowOf(areas).clickOnItem(2);
		AppHost.waitFor(settings::isFinishing);
		assertTrue(settings.isFinishing());
		assertEquals("KHH", settings.getSharedPreferences("CustPrefs", 0).getString("area", null));
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(OneMan.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("CHANGE_AREA", false));
	}

	@Test
	public void memberPanelLogsInAndOutAndOpensItsPages() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		com.galdador.newoner.android.Utils.getImplemetationHolder();
		AppHost.waitForStartTasks();
		// as ui.OneMain's settings button starts it
		com.galdador.newone.android.ui.Settings panel = Robolectric.buildActivity(com.galdador.newone.android.ui.Settings.class,
				new Intent(RuntimeEnvironment.getApplication(), com.galdador.newone.android.ui.Settings.class)).setup().get();
		assertEquals("範例會員登入", OnerScreensTest.text(panel, R.id.tv_login_title1));
		panel.findViewById(R.id.btn_facebook_on).performClick();
		assertEquals(1, ((ViewSwitcher) panel.findViewById(R.id.vs_setting)).getDisplayedChild());

		// a wrong password gets the server's refusal; the right one logs in
		OnerScreensTest.logIn(panel, "friend@example.com", "wrong-pass");
		AppHost.waitFor(() -> !(latest() instanceof ProgressDialog));
		assertEquals("範例會員登入", OnerScreensTest.text(panel, R.id.tv_login_title1));
		assertEquals("帳號或密碼錯誤，請重新輸入", message(latest()));
		OnerScreensTest.logIn(panel, "friend@example.com", "friend123");
		AppHost.waitFor(() -> "範例會員登出".equals(OnerScreensTest.text(panel, R.id.tv_login_title1)));
		assertEquals("範例會員登出", OnerScreensTest.text(panel, R.id.tv_login_title1));
		assertEquals("friend@example.com", OnerScreensTest.text(panel, R.id.tv_last_account));
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.tv_register_link).getVisibility());

		panel.findViewById(R.id.tv_login_title1).performClick();
		assertEquals("是否確定要登出", message(latest()));
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("範例會員登入", OnerScreensTest.text(panel, R.id.tv_login_title1));
		assertEquals(null, panel.getImplemetationHolder().getOneConfig().getOneUser());

		int[] buttons = { R.id.btn_about, R.id.btn_member_privacy, R.id.btn_payment };
		String[] pages = { "rule.html", "private.html", "rule.html" };
		for (int i = 0; i < buttons.length; i++) {
			panel.findViewById(buttons[i]).performClick();
			AboutUs about = OnerScreensTest.next(AboutUs.class);
			assertEquals("file:///android_asset/" + pages[i], shadowOf((WebView) about.findViewById(R.id.wv_rule)).getLastLoadedUrl());
		}
	}

	@Test
	public void contentsOpensEachArticleOnTheArticlePage() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		// a free article shows no advertising, a paid one (type 1) shows it
		String[][] cases = { { "10103", "編輯室報告：本期看點", String.valueOf(View.INVISIBLE) },
				{ "10201", "央行利率按兵不動", String.valueOf(View.VISIBLE) } };
		for (String[] each : cases) {
			Intent open = new Intent(RuntimeEnvironment.getApplication(), Contents.class).putExtra("ContentID", each[0]);
			Contents opener = Robolectric.buildActivity(Contents.class, open).setup().get();
			AppHost.settle();
			Content1 article = OnerScreensTest.next(Content1.class);
			assertTrue(opener.isFinishing());
			String page = shadowOf((WebView) article.findViewById(R.id.wv_rule)).getLastLoadDataWithBaseURL().data;
			assertTrue(page, page.contains("<h1>" + each[1] + "</h1>"));
			assertEquals(Integer.parseInt(each[2]), article.findViewById(R.id.ll_ad).getVisibility());
		}

		Intent missing = new Intent(RuntimeEnvironment.getApplication(), Contents.class).putExtra("ContentID", "99999");
		Contents opener = Robolectric.buildActivity(Contents.class, missing).setup().get();
		AppHost.settle();
		assertEquals("未取得文章。", ShadowToast.getTextOfLatestToast());
		assertFalse(opener.isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
