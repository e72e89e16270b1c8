// Stand-in for Google Analytics (com.google.android.gms.analytics); not the real library; hands out trackers that drop every hit.
package com.google.android.gms.analytics;

import android.content.Context;

/** Nothing is collected, queued or sent, so the settings below have nothing to act on. */
public final class GoogleAnalytics {
	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
	private final Logger logger = new Logger();

	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}

	public void setAppOptOut(boolean optOut) {
	}

	public Logger getLogger() {
		return logger;
	}

	/** Logs nothing. */
	public static final class Logger {
		public void setLogLevel(int level) {
		}
	}
}
