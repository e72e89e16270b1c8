package com.galdador.linking.businesstoday.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.LaunchSlpashBT;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.libs.dataBase.ROUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppHost;

/** 贈送 from BT's article menu: refused to a guest; a paying member confirms and the gift link goes out. */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentBTGiftTest {

	static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void payingMemberSendsAGiftArticle() throws Exception {
		AppHost.startServer();
		ResolveInfo line = new ResolveInfo();
		line.activityInfo = new ActivityInfo();
		line.activityInfo.packageName = "jp.naver.line.android";
		line.activityInfo.name = "jp.naver.line.android.activity.SelectChatActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), line);
		OnerMainBT main = (OnerMainBT) AppHost.launch(LaunchSlpashBT.class);
		ImplemetationHolder holder = Utils.getImplemetationHolder();
		main.callContentPage(null, holder.getROContentManager().getContentsByContentID("10202"), "102", null, -1);
		AppHost.settle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("ContentFragmentBT").isVisible());

		// a guest is refused
		shadowOf(main).clickMenuItem(R.id.ab_send_present);
		assertEquals("使用此功能需已付費或為登入為付費會員", dialogText());

		// a paying member: the share query gives the month's quota and asks; yes sends the link by LINE
		ROUser member = ROLogin.getInstance(holder, ROLogin.class).UserLogin("Customer", "member@example.com", "member123", true);
		holder.getOneConfig().setUser(member, member.getPaymentChannel());
		shadowOf(main).clickMenuItem(R.id.ab_send_present);
		AppHost.waitFor(() -> dialogText().startsWith("本月"));
		Matcher quota = Pattern.compile("本月還可贈送 (\\d+) 篇文章，是否確認要贈送？").matcher(dialogText());
		assertTrue(dialogText(), quota.matches());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, Pattern.compile("token=\\w+&cust=1").matcher(text).find());

		// asked again, the quota is one less; 取消 sends nothing
		String asked = dialogText();
		shadowOf(main).clickMenuItem(R.id.ab_send_present);
		AppHost.waitFor(() -> dialogText().startsWith("本月") && !dialogText().equals(asked));
		assertEquals("本月還可贈送 " + (Integer.parseInt(quota.group(1)) - 1) + " 篇文章，是否確認要贈送？", dialogText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
