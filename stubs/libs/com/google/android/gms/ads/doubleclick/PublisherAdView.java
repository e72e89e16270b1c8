// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick); not the real library; an empty banner view whose every load fails with "no ad".
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/** Shows nothing. loadAd reports onAdFailedToLoad to the listener on the main thread. */
public class PublisherAdView extends FrameLayout {
	static final int ERROR_NO_AD = 3;

	private AdListener adListener;
	private boolean destroyed;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void setAdSizes(AdSize... sizes) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && adListener != null)
					adListener.onAdFailedToLoad(ERROR_NO_AD);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		destroyed = true;
		adListener = null;
	}
}
