/*
 * A plain EditText subclass whose four constructors only pass their arguments to the matching
 * EditText constructors, adding no behavior of its own.
 */
package com.libs.userInterfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HtmlEditText extends EditText {

	public HtmlEditText(Context context) {
		super(context);
	}

	public HtmlEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HtmlEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HtmlEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}
