/*
 * Adds tap-to-start automatic downward scrolling to a view. A confirmed single tap schedules
 * activation after 500 ms. Activation starts a runnable that scrolls by swipeSpeed pixels every
 * 100 ms on the constructing thread's looper. Vertical flings while it runs change the speed, and
 * another tap stops it. The loop also stops by itself when the scroll position stops changing or
 * the global AUTO_SWIPE switch is off.
 */
package com.galdador.customize;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseConfig;
import com.libs.framworks.BaseOnTouchListener;

public class AutoSwipeDownViewOnTouchListener extends BaseOnTouchListener {
	private static int maxSpeedFactor = 10;
	private static int minSpeedFactor = 1;
	private static int speedStepFactor = 1;
	private Boolean canAutoSwipe;
	/**
	 * Counts consecutive ticks without scroll movement. A count above 5 ends the loop, which takes
	 * six unchanged ticks, about 600 ms stuck in place.
	 */
	private int countToStop;
	private int scrollHeight;
	private int swipeSpeed;
	private BaseActivity activity;
	View scrollView;
	private final Handler mHandler = new Handler();
	private final Handler activityHandler = new Handler();
	private boolean startSwipe;
	private Runnable ScrollRunnable = new Runnable() {

		@Override
		public void run() {
			if (scrollHeight == scrollView.getScrollY()) {
				countToStop++;
			} else {
				countToStop = 0;
			}

			if (startSwipe) {
				// 停超過五次 or 關閉開關
				if (countToStop > 5 || BaseConfig.AUTO_SWIPE == false) {
					mHandler.removeCallbacks(ScrollRunnable);
					startSwipe = false;
					Toast.makeText(activity, "已到文章末《捲動功能》 關閉", Toast.LENGTH_SHORT).show();
					countToStop = 0;
					return;
				} else {

					// Remembers this tick's position so the next tick can tell whether scrolling
					// had any effect.
					scrollHeight = scrollView.getScrollY();
					autoSwipe();
					mHandler.postDelayed(this, 100);
				}
			}
		}
	};

	private Runnable activityScrollRunnable = new Runnable() {

		@Override
		public void run() {
			// onTouch sets this flag true on every touch of the view.
			if (VariableStore.isCanSwipe()) {
				Toast.makeText(activity, "《捲動功能》 啟動", Toast.LENGTH_SHORT).show();
				AutoSwipeDownViewOnTouchListener.this.countToStop = 1;

				AutoSwipeDownViewOnTouchListener.this.setSwipeSpeed(2);
				AutoSwipeDownViewOnTouchListener.this.startSwipe = true;
				mHandler.post(ScrollRunnable);
			}

		}
	};

	public AutoSwipeDownViewOnTouchListener(View swipeView,
			BaseActivity activity) {
		super(swipeView);
		this.scrollView = swipeView;
		this.activity = activity;
		setCanAutoSwipe(true);
		// Starts at -1 so the first tick normally sees a change and resets countToStop to 0
		// instead of counting it.
		this.scrollHeight = -1;
	}

	private void SwipeSpeedDown() {
		this.swipeSpeed -= AutoSwipeDownViewOnTouchListener.speedStepFactor;
	}

	private void SwipeSpeedUp() {
		this.swipeSpeed += AutoSwipeDownViewOnTouchListener.speedStepFactor;
	}

	private void autoSwipe() {
		scrollView.scrollTo(0, scrollView.getScrollY() + swipeSpeed);
	}

	public Boolean getCanAutoSwipe() {
		return canAutoSwipe;
	}

	public int getSwipeSpeed() {
		return swipeSpeed;
	}

	public boolean isStartSwipe() {
		return startSwipe;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Boolean result = true;
		if (startSwipe) {

			// An upward fling (negative velocity) adds one step, up to 10, so starting from 2
			// takes 8 flings to reach the top speed. A downward fling removes one step, never
			// going below 1. Both directions reset countToStop to 1.
			if (velocityY < 0) {

				Toast.makeText(activity, "捲動<下>加速", Toast.LENGTH_SHORT).show();
				this.countToStop = 1;
				if ((this.getSwipeSpeed() + AutoSwipeDownViewOnTouchListener.speedStepFactor) <= AutoSwipeDownViewOnTouchListener.maxSpeedFactor) {
					this.SwipeSpeedUp();
				}
			} else if (velocityY > 0) {

				Toast.makeText(activity, "捲動<上>減速", Toast.LENGTH_SHORT).show();
				this.countToStop = 1;
				if ((this.getSwipeSpeed() - AutoSwipeDownViewOnTouchListener.speedStepFactor) >= AutoSwipeDownViewOnTouchListener.minSpeedFactor) {
					this.SwipeSpeedDown();
				}
			}
		} else if (e1 != null && e2 != null) {
			// When scrolling is not running, flings go to the base listener only if both events
			// are present; otherwise the fling is reported as handled.
			result = super.onFling(e1, e2, velocityX, velocityY);
		}
		return result;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Boolean result = super.onSingleTapConfirmed(e);

		// Only taps the base listener left unhandled toggle scrolling. Returning false when
		// AUTO_SWIPE is off leaves the tap unhandled.
		if (!result) {

			if (!BaseConfig.AUTO_SWIPE) {
				return false;
			}

			if (!startSwipe) {
				activityHandler.postDelayed(activityScrollRunnable, 500);
			}

			else {

				Toast.makeText(activity, "《捲動功能》 關閉", Toast.LENGTH_SHORT).show();
				mHandler.removeCallbacks(ScrollRunnable);
				startSwipe = false;
			}
			result = true;
		}

		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		VariableStore.setCanSwipe(true);
		return super.onTouch(v, event);
	}

	public void setCanAutoSwipe(Boolean canAutoSwipe) {
		this.canAutoSwipe = canAutoSwipe;
	}

	public void setStartSwipe(boolean startSwipe) {
		this.startSwipe = startSwipe;
		if (!this.startSwipe) {
			mHandler.removeCallbacks(ScrollRunnable);
		}
	}

	public void setSwipeSpeed(int swipeSpeed) {
		// Zero or negative speeds are rejected with a toast, and the old speed is kept.
		if (swipeSpeed > 0)
			this.swipeSpeed = swipeSpeed;
		else
			Toast.makeText(activity, "速度設定錯誤", Toast.LENGTH_SHORT).show();
	}

}
