// Stand-in for the Facebook Android SDK 3.x (com.facebook.widget); not the real library; liking is not available, so the like button stays hidden.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LikeView extends View {

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void setObjectId(String objectId) {
	}
}
