package com.galdador.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.businessweek.sample.R;
import com.galdador.fragments.MemberFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;

/** Registering on BW's member page: the terms box opens About Us, the form reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class MemberFragmentBWTest {

	static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	/** Fills the register form, ticks the terms, taps the button and gives the dialog that answers. */
	static String register(OnerMainBW main, MemberFragment page, String email, boolean tickTerms) throws Exception {
		((EditText) main.findViewById(R.id.edt_memberemail)).setText(email);
		((EditText) main.findViewById(R.id.edt_username)).setText("新讀者");
		((EditText) main.findViewById(R.id.edt_memberpwd)).setText("pass1234");
		if (tickTerms && !page.getMajorView().<android.widget.CheckBox>findViewById(R.id.check_read).isChecked())
			page.getMajorView().findViewById(R.id.check_read).performClick();
		ShadowAlertDialog.reset();
		page.getMajorView().findViewById(R.id.btn_member_login).performClick();
		AppHost.waitFor(() -> !dialogText().isEmpty() && !"查詢中".equals(dialogText()));
		return dialogText();
	}

	@Test
	public void termsBoxShowsAboutUsAndTheFormRegistersANewEmailOnly() throws Exception {
		AppHost.startServer();
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);
		main.callMemberFragment(MemberFragment.MEMBER_LOGIN);
		AppHost.settle();
		MemberFragment page = (MemberFragment) main.getSupportFragmentManager().findFragmentByTag(MemberFragment.class.getName());
		page.getMajorView().findViewById(R.id.tv_link2).performClick();
		AppHost.settle();

		// the terms box opens About Us on its privacy page; its buttons switch the page
		page.getMajorView().findViewById(R.id.cb_remember_account).performClick();
		AppHost.settle();
		AboutUsFragment about = (AboutUsFragment) main.getSupportFragmentManager().findFragmentByTag(AboutUsFragment.class.getName());
		WebView web = about.getView().findViewById(R.id.wv_aboutus);
		assertEquals("file:///android_asset/private.html", shadowOf(web).getLastLoadedUrl());
		about.getView().findViewById(R.id.btn_rule).performClick();
		assertEquals("file:///android_asset/rule.html", shadowOf(web).getLastLoadedUrl());
		main.onBackPressed();
		AppHost.settle();

		String email = "new" + System.nanoTime() + "@example.com";
		assertEquals("請先閱讀並勾選同意會員條款", register(main, page, email, false));
		assertEquals("註冊成功，確認信已寄至 " + email, register(main, page, email, true));
		assertTrue(AppHost.server().users().stream().anyMatch(u -> email.equals(u.get("Email"))));
		assertEquals("此 Email 已經註冊過", register(main, page, "reader@example.com", true));
	}
}
