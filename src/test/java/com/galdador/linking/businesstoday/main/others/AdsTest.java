package com.galdador.linking.businesstoday.main.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.rodata.ADBlock;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

/** BT's ad in the article page: fetched from ADs/GetADs through BT's holder. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Test
	public void articleAdComesFromTheServer() throws Exception {
		AppHost.startServer();
		AppHost.newProcess();
		ADBlock ad = Utils.getImplemetationHolder().getAdInContent();
		assertEquals("HorizontalBanner001", ad.getAdType());
		assertTrue(ad.getImageUrl(), ad.getImageUrl().endsWith(".png"));
	}
}
