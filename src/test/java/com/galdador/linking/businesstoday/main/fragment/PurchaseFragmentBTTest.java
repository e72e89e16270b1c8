package com.galdador.linking.businesstoday.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.libs.dataBase.ROUser;
import com.libs.utils.BaseBillingProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;

/**
 * 訂閱 on BT's purchase page, from the 訂閱 tab: the billing stand-in answers unpaid and the list
 * is drawn again unbought; a paying member confirms first; an external member is sent to the
 * newsstand app; without network only a notice shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentBTTest {

	static TextView firstBuyButton(OnerMainBT main) {
		return (TextView) main.getSupportFragmentManager().findFragmentById(R.id.content).getView()
				.findViewById(com.galdador.businessweek.sample.R.id.btn_purchaseAll);
	}

	static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	static OnerMainBT purchasePage() throws Exception {
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		main.findViewById(R.id.tv_purchase).performClick();
		AppHost.settle();
		assertEquals(PurchaseFragmentBT.class, main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
		return main;
	}

	static ImplemetationHolder login(String channel, String name, String password) throws Exception {
		ImplemetationHolder holder = Utils.getImplemetationHolder();
		ROUser user = ROLogin.getInstance(holder, ROLogin.class).UserLogin(channel, name, password, true);
		holder.getOneConfig().setUser(user, channel);
		return holder;
	}

	@Test
	public void subscribeReachesBillingWhichAnswersUnpaid() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		OnerMainBT main = purchasePage();
		ImplemetationHolder holder = Utils.getImplemetationHolder();

		// without network: only the notice
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		firstBuyButton(main).performClick();
		assertEquals("此功能需在網路連線下才能使用", dialogText());
		shadowOf(network).setActiveNetworkInfo(connected);

		// a guest buys at once: billing is set up with the store's service, which refuses the buy
		// intent; the list is drawn again, still unbought
		assertTrue(BaseBillingProxy.mHelper.subscriptionsSupported());
		TextView button = firstBuyButton(main);
		button.performClick();
		AppHost.settle();
		assertNotSame(button, firstBuyButton(main));
		assertEquals("訂閱", firstBuyButton(main).getText().toString());
		assertTrue(holder.getPurchases().isEmpty());
		assertNull(shadowOf(main).getNextStartedActivity());

		// a paying member is asked first
		login("Customer", "member@example.com", "member123");
		button = firstBuyButton(main);
		button.performClick();
		assertEquals("您為付費會員，是否仍繼續進行Google play購買", dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertNotSame(button, firstBuyButton(main));
		assertEquals("訂閱", firstBuyButton(main).getText().toString());
		assertTrue(holder.getPurchases().isEmpty());
	}

	@Test
	public void externalMemberIsSentToTheNewsstandApp() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		ResolveInfo newsstand = new ResolveInfo();
		newsstand.activityInfo = new ActivityInfo();
		newsstand.activityInfo.packageName = "com.galdador.newsstand";
		newsstand.activityInfo.name = "com.galdador.newsstand.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.galdador.newsstand"), newsstand);
		login("Linking", "L1002", "member123");
		OnerMainBT main = purchasePage();
		firstBuyButton(main).performClick();
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.galdador.newsstand", sent.getComponent().getPackageName());
		assertEquals("linking", sent.getStringExtra("channel"));
	}
}
