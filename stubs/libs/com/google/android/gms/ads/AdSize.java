// Stand-in for Google Mobile Ads (com.google.android.gms.ads); not the real library; the banner sizes an ad view can ask for.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize LEADERBOARD = new AdSize();

	private AdSize() {
	}
}
