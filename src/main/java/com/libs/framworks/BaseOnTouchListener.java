/*
 * Turns a view's raw touch events into overridable callbacks: swipes, either from a screen edge or
 * ordinary, two-finger pinch zoom, the down, move, up and cancel actions, and GestureDetector
 * taps, scroll, fling and long press. onTouch first runs detect, which keeps the down point and
 * pinch spacing in fields across the event stream, then passes the same event to the
 * GestureDetector. The event counts as consumed if either returns true. Every callback returns
 * false or does nothing by default, so subclasses override only the ones they need.
 */
package com.libs.framworks;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galdador.interfaces.E_DraggingDirection;
import com.galdador.logger.Utils.Utils;

public class BaseOnTouchListener implements View.OnTouchListener {

    protected View targetView;
    /**
     * Distance between the first two pointers when the second went down; it is the divisor for
     * pinch ratios.
     */
    float initialSpacing = 1f;
    /**
     * Pixel position of the first finger's down; set to -1 after up or cancel to mean no swipe in
     * progress.
     */
    float downX, downY;
    /**
     * isPinching is set only when the two fingers start more than 10 px apart.
     */
    Boolean isPinching = false, isSwiping = false;
    GestureDetector gestureDetector;

    public BaseOnTouchListener(View targetView) {
        this.targetView = targetView;
        targetView.setLongClickable(true);

        // Each detector callback forwards to the same-named overridable method of this class.
        gestureDetector = new GestureDetector(targetView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false; // onTouch will only return false means to continue to process moving event
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return BaseOnTouchListener.this.onSingleTapUp(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                BaseOnTouchListener.this.onShowPress(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                BaseOnTouchListener.this.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return BaseOnTouchListener.this.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return BaseOnTouchListener.this.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return BaseOnTouchListener.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return BaseOnTouchListener.this.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return BaseOnTouchListener.this.onDoubleTapEvent(e);
            }
        });
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers. Example: pointers at (0,0) and (3,4) give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Averages pointers 0 and 1 into the caller's point. Example: (0,0) and (10,20) give
        // (5,10).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private boolean detect(MotionEvent event) {

        boolean result = false;

        // ACTION_MASK removes the pointer index bits, so secondary-finger down and up match
        // whichever finger moved.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onActionDown();
                isSwiping = true;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // when secondary finger down, still continue processing swiping
                if (event.getPointerCount() == 2) {
                    initialSpacing = spacing(event);
                    // Fingers 10 px or closer start no pinch, and later two-finger moves then
                    // report nothing.
                    if (initialSpacing > 10f) {
                        isPinching = true;
                        onZoomPinchStart(event);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // for multiple-finger gesture, there are some case may also trigger this case...
                if (event.getPointerCount() == 1) {   // for scrolling
                    onActionMove(downX, event.getX(), downY, event.getY());
                } else if (event.getPointerCount() == 2 && isPinching) {
                    float finalSpacing = spacing(event);
                    // Ratio and difference against the starting spacing. Example: 100 px growing
                    // to 150 px gives 1.5 and 50.
                    onZoomPinching(event, finalSpacing / initialSpacing, finalSpacing - initialSpacing);
                }

                // After an up or cancel set the down point to -1, a move restarts swipe tracking
                // from the current position.
                if (downX < 0 || downX < 0) {
                    isSwiping = true;
                    downX = event.getX();
                    downY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A secondary finger lifting clears isSwiping, so lifting the last finger after a
                // pinch reports no swipe.
                if (isSwiping) {
                    onActionUp();
                    result = handleSwipe(event.getX(), downX, event.getY(), downY);
                }
                isSwiping = false;
                downX = -1;
                downY = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (isPinching) {
                    float finalSpacing = spacing(event);
                    if (finalSpacing > 10f) {
                        onZoomPinchEnd(event, finalSpacing / initialSpacing, finalSpacing - initialSpacing);
                    }
                }
                // The end ratio is reported only if the fingers are still more than 10 px apart.
                isPinching = false;
                isSwiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                onActionCancel();
                isSwiping = false;
                downX = -1;
                downY = -1;
                break;
        }

        return result;
    }

    /**
     * Converts both deltas to dp and needs more than 25 dp on either axis. Starts within 10% of
     * the left or right edge, or 5% of the top or bottom, count as edge swipes decided by the
     * larger axis. Elsewhere a swipe is horizontal only if it is more than 20 dp wider than tall.
     * Example: density 2, +120 px and -60 px give 60 and -30 dp, so onSwipeRight; -90 px gives -45
     * dp, 15 < 20, so onSwipeUp.
     */
    private boolean handleSwipe(float upX, float downX, float upY, float downY) {
        boolean result;
        float deltaX = (upX - downX) / Utils.getDeviceDensity();
        float deltaY = (upY - downY) / Utils.getDeviceDensity();

        if (Math.abs(deltaX) > 25f || Math.abs(deltaY) > 25f) {
            // a swipe starting near a screen edge counts as swiping in from that edge
            if ((downX < (Utils.getWindowSize().x * 0.1)) || (downX > (Utils.getWindowSize().x * 0.9)) || (downY < (Utils.getWindowSize().y * 0.05)) || (downY > (Utils.getWindowSize().y * 0.95))) {
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // A rightward move that started at an edge is reported as onSwipeLeftIn, a
                    // leftward one as onSwipeRightIn.
                    result = deltaX > 0 ? onSwipeLeftIn() : onSwipeRightIn();
                } else {
                    result = deltaY > 0 ? onSwipeTopIn() : onSwipeButtomIn();
                }
            } else {
                if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) - Math.abs(deltaY) > 20) {
                    result = deltaX > 0 ? onSwipeRight() : onSwipeLeft();
                } else {
                    result = deltaY > 0 ? onSwipeDown() : onSwipeUp();
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    public E_DraggingDirection getDraggingDirection(float upX, float downX, float upY, float downY) {

        // Reads the stored down fields, not the parameters. After up or cancel both are -1, so the
        // sum is negative and the result is none. A down at (3,4) px at density 2 (limit 10) also
        // gives none.
        if ((this.downX + this.downY) <= Utils.getDeviceDensity() * 5f) {
            return E_DraggingDirection.none;
        }

        float deltaX = (upX - downX) / Utils.getDeviceDensity();
        float deltaY = (upY - downY) / Utils.getDeviceDensity();

        // A tie between the axes counts as vertical.
        return (Math.abs(deltaX) > Math.abs(deltaY)) ? E_DraggingDirection.horizontal : E_DraggingDirection.vertical;
    }

    public E_DraggingDirection getDraggingDirection(MotionEvent event) {
        // Measures from the stored down point to this event.
        return getDraggingDirection(event.getX(), downX, event.getY(), downY);
    }

    public View getTargetView() {
        return targetView;
    }

    /**
     * detect ignores the return value of this and the other action and pinch hooks; only the swipe
     * results reach onTouch.
     */
    public Boolean onActionCancel() {
        return false;
    }

    public Boolean onActionDown() {
        return false;
    }

    /**
     * Called for each single-finger move with the original down point and the current point.
     */
    public Boolean onActionMove(float downX, float currentX, float downY, float currentY) {
        return false;
    }

    public Boolean onActionUp() {
        return false;
    }

    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public Boolean onSwipeButtomIn() {
        return false;
    }

    public Boolean onSwipeDown() {
        return false;
    }

    public Boolean onSwipeLeft() {
        return false;
    }

    public Boolean onSwipeLeftIn() {
        return false;
    }

    public Boolean onSwipeRight() {
        return false;
    }

    public Boolean onSwipeRightIn() {
        return false;
    }

    public Boolean onSwipeTopIn() {
        return false;
    }

    public Boolean onSwipeUp() {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // detect runs first so the fields are current. The detector, as the left operand, always
        // sees the event.
        boolean result = detect(event);
        return gestureDetector.onTouchEvent(event) || result;
    }

    public boolean onZoomPinchEnd(MotionEvent event, float toTimes, float changedSpace) {
        return false;
    }

    public boolean onZoomPinchStart(MotionEvent event) {
        return false;
    }

    public boolean onZoomPinching(MotionEvent event, float toTimes, float changedSpace) {
        return false;
    }

}
