package com.galdador.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.android.container.ContentViewBW;
import com.galdador.businessweek.sample.R;
import com.galdador.fragments.ImageViewer;
import com.libs.framworks.BaseFragment;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

import host.AppHost;

/** BW's article page beyond its text: the cover image, the links in the text, listening, the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ArticleExtrasTest {

	@Test
	public void coverLinksListeningAndImageViewer() throws Exception {
		AppHost.startServer();
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);
		BWContentFragment page = ArticleAudioTest.open(main, "10204");
		ContentViewBW view = (ContentViewBW) page.getCurrentBaseContentView();

		// the cover image, scaled by the server's image cache
		Field cover = ContentViewBW.class.getDeclaredField("coverImage");
		cover.setAccessible(true);
		ImageView coverImage = (ImageView) cover.get(view);
		AppHost.waitFor(() -> coverImage.getDrawable() != null);
		assertTrue(coverImage.getDrawable().getIntrinsicWidth() > 0);

		// links tapped in the text: another site opens in the browser, mail in a mail app, a YouTube video in its app
		WebView web = view.getMyWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/report"));
		assertEquals("https://example.com/report", shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:editor@example.com"));
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("editor@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		client.onLoadResource(web, "http://www.youtube.com/get_video_info?html5=1&video_id=abc123XYZ&eurl=x");
		assertEquals("http://www.youtube.com/watch?v=abc123XYZ", shadowOf(main).getNextStartedActivity().getDataString());

		// listening: the play item hands the server's reading of the article to the player
		String reading = main.getImplemetationHolder().getVariableStore().getDomain()
				+ "/Contents/GetTTSAudioByContentID?cust=BWOner&Version=2&ArticleID=10204&FieldNames=title,abstract,imgdesc,contenthtml";
		ArticleAudioTest.hostPlays(reading);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_play));
		Field player = BaseFragment.class.getDeclaredField("mediaPlayer");
		player.setAccessible(true);
		AppHost.waitFor(() -> {
			try {
				return player.get(page) != null && shadowOf((MediaPlayer) player.get(page)).getState() == ShadowMediaPlayer.State.STARTED;
			} catch (IllegalAccessException e) {
				return false;
			}
		});
		assertEquals(DataSource.toDataSource(reading), shadowOf((MediaPlayer) player.get(page)).getDataSource());

		// and the device's speech engine: a failed voice-data check asks for the data to be installed; at the next
		// tap the check passes, the engine binds (the host's part) and, with a Taiwanese voice, reads the article
		ShadowTextToSpeech.addLanguageAvailability(Locale.TAIWAN);
		ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_play));
		check = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		AppHost.settle();
		assertTrue(shadowOf(engine).getLastSpokenText().startsWith("問卷調查發現，二十多歲受訪者的第一筆投資"));
		assertTrue(shadowOf(engine).getLastSpokenText().contains("理財專家認為"));
		// once read, a later tap reads the article again from its start
		shadowOf(engine).clearLastSpokenText();
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_play));
		assertTrue(String.valueOf(shadowOf(engine).getLastSpokenText()).startsWith("問卷調查發現"));

		// the image viewer: a tapped image opens it on the article's images, a swipe turns the page
		view.onClickImageEvent("https://localhost:8443/images/a10204.png");
		AppHost.settle();
		ImageViewer viewer = (ImageViewer) main.getSupportFragmentManager().findFragmentByTag("ImageViewer");
		assertEquals(2, viewer.images.size());
		ViewPager pager = viewer.getView().findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		AppHost.settle();
		PhotoView second = pager.findViewWithTag(1);
		assertNotNull(second.getDrawable());
		second.setScale(2f);
		assertEquals(2f, second.getScale(), 0.01f);
		// made again from its saved state, as when the device turns, it still pages the article's images
		ImageViewer again = new ImageViewer();
		again.setInitialSavedState(main.getSupportFragmentManager().saveFragmentInstanceState(viewer));
		main.addFragmentByTag(R.id.content, again, "ImageViewer");
		AppHost.settle();
		assertEquals(2, ((ViewPager) again.getView().findViewById(R.id.viewPager)).getAdapter().getCount());

		// a reader without access taps an image on a paid article whose text has none: the viewer opens empty
		BWContentFragment locked = ArticleAudioTest.open(main, "10102");
		((ContentViewBW) locked.getCurrentBaseContentView()).onClickImageEvent("https://localhost:8443/images/a10102.png");
		AppHost.settle();
		assertEquals(0, ((ImageViewer) main.getSupportFragmentManager().findFragmentByTag("ImageViewer")).images.size());
	}
}
