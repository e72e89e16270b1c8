package com.libs.utils;

import android.content.Context;

/** The object MyWebView hands its pages as "Android". */
public class JSInterface {
	final Context context;

	public JSInterface(Context context) {
		this.context = context;
	}
}
