package com.galdador.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galdador.newoner.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;

import java.util.List;

/** BW from its launcher: the splash, then OnerMainBW with its tab bar and the server's sections. */
@RunWith(RobolectricTestRunner.class)
public class LaunchSlpashBWTest {

	static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void homePageListsTheServersSectionsAndPullingReloadsThem() throws Exception {
		AppHost.startServer();
		Activity main = AppHost.launch(LaunchSlpashBW.class);
		assertEquals(OnerMainBW.class, main.getClass());
		List<String> shown = AppHost.describe(main);
		assertTrue(shown.toString(), shown.containsAll(List.of("首頁", "知識盒", "財經趨勢", "特別企劃")));

		OnerMainBW bw = (OnerMainBW) main;
		bw.getImplemetationHolder().getOneDbAdapter().deleteAllRows("sections");
		View pull = main.findViewById(R.id.ScrollView11);
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 400);
		touch(pull, MotionEvent.ACTION_MOVE, 800);
		touch(pull, MotionEvent.ACTION_UP, 800);
		AppHost.settle();
		assertTrue(bw.getImplemetationHolder().getOneDbAdapter().isIdExists("sections", "SectionID", 102L));
	}

	@Test
	public void withTheServerStoppedTheHomePageShowsWhatTheDatabaseHolds() throws Exception {
		AppHost.startServer();
		AppHost.launch(LaunchSlpashBW.class);
		AppHost.server().stop();
		try {
			Activity main = AppHost.launch(LaunchSlpashBW.class);
			assertTrue(AppHost.describe(main).containsAll(List.of("財經趨勢", "特別企劃")));
		} finally {
			AppHost.restartServer();
		}
	}

	@Test
	public void aFirstStartWithoutTheServerSaysTheFirstOpenNeedsAConnection() throws Exception {
		AppHost.startServer();
		AppHost.server().stop();
		try {
			AppHost.launch(LaunchSlpashBW.class);
			AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog != null && shadowOf(dialog).getMessage().toString().startsWith("您沒有網際網路連線。"));
		} finally {
			AppHost.restartServer();
		}
	}
}
