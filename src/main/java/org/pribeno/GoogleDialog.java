/*
 * Login dialog whose header is a bold white "Google" title bar placed above the web view.
 */
package org.pribeno;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.TextView;

public class GoogleDialog extends LoginDialog {

	public GoogleDialog(Context context, String url, String resultUrl, DialogListener listener) {
		super(context, url, resultUrl, listener);
	}

	@Override
	protected void setUpHeader(){
		// This must run before any content is added. LoginDialog.onCreate calls setUpHeader before
		// setUpWebView and addContentView, so the order holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		titleView = new TextView(getContext());
		titleView.setText("Google");
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setBackgroundColor(0xFF6D84B4);
		titleView.setPadding(6, 4, 4, 4);
		titleView.setCompoundDrawablePadding(6);
		contentLayout.addView(titleView);
	}
}
