package com.galdador.logger.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import stubs.server.SocketServer;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The holder's network jobs as BW's holder does them: socket ping, log upload, file cache. */
@RunWith(RobolectricTestRunner.class)
public class HolderJobsTest {
	ImplemetationHolder holder;

	@Before
	public void setUp() throws Exception {
		Utils.appContext = RuntimeEnvironment.getApplication();
		AppHost.startServer();
		holder = com.galdador.customize.Utils.getImplemetationHolder();
	}

	@Test
	public void socketBinderConnectsToTheConfiguredServerAndItsPingIsAnswered() throws Exception {
		SocketBinder binder = new SocketBinder(holder);
		try {
			binder.excute();
			binder.onNetworkChanged(true);
			long end = System.currentTimeMillis() + 10000;
			while (SocketBinder.pingSentTime != null && System.currentTimeMillis() < end) {
				Thread.sleep(100);
				binder.excute();
			}
			assertNull(SocketBinder.pingSentTime);
		} finally {
			binder.closeSocket();
		}
	}

	@Test
	public void pendingLogsAreSentToTheServerAndDropped() throws Exception {
		ROLogger.addLog("test", "first <message>", "detail", new Date());
		ROLogger.sendLogBackToServer(holder);
		long end = System.currentTimeMillis() + 10000;
		while (ROLogger.getPendingLogs().size() > 0 && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals(0, ROLogger.getPendingLogs().size());
		List<Map<String, String>> logs = AppHost.server().logs();
		assertEquals("first -message-", logs.get(logs.size() - 1).get("Msg1"));
	}

	@Test
	public void fileIsFetchedOnceIntoTheCacheAndPurged() {
		String uri = holder.getROConfig().getHost() + "images/logo.png";
		File cached = holder.getFile(uri);
		assertTrue(cached.length() > 0);
		assertEquals(cached, holder.getFileFromCache(uri));
		holder.purgeCachedFile();
		assertFalse(cached.exists());
	}
}
