// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library); not the real library; a GridView that refreshes when pulled past its first or last row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		if (grid.getCount() == 0 || grid.getChildCount() == 0)
			return true;
		return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		if (grid.getCount() == 0 || grid.getChildCount() == 0)
			return true;
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return grid.getLastVisiblePosition() == grid.getCount() - 1 && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
