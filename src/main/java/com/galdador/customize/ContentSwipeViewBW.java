/*
 * Subclass of ContentSwipeView that passes the activity and controller straight through and adds
 * no behavior of its own.
 */
package com.galdador.customize;

import android.app.Activity;

import com.galdador.custmizeUI.ContentSwipeView;
import com.galdador.interfaces.SwipeViewController;

public class ContentSwipeViewBW extends ContentSwipeView {

	public ContentSwipeViewBW(Activity activity, SwipeViewController controller) {
		super(activity, controller);
	}

}
