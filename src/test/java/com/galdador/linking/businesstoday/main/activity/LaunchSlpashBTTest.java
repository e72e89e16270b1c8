package com.galdador.linking.businesstoday.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import java.util.List;

/** BT from its launcher: the splash, then OnerMainBT with its tab bar and the server's sections on its home page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchSlpashBTTest {

	@Test
	public void homePageShowsTheServersSections() throws Exception {
		AppHost.startServer();
		Activity main = AppHost.launch(LaunchSlpashBT.class);
		assertEquals(OnerMainBT.class, main.getClass());
		List<String> shown = AppHost.describe(main);
		assertTrue(shown.toString(), shown.containsAll(List.of("首頁", "排行", "財經趨勢", "特別企劃", "fragments: OnerMainFragmentBT SettingsFragmentBT")));
	}
}
