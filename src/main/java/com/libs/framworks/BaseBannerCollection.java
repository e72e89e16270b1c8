package com.libs.framworks;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A banner that shows one of getViewCount() views at a time and moves on to the next every few
 * seconds, or at a swipe; a tap reports the shown index to onClickEvent. Each view comes to rest
 * in the stop state (translation x and y, rotation, scale x and y).
 */
public abstract class BaseBannerCollection extends BaseFragment {
	static final long AUTO_SCROLL_MS = 5000;

	protected int currentIndex;
	float stopTranslationX, stopTranslationY, stopRotation, stopScaleX = 1f, stopScaleY = 1f;
	FrameLayout container;
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			animateViews(true);
		}
	};

	protected abstract View getView(int index);

	protected abstract int getViewCount();

	/** The index of the shown view was tapped. */
	public void onClickEvent(Integer index) {
	}

	public void setStopState(float translationX, float translationY, float rotation, float scaleX, float scaleY) {
		stopTranslationX = translationX;
		stopTranslationY = translationY;
		stopRotation = rotation;
		stopScaleX = scaleX;
		stopScaleY = scaleY;
	}

	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		container = new FrameLayout(inflater.getContext());
		showView(0);
		return container;
	}

	void showView(int index) {
		handler.removeCallbacks(autoScroll);
		if (container == null || getViewCount() == 0)
			return;
		currentIndex = index;
		View view = getView(index);
		view.setTranslationX(stopTranslationX);
		view.setTranslationY(stopTranslationY);
		view.setRotation(stopRotation);
		view.setScaleX(stopScaleX);
		view.setScaleY(stopScaleY);
		view.setAlpha(0f);
		container.removeAllViews();
		container.addView(view);
		view.animate().alpha(1f).setDuration(300);
		handler.postDelayed(autoScroll, AUTO_SCROLL_MS);
	}

	/** Moves to the next view, or the previous one, wrapping around. */
	public void animateViews(boolean isScrollForward) {
		int count = getViewCount();
		if (count > 0)
			showView((currentIndex + (isScrollForward ? 1 : count - 1)) % count);
	}

	@Override
	public Boolean onSwipeLeft() {
		animateViews(true);
		return true;
	}

	@Override
	public Boolean onSwipeRight() {
		animateViews(false);
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (getViewCount() > 0)
			onClickEvent(currentIndex);
		return true;
	}

	@Override
	public void onPauseBase() {
		handler.removeCallbacks(autoScroll);
		super.onPauseBase();
	}

	@Override
	public void onResumeBase() {
		super.onResumeBase();
		handler.removeCallbacks(autoScroll);
		handler.postDelayed(autoScroll, AUTO_SCROLL_MS);
	}
}
