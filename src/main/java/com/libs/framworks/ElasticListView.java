package com.libs.framworks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.galdador.logger.Utils.Utils;

/** A list that gives a little past its ends when scrolled over them, then springs back. */
public class ElasticListView extends ListView {
	static final int MAX_OVERSCROLL_DP = 60;

	public ElasticListView(Context context) {
		super(context);
	}

	public ElasticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				(int) (MAX_OVERSCROLL_DP * Utils.getDeviceDensity()), isTouchEvent);
	}
}
