// Stand-in for Google Mobile Ads (com.google.android.gms.ads); not the real library; what an ad reports to; every report is ignored unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
