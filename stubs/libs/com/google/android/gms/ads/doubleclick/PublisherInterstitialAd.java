// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick); not the real library; a full-screen ad whose every load fails with "no ad", so there is never one to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/** loadAd reports onAdFailedToLoad to the listener on the main thread; show does nothing. */
public final class PublisherInterstitialAd {
	private AdListener adListener;

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null)
					adListener.onAdFailedToLoad(PublisherAdView.ERROR_NO_AD);
			}
		});
	}

	public void show() {
	}
}
