/*
 * Listener contract for a touch-handling layout: raw down, up, cancel and move callbacks, swipe
 * callbacks by direction including the variants ending in In, pinch-zoom start, progress and end,
 * and methods with the same signatures as GestureDetector's OnGestureListener and
 * OnDoubleTapListener, though it extends neither.
 */
package com.galdador.interfaces;

import android.view.MotionEvent;

public interface IBaseLinearLayoutListener  {
	 /**
	  * Action and swipe callbacks return boxed Boolean, so null is possible and callers must check
	  * before unboxing.
	  */
	 Boolean onActionDown();

	Boolean onActionUp();

	 Boolean onActionCancel();

	 Boolean onActionMove(float x, float y, float mx, float my);

	 Boolean onSwipeDown();

	 Boolean onSwipeUp();

	 Boolean onSwipeLeft();

	 Boolean onSwipeRight();

	 Boolean onSwipeTopIn();

	 Boolean onSwipeButtomIn();

	 Boolean onSwipeLeftIn();

	 Boolean onSwipeRightIn();

	 boolean onZoomPinchStart(MotionEvent event);

	 boolean onZoomPinching(MotionEvent event, float f, float g);

	 boolean onZoomPinchEnd(MotionEvent event, float f, float g);

	  boolean onSingleTapConfirmed(MotionEvent event);

	  boolean onDoubleTap(MotionEvent event);

	  boolean onDoubleTapEvent(MotionEvent event);

	  boolean onDown(MotionEvent event);

	  void onShowPress(MotionEvent event);

	  boolean onSingleTapUp(MotionEvent event);

	  boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY);

	  void onLongPress(MotionEvent event);

	  boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY);
}
