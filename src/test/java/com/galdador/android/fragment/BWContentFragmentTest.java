package com.galdador.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.webkit.CookieManager;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.customize.ImplemetationHolder;
import com.libs.dataBase.BaseDaoManager;
import com.libs.dataBase.ROUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.ROLogin;
import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROContentManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppHost;

/** Gifting an article from BW's article page, and receiving it by the token the shared link carries. */
@RunWith(RobolectricTestRunner.class)
public class BWContentFragmentTest {

	static ROUser login(ImplemetationHolder holder, String email, String password) throws Exception {
		ROUser user = ROLogin.getInstance(holder, ROLogin.class).UserLogin("Customer", email, password, true);
		holder.getOneConfig().setUser(user, user.getPaymentChannel());
		return user;
	}

	static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void payingMemberGiftsAnArticleThatAReaderReceivesByToken() throws Exception {
		ImplemetationHolder holder = AppHost.holder();
		login(holder, "member@example.com", "member123");
		ResolveInfo line = new ResolveInfo();
		line.activityInfo = new ActivityInfo();
		line.activityInfo.packageName = "jp.naver.line.android";
		line.activityInfo.name = "jp.naver.line.android.activity.SelectChatActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), line);
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);
		main.callContentPage(null, holder.getROContentManager().getContentsByContentID("10101"), "101", null, -1);
		AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ContentFragment.class.getName()) != null);
		BWContentFragment page = (BWContentFragment) main.getSupportFragmentManager().findFragmentByTag(ContentFragment.class.getName());

		// the gift menu item: the share query's answer asks for confirmation, then the link goes out by LINE
		page.shareArticle(true);
		AppHost.waitFor(() -> dialogText().startsWith("本月"));
		assertTrue(dialogText(), dialogText().matches("本月還可贈送 \\d 篇文章，是否確認要贈送？"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		Matcher link = Pattern.compile("token=(\\w+)&cust=BWOner").matcher(text);
		assertTrue(text, link.find());

		// a reader's device opens the link: OnerMainBW.loadContentByToken
		CookieManager.getInstance().removeAllCookies(null);
		login(holder, "reader@example.com", "reader123");
		ROContentManager contents = holder.getROContentManager();
		BaseDaoManager.RORestResult<ROContent> gift = contents.ReceiveArticle(link.group(1));
		assertTrue(gift.successful);
		assertEquals("1", gift.Authed);
		assertEquals("港口城市的第二春", gift.getRoObject().getTitle());
		assertTrue(contents.inReadLimit(gift.getRoObject()));
		assertTrue(contents.getReceivedContentsFromNetwork("2", 1, 999, 0, null).containsKey("10101"));

		BaseDaoManager.RORestResult<ROContent> unknown = contents.ReceiveArticle("no-such-token");
		assertEquals("贈送連結無效", unknown.message);
	}
}
