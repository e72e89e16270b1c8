/*
 * Adds to the base utility class a static weak reference to the current BaseActivity and uses it
 * to hide the soft keyboard. The weak reference lets the activity be collected; every use must
 * allow for both the reference and its target being null.
 */
package com.libs.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.libs.framworks.BaseActivity;

import java.lang.ref.WeakReference;

public class Utils extends com.galdador.logger.Utils.Utils {


	static WeakReference<BaseActivity> currentActivityRef;
	public static void setCurrentActivityWkRef(WeakReference<BaseActivity> _currentActivityRef)
	{
		currentActivityRef=_currentActivityRef;
	}

	public static WeakReference<BaseActivity> getCurrentActivityWkRef()
	{
		return currentActivityRef;
	}
	
	/**
	 * 隱藏虛擬鍵盤
	 */
	public static void hideSoftKeyboard(){
		// Returns quietly when no activity was registered or it has already been collected.
		if(Utils.getCurrentActivityWkRef()==null||Utils.getCurrentActivityWkRef().get()==null){
			return;
		}
		
		View view=Utils.getCurrentActivityWkRef().get().getCurrentFocus();
		// The keyboard is tied to the focused view's window; with no focus there is no window
		// token to use.
		if(view==null){return;}
		InputMethodManager inputMethodManager= (InputMethodManager)Utils.getCurrentActivityWkRef().get().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
}
