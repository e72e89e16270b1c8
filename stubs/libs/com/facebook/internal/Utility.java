// Stand-in for the Facebook Android SDK 3.x (com.facebook.internal); not the real library; reads the Facebook application id from the app's manifest.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Utility {
	private static final String APPLICATION_ID_KEY = "com.facebook.sdk.ApplicationId";

	private Utility() {
	}

	/** The application's meta-data value under the id key, or null when there is none. */
	public static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(APPLICATION_ID_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
