package com.libs.framworks;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshHintLayout extends RelativeLayout {

	public SwipeRefreshHintLayout(Context context) {
		super(context);
	}

	public SwipeRefreshHintLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeRefreshHintLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Keeps this layout's height equal to the gap between swipeLayout's top and its first child's
	 * top, checked before every draw.
	 */
	public void setSwipeLayoutTarget(final SwipeRefreshLayout swipeLayout) {
		//  Observer on the child layout
		final View child = swipeLayout.getChildAt(0);
		// No listener is added if swipeLayout has no child yet, so call this after the child is
		// added.
		if(child == null) return;

		child.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			//  Before draw, change this layout size by analysing child layout.
			private Rect oldBounds = new Rect();
			private Rect newBounds = new Rect();
			@Override
			public boolean onPreDraw() {
				// Height is child.getTop(), which is already relative to swipeLayout: a child top of
				// 60 gives 60.
				newBounds.set(child.getLeft(), 0, child.getRight(), child.getTop());
				// Layout is requested only on a change, otherwise every pre-draw would trigger
				// another layout pass.
				if(!oldBounds.equals(newBounds)) {
					// Needs this view to already have layout params, i.e. be attached to a parent.
					android.view.ViewGroup.LayoutParams params = SwipeRefreshHintLayout.this.getLayoutParams();
					params.height = newBounds.height();
					SwipeRefreshHintLayout.this.requestLayout();
					oldBounds.set(newBounds);
				}
				return true;
			}
		});
	}
}
