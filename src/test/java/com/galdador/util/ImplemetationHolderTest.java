package com.galdador.util;

import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import com.galdador.logger.Utils.ROProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pribeno.rodata.ROPreferencesManager;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.AppHost;

/** The jobs BW's holder does by itself: the product list at start and the generic messages. */
@RunWith(RobolectricTestRunner.class)
public class ImplemetationHolderTest {

	/** Makes the holder as a new start of the app does and waits for its start task (login, products). */
	static ImplemetationHolder start() throws Exception {
		ImplemetationHolder holder = AppHost.holder();
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		return holder;
	}

	@Test
	public void productsAreListedOnceHoweverOftenTheAppStarts() throws Exception {
		start();
		ImplemetationHolder holder = start();
		assertEquals(4, holder.getProducts().size());
		ROProduct first = holder.getProducts().get("1");
		assertEquals("bwarchive_1m", first.getExtProductID());
		assertEquals("全站閱讀 一個月", first.getProductName());
		assertEquals(180, first.getRefPrice());
	}

	@Test
	public void genericMessagesAreKeptInTheDb() throws Exception {
		ImplemetationHolder holder = AppHost.holder();
		ROPreferencesManager preferences = holder.getROPreferencesManager();
		holder.updateDbPreference("welcome001");
		holder.updateDbPreference("welcome002");
		AppHost.waitFor(() -> preferences.getPreferenceValue("welcome001") != null && preferences.getPreferenceValue("welcome002") != null);
		assertEquals("歡迎使用本 App！登入會員即可同步書籤，每月還有免費閱讀額度。", preferences.getPreferenceValue("welcome001").getValue());
		assertEquals("訂閱全站閱讀方案，所有付費文章不限篇數閱讀。", preferences.getPreferenceValue("welcome002").getValue());
	}
}
