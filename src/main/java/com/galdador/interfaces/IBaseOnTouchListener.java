/*
 * Extends View.OnTouchListener, so implementers also supply onTouch(View, MotionEvent); adds the
 * same action, swipe and pinch-zoom callbacks as IBaseLinearLayoutListener but no gesture-detector
 * methods, with action and swipe results boxed as Boolean.
 */
package com.galdador.interfaces;

import android.view.MotionEvent;
import android.view.View;

public interface IBaseOnTouchListener extends View.OnTouchListener {
	public abstract Boolean onActionDown();

	public abstract Boolean onActionUp();

	public abstract Boolean onActionCancel();

	public abstract Boolean onActionMove(float x, float y, float mx, float my);

	public abstract Boolean onSwipeDown();

	public abstract Boolean onSwipeUp();

	public abstract Boolean onSwipeLeft();

	public abstract Boolean onSwipeRight();

	public abstract Boolean onSwipeTopIn();

	public abstract Boolean onSwipeButtomIn();

	public abstract Boolean onSwipeLeftIn();

	public abstract Boolean onSwipeRightIn();

	public abstract boolean onZoomPinchStart(MotionEvent event);

	public abstract boolean onZoomPinching(MotionEvent event, float f, float g);

	public abstract boolean onZoomPinchEnd(MotionEvent event, float f, float g);
}
