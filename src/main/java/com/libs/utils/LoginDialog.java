/*
 * Shows a web page in a dialog and watches its navigation for a URL starting with the result URL.
 * That URL's query and fragment parameters decide whether the listener gets onComplete, onCancel
 * or onError, and then the dialog closes. onCreate builds a vertical layout, calls the
 * onPrepareLayout hook, and then adds the WebView whose client runs the spinner and reports
 * failures.
 */
package com.libs.utils;

import app.text.CommonHelpers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class LoginDialog extends Dialog {

	/**
	 * Horizontal and vertical margins in dp, subtracted from the dialog's width and height;
	 * landscape uses a smaller horizontal margin.
	 */
	static final float[] portraitMargins = new float[] { 40, 60 };
	static final float[] landscapeMargins = new float[] { 20, 60 };
	private String mUrl;
	private String mResultUrl;
	private DialogListener mListener;
	private WebView mWebView;
	protected LinearLayout contentLayout;
	protected TextView titleView;
	static final FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	private ProgressDialog mSpinner;

	@Override
	public void onBackPressed() {
		// The base call cancels the dialog, and then the listener is told the login was cancelled.
		super.onBackPressed();
		mListener.onCancel();
	}

	public LoginDialog(Context context, String url,String resultUrl,
			DialogListener listener) {
		super(context);
		mUrl = url;
		mResultUrl = resultUrl;
		mListener = listener;
	}


	private class LoginWebViewClient extends WebViewClient {

		/**
		 * Splits on '&' and splits each part at its first '=', URL-decoding both sides, so
		 * "a=1&b=x%20y=z" gives a="1" and b="x y=z". A null query yields an empty Bundle, and any
		 * exception, such as from a part without '=', stops parsing but keeps the pairs already
		 * stored.
		 */
		protected Bundle parseQueryParams(String query) {
			Bundle parameters = new Bundle();
			try {
				if (query != null) {
					String[] parts = query.split("&");
					String[] pair;
					for (String part : parts) {
						pair = part.split("=", 2);
						parameters.putString(URLDecoder.decode(pair[0]),
								URLDecoder.decode(pair[1]));
					}
				}
			} catch (Exception e) {
			}
			return parameters;
		}

		protected Bundle parseUrlParams(String url) {
			// Swaps "fbconnect" for "http" so java.net.URL accepts the URL; fragment parameters
			// are added after the query ones and replace any with the same key.
			String fakeUrl = url.replace("fbconnect", "http");
			URL u;
			try {
				u = new URL(fakeUrl);
				Bundle b = parseQueryParams(u.getQuery());
				b.putAll(parseQueryParams(u.getRef()));

				return b;
			} catch (MalformedURLException e) {
				return new Bundle();
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title = mWebView.getTitle();
			if (titleView != null && title != null && title.length() > 0) {
				titleView.setText(title);
			}
			mSpinner.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CommonHelpers.formatPair("Webview loading URL: ", url);
			super.onPageStarted(view, url, favicon);
			mSpinner.show();
			// Only URLs starting with the result URL end the login. A missing result counts as a
			// cancel, "error" passes the msg parameter on, and any other value becomes an error.
			if (url.startsWith(mResultUrl)) {
				Bundle values = parseUrlParams(url);

				String result = values.getString("result");

				if (result == null) {
					mListener.onCancel();
				} else {
					if (result.equals("ok")) {
						mListener.onComplete(values);
					} else if (result.equals("cancel")) {
						mListener.onCancel();
					} else if (result.equals("error")) {
						String messageReturned = values.getString("msg");
						mListener.onError(new LoginError(messageReturned));
					} else {
						mListener.onError(new LoginError("Unknow result"));
					}
				}

				LoginDialog.this.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The result URL is already reported from onPageStarted, so a load failure on it is
			// not reported again.
			if (failingUrl != null && failingUrl.startsWith(mResultUrl)) {
				return;
			}
			mListener.onError(new LoginError(description, "HTTP", errorCode));
			LoginDialog.this.dismiss();
		}
	}

	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new LoginWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(fillParams);
		contentLayout.addView(mWebView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getContext();
		// The spinner is created before setUpWebView because the client callbacks started by
		// loadUrl show and dismiss it.
		mSpinner = new ProgressDialog(context);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		Context cxt = getContext();

		contentLayout = new LinearLayout(cxt);

		contentLayout.setOrientation(LinearLayout.VERTICAL);


		// Runs after contentLayout exists and before the web view is added, so views added here
		// sit above the page.
		onPrepareLayout();

		setUpWebView();

		// Example: a 1080x1920 portrait display at density 2 gives a width of 810 - 80 = 730 and a
		// height of 1440 - 120 = 1320 pixels.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		float[] dimensions = getContext().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeMargins
						: portraitMargins;
		// Dialog takes three quarters of the screen, minus the orientation's margins
						addContentView(
								contentLayout,
								new LinearLayout.LayoutParams((int) (display.getWidth() * 0.75)
										- ((int) (dimensions[0] * scale + 0.5f)), (int) (display
										.getHeight() * 0.75)
										- ((int) (dimensions[1] * scale + 0.5f))));

	}


	protected void onPrepareLayout(){}
}
