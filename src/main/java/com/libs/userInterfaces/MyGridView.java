/*
 * A GridView that can size itself to its content in two ways: expandingHeight grows the layout
 * height to the lowest child bottom edge seen so far, and setExpanded(true) makes onMeasure report
 * the full content height.
 */
package com.libs.userInterfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.Date;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
		init();
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	void init() {
	}
	int lastHeight = -1;
	protected int expandedHeight = 0;
	Date heightChangeTime;

	/**
	 * Until a bottom edge is recorded the height is set to 800000. A call whose height is not
	 * larger than the previous call's only records it. Otherwise, on the next post, the child's
	 * bottom (top plus height) is compared with expandedHeight and, if larger, applied as the
	 * layout height 100 ms later with requestLayout.
	 */
	public void expandingHeight(final View child, final int height) {
		if (expandedHeight == 0) {
			getLayoutParams().height = 800000;
		}
		if (height <= lastHeight) {
			lastHeight = height;
			return;
		}
		lastHeight = height;
		post(new Runnable() {
			@Override
			public void run() {
				int top = child.getTop();
				int bot = top + child.getHeight();
				if (expandedHeight < bot) {
					expandedHeight = bot;
					heightChangeTime = new Date();
					final Date changeTime = heightChangeTime;

					postDelayed(new Runnable() {
						Date scheduledTime = changeTime;

						@Override
						public void run() {
							if (changeTime != scheduledTime) {
								return;
							}
							if (expandedHeight > 0) {
								if (getLayoutParams().height != expandedHeight) {
									getLayoutParams().height = expandedHeight;
									requestLayout();
								}
							}

						}
					}, 100);
				}

			}
		});
	}

	boolean expanded;

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// An AT_MOST spec lets the grid measure all its rows, and the layout height is then
			// pinned to that measured result.
			int expandSpec = View.MeasureSpec.makeMeasureSpec(0xffffff, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
