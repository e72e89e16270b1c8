package com.libs.framworks;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.galdador.interfaces.E_DraggingDirection;
import com.galdador.interfaces.IBaseLinearLayoutListener;

/**
 * The layout a BaseFragment wraps its view in. Every touch on it or its children passes through
 * a BaseOnTouchListener whose swipe, pinch and tap hooks go to the event listener. With a swipe
 * intercept direction set (1 horizontal, 2 vertical), a drag that way is taken from the children.
 */
public class BaseLinearLayout extends LinearLayout {
	public static final int SWIPE_INTERCEPT_NONE = 0;
	public static final int SWIPE_INTERCEPT_HORIZONTAL = 1;
	public static final int SWIPE_INTERCEPT_VERTICAL = 2;

	IBaseLinearLayoutListener eventListener;
	int swipeInterceptDirection = SWIPE_INTERCEPT_NONE;
	final BaseOnTouchListener gestures;

	public BaseLinearLayout(Context context) {
		super(context);
		gestures = new BaseOnTouchListener(this) {
			@Override
			public Boolean onActionDown() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onActionDown());
			}

			@Override
			public Boolean onActionUp() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onActionUp());
			}

			@Override
			public Boolean onActionCancel() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onActionCancel());
			}

			@Override
			public Boolean onActionMove(float downX, float currentX, float downY, float currentY) {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onActionMove(downX, currentX, downY, currentY));
			}

			@Override
			public Boolean onSwipeDown() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onSwipeDown());
			}

			@Override
			public Boolean onSwipeUp() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onSwipeUp());
			}

			@Override
			public Boolean onSwipeLeft() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onSwipeLeft());
			}

			@Override
			public Boolean onSwipeRight() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onSwipeRight());
			}

			@Override
			public Boolean onSwipeTopIn() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onSwipeTopIn());
			}

			@Override
			public Boolean onSwipeButtomIn() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onSwipeButtomIn());
			}

			@Override
			public Boolean onSwipeLeftIn() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onSwipeLeftIn());
			}

			@Override
			public Boolean onSwipeRightIn() {
				return eventListener != null && Boolean.TRUE.equals(eventListener.onSwipeRightIn());
			}

			@Override
			public boolean onZoomPinchStart(MotionEvent event) {
				return eventListener != null && eventListener.onZoomPinchStart(event);
			}

			@Override
			public boolean onZoomPinching(MotionEvent event, float toTimes, float changedSpace) {
				return eventListener != null && eventListener.onZoomPinching(event, toTimes, changedSpace);
			}

			@Override
			public boolean onZoomPinchEnd(MotionEvent event, float toTimes, float changedSpace) {
				return eventListener != null && eventListener.onZoomPinchEnd(event, toTimes, changedSpace);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return eventListener != null && eventListener.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return eventListener != null && eventListener.onDoubleTap(e);
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return eventListener != null && eventListener.onDoubleTapEvent(e);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return eventListener != null && eventListener.onSingleTapUp(e);
			}

			@Override
			public void onShowPress(MotionEvent e) {
				if (eventListener != null)
					eventListener.onShowPress(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (eventListener != null)
					eventListener.onLongPress(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return eventListener != null && eventListener.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return eventListener != null && eventListener.onFling(e1, e2, velocityX, velocityY);
			}
		};
	}

	public void setEventListener(IBaseLinearLayoutListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setSwipeInterceptDirection(int direction) {
		swipeInterceptDirection = direction;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		gestures.onTouch(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && swipeInterceptDirection != SWIPE_INTERCEPT_NONE) {
			E_DraggingDirection dragging = gestures.getDraggingDirection(event);
			if (swipeInterceptDirection == SWIPE_INTERCEPT_HORIZONTAL && dragging == E_DraggingDirection.horizontal)
				return true;
			if (swipeInterceptDirection == SWIPE_INTERCEPT_VERTICAL && dragging == E_DraggingDirection.vertical)
				return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
