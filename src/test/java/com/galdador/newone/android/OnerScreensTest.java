package com.galdador.newone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galdador.newoner.android.Contents;
import com.galdador.newoner.android.R;
import com.galdador.newone.android.ui.Content1;
import com.libs.framworks.BaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

/** The older "Oner" screens from their launcher, the login page, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnerScreensTest {

	static OneMan home() throws Exception {
		return home("reader@example.com", "reader123");
	}

	/** A new process from the launcher, signed in as this member: the home page. */
	static OneMan home(String email, String password) throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		return signIn(launcher(), email, password);
	}

	/**
	 * The launcher tapped: the login page, once the holder's start-up tasks are done (a person takes
	 * longer to type), so their reply can't replace the session of a member who signs in.
	 */
	static CustomLogin launcher() throws InterruptedException {
		CustomLogin login = Robolectric.buildActivity(CustomLogin.class, AppHost.intent(CustomLogin.class)).setup().get();
		AppHost.waitForStartTasks();
		return login;
	}

	/** Types the member's e-mail and password on the login page and taps 登入. */
	static void logIn(Activity page, String email, String password) {
		((EditText) page.findViewById(R.id.edt_memberemail)).setText(email);
		((EditText) page.findViewById(R.id.edt_memberpwd)).setText(password);
		page.findViewById(R.id.btn_member_login).performClick();
	}

	/** Signs in on the login page and returns the home page it goes on to. */
	static OneMan signIn(CustomLogin login, String email, String password) throws Exception {
		logIn(login, email, password);
		AppHost.waitFor(login::isFinishing);
		return next(OneMan.class);
	}

	/** The screen the app started last, created from that intent and let settle. */
	static <T extends Activity> T next(Class<T> expected) throws Exception {
		return nextController(expected).get();
	}

	/** As next, with the controller that drives the screen's lifecycle. */
	static <T extends Activity> ActivityController<T> nextController(Class<T> expected) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> page = Robolectric.buildActivity(expected, intent).setup();
		AppHost.settle();
		return page;
	}

	static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheServersChannelsInPagesWithClocksAndTheWeekForecast() throws Exception {
		OneMan home = home();
		ViewGroup flipper = home.findViewById(R.id.sectionflipper);
		assertTrue(flipper.isShown());
		List<String> names = new ArrayList<String>();
		for (int p = 0; p < flipper.getChildCount(); p++)
			for (int i = 0; i < ((ViewGroup) flipper.getChildAt(p)).getChildCount(); i++)
				names.add(((SectionView) ((ViewGroup) flipper.getChildAt(p)).getChildAt(i)).getChannelData().channelName);
		assertTrue(names.toString(), names.containsAll(List.of("封面故事", "財經趨勢", "特別企劃")));
		assertEquals(2, flipper.getChildCount());
		assertEquals(BaseConfig.SECTION_MAX_COUNT, ((ViewGroup) flipper.getChildAt(0)).getChildCount());

		assertEquals("台北", text(home, R.id.tv_location1));
		assertEquals("紐約", text(home, R.id.tv_location4));
		String taipei = ((TextView) ((ViewGroup) home.findViewById(R.id.time1_layout)).getChildAt(0)).getText().toString();
		String newYork = ((TextView) ((ViewGroup) home.findViewById(R.id.time4_layout)).getChildAt(0)).getText().toString();
		assertTrue(taipei + " " + newYork, taipei.matches("\\d\\d:\\d\\d") && !taipei.equals(newYork));

		Location taipeiFix = new Location(LocationManager.NETWORK_PROVIDER);
		taipeiFix.setLatitude(25.0);
		taipeiFix.setLongitude(121.5);
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(taipeiFix);
		AppHost.waitFor(() -> text(home, R.id.tv_tempture).length() > 0);
		assertEquals("24°C", text(home, R.id.tv_tempture));
		assertEquals("22°C", text(home, R.id.tv_temparature2));
		// five days in the forecast: the rows for days six and seven are hidden
		assertEquals(View.VISIBLE, ((View) home.findViewById(R.id.tv_date5).getParent()).getVisibility());
		assertEquals(View.GONE, ((View) home.findViewById(R.id.tv_date6).getParent()).getVisibility());
	}

	@Test
	public void statusLightTellsTheNetworkState() throws Exception {
		OneMan home = home();
		assertLight(home, R.drawable.light02, R.string.msg_network_ok);
		// without a network, the launcher tapped again goes straight on for the signed-in member
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CustomLogin login = launcher();
		AppHost.waitFor(login::isFinishing);
		ActivityController<OneMan> offline = nextController(OneMan.class);
		assertLight(offline.get(), R.drawable.light03, R.string.msg_network_no_connected);
		// no weather came, so each home still waits for a location fix: closing one stops its updates
		LocationManager locations = (LocationManager) offline.get().getSystemService(Context.LOCATION_SERVICE);
		int waiting = shadowOf(locations).getRequestLocationUpdateListeners().size();
		offline.pause().stop().destroy();
		assertEquals(waiting - 1, shadowOf(locations).getRequestLocationUpdateListeners().size());
	}

	/** The status light shows this image, and its tap this message. */
	static void assertLight(OneMan home, int image, int message) {
		ImageView light = home.findViewById(R.id.iv_status);
		assertEquals(image, shadowOf(light.getDrawable()).getCreatedFromResId());
		light.performClick();
		assertEquals(home.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void settingsAndAboutOpenFromHome() throws Exception {
		OneMan home = home();
		home.findViewById(R.id.btn_setting).performClick();
		Settings settings = next(Settings.class);
		settings.findViewById(R.id.btn_about).performClick();
		AboutUs about = next(AboutUs.class);
		assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.findViewById(R.id.wv_rule)).getLastLoadedUrl());
	}

	@Test
	public void membersSignInOnTheLoginPageAndLoggingOutAsksToSignInAgain() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		CustomLogin login = launcher();
		// a wrong password gets the server's refusal and stays on the login page
		logIn(login, "reader@example.com", "wrong-pass");
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("帳號或密碼錯誤，請重新輸入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
		assertFalse(BaseConfig.IS_LOGIN);

		OneMan home = signIn(login, "reader@example.com", "reader123");
		assertEquals(1001, home.getSharedPreferences("CustPrefs", 0).getInt("user_id", -1));

		// a tap on a section opens nothing and leaves the buttons answering
		OnerChannelJobsTest.waitLong(() -> OnerChannelJobsTest.shows(home, "封面故事"));
		OnerChannelJobsTest.cell(home, "封面故事").performClick();
		// Settings' Google row (the member's address on it) logs out; logged out, it stays off
		home.findViewById(R.id.btn_setting).performClick();
		Settings settings = next(Settings.class);
		ToggleButton google = settings.findViewById(R.id.tg_google_login);
		assertTrue(google.getText().toString(), google.isChecked() && google.getText().toString().contains("reader@example.com"));
		google.performClick();
		AppHost.waitFor(() -> !google.isChecked());
		assertFalse(google.isChecked());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.tg_facebook_login).getVisibility());
		assertEquals(-1, home.getSharedPreferences("CustPrefs", 0).getInt("user_id", -1));
		google.performClick();
		assertFalse(google.isChecked());
		// closing Settings brings home back
		settings.findViewById(R.id.btn_close).performClick();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		// and home, resumed, hears each section broadcast once
		assertEquals(1, shadowOf(home.getApplication()).getReceiversForIntent(new Intent("com.galdador.newone.android.SECTION_RELOAD")).size());

		home.findViewById(R.id.btn_section_add).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.msg_login_need), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		OneMan again = signIn(next(CustomLogin.class), "friend@example.com", "friend123");
		assertEquals(1003, again.getSharedPreferences("CustPrefs", 0).getInt("user_id", -1));
		again.findViewById(R.id.btn_section_add).performClick();
		assertEquals(SectionAdd2.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpKeepsItsCheckboxAndClosesToTheLoginPage() throws Exception {
		AppHost.newProcess();
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		CheckBox box = help.findViewById(R.id.ckb_help);
		box.performClick();
		assertFalse(help.getSharedPreferences("CustPrefs", 0).getBoolean("help", true));
		box.performClick();
		assertTrue(help.getSharedPreferences("CustPrefs", 0).getBoolean("help", false));
		help.findViewById(R.id.btn_close).performClick();
		assertTrue(help.isFinishing());
		Intent login = shadowOf(help).getNextStartedActivity();
		assertEquals(CustomLogin.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void aWordsContentsListAndOpenOnTheArticlePage() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		Intent word = new Intent(RuntimeEnvironment.getApplication(), KeyContent.class).putExtra("KEYWORD", "企業");
		KeyContent list = Robolectric.buildActivity(KeyContent.class, word).setup().get();
		AppHost.settle();
		View first = list.findViewById(R.id.ll_block_1);
		List<String> titles = AppHost.describe(list);
		assertTrue(titles.toString(), titles.containsAll(List.of("家族企業的接班難題", "中小企業的匯率避險課")));

		String firstTitle = ((TextView) first.findViewById(R.id.tv_title)).getText().toString();
		first.performClick();
		Contents opener = next(Contents.class);
		Content1 article = next(Content1.class);
		assertTrue(opener.isFinishing());
		String page = shadowOf((WebView) article.findViewById(R.id.wv_rule)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h1>" + firstTitle + "</h1>"));

		Intent nothing = new Intent(RuntimeEnvironment.getApplication(), KeyContent.class).putExtra("KEYWORD", "查無此字");
		KeyContent empty = Robolectric.buildActivity(KeyContent.class, nothing).setup().get();
		AppHost.settle();
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.ll_block_1).getVisibility());
	}

	@Test
	public void readAloudToggleSpeaksOnTheHostsEngine() throws Exception {
		OneMan home = home();
		ToggleButton tts = home.findViewById(R.id.btn_tts);
		// no engine package of the app's own: the toggle asks to install it and stays off
		tts.performClick();
		assertFalse(BaseConfig.TTS_SERVICE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

		PackageInfo engine = new PackageInfo();
		engine.packageName = "tw.galdador.tts";
		engine.versionCode = 2;
		shadowOf(home.getPackageManager()).installPackage(engine);
		tts.setChecked(false);
		tts.performClick();
		assertTrue(BaseConfig.TTS_SERVICE);
		TextToSpeech engineInUse = home.getImplemetationHolder().mTts;
		assertEquals(home.getString(R.string.msg_tts_start), shadowOf(engineInUse).getLastSpokenText());
		tts.performClick();
		assertFalse(BaseConfig.TTS_SERVICE);
	}
}
