/*
 * Shows a login page in a WebView inside a dialog and reports the outcome to a DialogListener.
 * onCreate builds a vertical layout and lets a subclass add a header through setUpHeader. It then
 * adds the WebView and sizes the dialog to three quarters of the screen, less margins. The inner
 * WebViewClient checks each page that starts loading. Once a URL begins with the result URL, it
 * parses the query and fragment into a Bundle, picks a listener callback from the "result" value
 * and dismisses the dialog. Load errors on any other URL are reported as HTTP errors.
 */
package org.pribeno;

import app.text.CommonHelpers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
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
	 * Margin pairs in density-independent units, as {width, height}, subtracted from the dialog
	 * size. onCreate picks the landscape or portrait pair from the current orientation.
	 */
	static final float[] landscapeMargins = {20, 60};
	static final float[] portraitMargins = {40, 60};
	static final FrameLayout.LayoutParams fillLayoutParams = 
		new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	private ProgressDialog mSpinner;
	private WebView mWebView;	
	private String mUrl;
	private String mResultUrl;
	private DialogListener mListener;
	
	
	public LoginDialog(Context context, String url, String resultUrl, DialogListener listener) {
		super(context);
		mUrl = url;
		mResultUrl = resultUrl;
		mListener = listener;
	}

	/**
	 * Runs from onCreate after setUpHeader, so contentLayout already exists and any header sits
	 * above the page. JavaScript is turned on for the login page.
	 */
	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new LoginWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(fillLayoutParams);
		contentLayout.addView(mWebView);
	}


	/**
	 * A subclass sets this in setUpHeader. onPageFinished replaces its text with the page title
	 * when both are present.
	 */
	protected TextView titleView;
	protected LinearLayout contentLayout;
	/**
	 * Hook for subclasses to add a header to contentLayout. It is empty here, so the base dialog
	 * shows only the web view.
	 */
	protected void setUpHeader(){
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// The listener hears of the cancel only after the dialog has handled the back press.
		mListener.onCancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		mSpinner = new ProgressDialog(context);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The header is added first so it sits above the web view in the vertical layout.
		setUpHeader();
		setUpWebView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		float[] margins;
		margins = (getContext().getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE)
				? landscapeMargins
				: portraitMargins;
		// three quarters of the screen, minus the density-scaled margins
		int width = (int) (display.getWidth() * 0.75) - (int) (margins[0] * scale + 0.5f);
		// Example: a 1280x800 landscape screen at density 2 gives width 960 - 40 = 920 and height
		// 600 - 120 = 480. Each scaled margin is rounded by adding 0.5 before truncating.
		int height = (int) (display.getHeight() * 0.75) - (int) (margins[1] * scale + 0.5f);
		addContentView(contentLayout, new LinearLayout.LayoutParams(width, height));
	}
	
	private class LoginWebViewClient extends WebViewClient {

		/**
		 * Splits on "&", then splits each pair on its first "=" and URL-decodes both halves;
		 * "result=ok&msg=a%20b" gives result=ok and msg=a b. A pair with no "=" raises an
		 * exception that ends the loop, so only the pairs before it are kept. A null query gives
		 * an empty Bundle.
		 */
		protected Bundle parseQuery(String query){
			Bundle b = new Bundle();
			if (query != null) {
				try{
					String[] pairs = query.split("&");
					for (String pair : pairs){
						String[] keyValue = pair.split("=", 2);
						b.putString(
								URLDecoder.decode(keyValue[0]),
								URLDecoder.decode(keyValue[1]));
					}
				}catch(Exception ex){
				}
			}
			return b;
		}

		protected Bundle parseUrl(String url){
			// Replaces the fbconnect scheme with http so that java.net.URL can parse the string.
			// The replacement covers every occurrence anywhere in the URL.
			url = url.replace("fbconnect", "http");
			try{
				URL u = new URL(url);
				Bundle b = parseQuery(u.getQuery());
				// Fragment values are added after query values, so a key that appears in both
				// takes the fragment's value.
				b.putAll(parseQuery(u.getRef()));
				return b;
			} catch(MalformedURLException e){
				return new Bundle();
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			String title = mWebView.getTitle();
			if (titleView != null && title != null && title.length()> 0){
				titleView.setText(title);
			}
			// Hides the spinner that onPageStarted shows for each page.
			mSpinner.dismiss();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CommonHelpers.formatPair("Webview loading URL: ", url);
			super.onPageStarted(view, url, favicon);
			mSpinner.show();
			
			// Only a URL with the result URL as its prefix ends the dialog; any other page just
			// loads.
			if (url.startsWith(mResultUrl)) {
				Bundle values = parseUrl(url);
				// "ok" calls onComplete with all values, "cancel" calls onCancel, "error" calls
				// onError with the msg value, and any other value calls onError with a fixed
				// message. A missing result calls onCancel.
				String result = values.getString("result");
				
				if (result != null){
					if (result.equals("ok")){
						mListener.onComplete(values);
					} else if (result.equals("cancel")){
						mListener.onCancel();
					} else if (result.equals("error")){
						String errorDesc = values.getString("msg");
						mListener.onError(new LoginError(errorDesc));
					} else{
						mListener.onError(new LoginError("Unknow result"));
					}
				} else {
					mListener.onCancel();
				}
				// The dialog is dismissed after any result URL, whichever callback ran.
				LoginDialog.this.dismiss();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Errors on the result URL are ignored, because onPageStarted already handles that
			// URL.
			if (failingUrl != null && failingUrl.startsWith(mResultUrl)) {
				return;
			}
			// The error carries the WebView error code with type "HTTP", and the dialog then
			// closes.
			mListener.onError(new LoginError(description, "HTTP", errorCode));
			LoginDialog.this.dismiss();
		}
	}
}
