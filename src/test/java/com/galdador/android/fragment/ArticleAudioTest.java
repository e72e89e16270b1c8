package com.galdador.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.galdador.android.activity.LaunchSlpashBW;
import com.galdador.android.activity.OnerMainBW;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.rodata.ROContent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import host.AppHost;

/** An article's own audio clip on BW's article page: the player row, play/pause and the seek bar. */
@RunWith(RobolectricTestRunner.class)
public class ArticleAudioTest {

	/** The host's player learns a clip's length from the WAV the server sends (8 kHz, 8-bit mono). */
	static void hostPlays(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			int duration = (in.readAllBytes().length - 44) / 8;
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
		}
	}

	static BWContentFragment open(OnerMainBW main, String id) throws Exception {
		ROContent content = main.getImplemetationHolder().getROContentManager().getContentsByContentID(id);
		if (!content.getAudioUrl().isEmpty())
			hostPlays(content.getAudioUrl());
		main.callContentPage(null, content, content.getSectionID(), null, -1);
		AppHost.settle();
		return (BWContentFragment) main.getSupportFragmentManager().findFragmentByTag(ContentFragment.class.getName());
	}

	@Test
	public void clipPlaysPausesAndSeeksAndAnArticleWithoutOneHidesThePlayer() throws Exception {
		AppHost.startServer();
		OnerMainBW main = (OnerMainBW) AppHost.launch(LaunchSlpashBW.class);
		BWContentFragment article = open(main, "10202");
		View page = article.getView();
		Button play = page.findViewById(R.id.btn_play_pause);
		SeekBar bar = page.findViewById(R.id.sb_music);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_media_play).getVisibility());
		assertTrue(play.isEnabled());
		assertEquals(2000, bar.getMax());

		play.performClick();
		assertEquals("暫停", play.getText().toString());
		// the thumb dragged to 0.5 s: the progress timer leaves the bar alone meanwhile
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(500);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Field player = BWContentFragment.class.getDeclaredField("mp");
		player.setAccessible(true);
		MediaPlayer mp = (MediaPlayer) player.get(article);
		assertTrue(mp.getCurrentPosition() >= 500);
		Thread.sleep(1100);
		assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 500);
		play.performClick();
		assertEquals("播放", play.getText().toString());

		main.onBackPressed();
		AppHost.settle();
		assertEquals(View.GONE, open(main, "10204").getView().findViewById(R.id.rl_media_play).getVisibility());
	}
}
