package com.libs.userInterfaces;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Keeps the callback of the full-screen view (a video) a page shows, so that back can close it,
 * and tells webChromeClientCallback when that view comes and goes.
 */
public class myWebChromeClient extends WebChromeClient {

	public interface WebChromeClientCallback {
		void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

		void onHideCustomView();
	}

	public WebChromeClient.CustomViewCallback myCallback;
	public WebChromeClientCallback webChromeClientCallback;

	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		if (myCallback != null) {
			callback.onCustomViewHidden();
			return;
		}
		myCallback = callback;
		if (webChromeClientCallback != null)
			webChromeClientCallback.onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		if (myCallback == null)
			return;
		myCallback.onCustomViewHidden();
		myCallback = null;
		if (webChromeClientCallback != null)
			webChromeClientCallback.onHideCustomView();
	}
}
