package com.libs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The login token cache (OAuthToken.txt under the root directory), as ROLogin writes and reads it. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

	@Test
	public void tokenIsWrittenReadBackAndCleared() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Cache writer = new Cache();
		writer.setCacheFile("OAuthToken.txt");
		writer.setDirectory("/BaseApp/");
		writer.AddCache("{\"oauth_token\":\"t1\",\"oauth_token_secret\":\"s1\"}");
		writer.WriteToCache();

		Cache reader = new Cache();
		reader.setCacheFile("OAuthToken.txt");
		reader.setDirectory("/BaseApp/");
		assertEquals("{\"oauth_token\":\"t1\",\"oauth_token_secret\":\"s1\"}", reader.ResdFromCache());
		assertTrue(reader.ClearCache());
		assertFalse(reader.ClearCache());
		assertEquals("", reader.ResdFromCache());
	}
}
