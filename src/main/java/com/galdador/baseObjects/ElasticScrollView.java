package com.galdador.baseObjects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.galdador.interfaces.OnCustomEventListener;
import com.galdador.logger.Utils.Utils;

/**
 * A scroll view that gives a little past its ends and springs back, and tells its listener each
 * time it scrolls.
 */
public class ElasticScrollView extends ScrollView {
	static final int MAX_OVERSCROLL_DP = 60;
	OnCustomEventListener onScrollChanged;

	public ElasticScrollView(Context context) {
		super(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChanged(OnCustomEventListener listener) {
		onScrollChanged = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChanged != null)
			onScrollChanged.onEvent();
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				(int) (MAX_OVERSCROLL_DP * Utils.getDeviceDensity()), isTouchEvent);
	}
}
