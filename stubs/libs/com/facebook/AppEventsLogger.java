// Stand-in for the Facebook Android SDK 3.x (com.facebook); not the real library; app-activation events are dropped.
package com.facebook;

import android.content.Context;

public final class AppEventsLogger {

	private AppEventsLogger() {
	}

	/** The event is dropped. */
	public static void activateApp(Context context, String applicationId) {
	}
}
