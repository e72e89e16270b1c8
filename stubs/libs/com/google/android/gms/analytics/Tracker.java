// Stand-in for Google Analytics (com.google.android.gms.analytics); not the real library; a tracker that drops every hit.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {

	Tracker() {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	/** The hit is dropped. */
	public void send(Map<String, String> hit) {
	}
}
