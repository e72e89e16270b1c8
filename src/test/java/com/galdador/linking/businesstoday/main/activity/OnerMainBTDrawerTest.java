package com.galdador.linking.businesstoday.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.fragment.AboutFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.MemberFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.OnerMainFragmentBT;
import com.galdador.linking.businesstoday.main.fragment.SettingsFragmentBT;
import com.galdador.linking.businesstoday.main.others.BusinessTodayApplication;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.libs.dataBase.ROUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import host.AppHost;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** BT's drawer from the 更多 tab: it slides open and shut, and its rows open About (three pages) and member login/logout. */
@RunWith(RobolectricTestRunner.class)
public class OnerMainBTDrawerTest {

	/** Frames as the screen would draw them: the drawer slides while it is drawn. */
	static void frames(Activity activity, BooleanSupplier until) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 200 && !until.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	/** The user's pause between taps: the tabs drop a tap within 300 ms of the last. */
	static void pause() throws InterruptedException {
		Thread.sleep(350);
		ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
	}

	static void tapRow(OnerMainBT main, String key) throws Exception {
		ListView rows = ((SettingsFragmentBT) main.getSupportFragmentManager().findFragmentById(R.id.menu)).lvSettingMenu;
		int position = 0;
		while (!key.equals(rows.getAdapter().getItem(position)))
			position++;
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		AppHost.settle();
	}

	static Fragment top(OnerMainBT main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void drawerOpensAndItsRowsOpenAboutAndMemberLogin() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		ImplemetationHolder holder = Utils.getImplemetationHolder();
		ROUser member = ROLogin.getInstance(holder, ROLogin.class).UserLogin("Customer", "member@example.com", "member123", true);
		holder.getOneConfig().setUser(member, member.getPaymentChannel());
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		// the host created BT's own Application, and the app runs on it
		assertTrue(main.getApplication() instanceof BusinessTodayApplication);
		assertSame(main.getApplication(), com.galdador.logger.Utils.Utils.getAppContext());
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);

		// 更多 slides the drawer open (a tab tapped within 300 ms after it is dropped); 更多 again shuts it
		main.findViewById(R.id.tv_more).performClick();
		main.findViewById(R.id.tv_search).performClick();
		frames(main, () -> drawer.isDrawerOpen(Gravity.LEFT));
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		AppHost.settle();
		assertEquals(OnerMainFragmentBT.class, top(main).getClass());
		pause();
		main.findViewById(R.id.tv_more).performClick();
		frames(main, () -> !drawer.isDrawerOpen(Gravity.LEFT));
		assertFalse(drawer.isDrawerVisible(Gravity.LEFT));

		// the login row of a logged-in paying member offers logout and shows who is logged in
		pause();
		main.findViewById(R.id.tv_more).performClick();
		frames(main, () -> drawer.isDrawerOpen(Gravity.LEFT));
		List<String> shown = AppHost.describe(main);
		assertTrue(shown.toString(), shown.containsAll(List.of("會員登出", "身份：付費會員", "member@example.com")));

		// About: the drawer shuts over the about page; its buttons switch to privacy and terms
		tapRow(main, "about");
		frames(main, () -> !drawer.isDrawerOpen(Gravity.LEFT));
		assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
		assertEquals(AboutFragmentBT.class, top(main).getClass());
		WebView page = (WebView) top(main).getView().findViewById(com.galdador.businessweek.sample.R.id.wv_aboutus);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		top(main).getView().findViewById(com.galdador.businessweek.sample.R.id.btn_private).performClick();
		assertEquals("file:///android_asset/private.html", shadowOf(page).getLastLoadedUrl());
		top(main).getView().findViewById(com.galdador.businessweek.sample.R.id.btn_rule).performClick();
		assertEquals("file:///android_asset/rule.html", shadowOf(page).getLastLoadedUrl());

		// logout asks first; once logged out the same row opens member login
		tapRow(main, "btlogin");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確定要登出嗎？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertNull(Utils.getImplemetationHolder().getOneConfig().getOneUser());
		tapRow(main, "btlogin");
		assertEquals(MemberFragmentBT.class, top(main).getClass());
	}
}
