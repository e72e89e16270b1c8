/*
 * An EditText that lets its owner intercept the back key before the input method handles it:
 * setOnBackHandler stores a handler that onKeyPreIme calls on back-key release.
 */
package com.libs.userInterfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public interface OnBackHandler {
		boolean onBack();
	}
	OnBackHandler backHandler;
	public void setOnBackHandler( OnBackHandler handler ) {
		backHandler = handler;
	}

	/**
	 * Only a back-key release reaches the handler, whose result is returned as is; without a
	 * handler, or for any other key, the default handling applies.
	 */
	@Override
	public boolean onKeyPreIme( int keyCode, KeyEvent event ) {

		if ( keyCode == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_UP ) {

			if ( backHandler != null ) {
				return backHandler.onBack();
			}

		}
		return super.onKeyPreIme(keyCode, event);

	}
}
