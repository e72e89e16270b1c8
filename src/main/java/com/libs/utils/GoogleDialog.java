package com.libs.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class GoogleDialog extends LoginDialog
{
	public GoogleDialog(final Context context, final String url, final String appId, final DialogListener listener)
	{
		super(context, url, appId, listener);
	}
	
	@Override
	protected void onPrepareLayout()
	{
		requestWindowFeature(1);
		titleView = new TextView(getContext());
		titleView.setText("Google");
		titleView.setTextColor(-1);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setBackgroundColor(-9599820);
		titleView.setPadding(6, 4, 4, 4);
		titleView.setCompoundDrawablePadding(6);
		contentLayout.addView(titleView);
	}
}
