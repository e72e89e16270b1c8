/*
 * Shows one child per screen width, lays the children side by side in a row, and pages between
 * them by horizontal swiping. onInterceptTouchEvent takes over the gesture once a horizontal drag
 * passes the touch slop, unless the flipper is disabled. onTouchEvent moves the content with the
 * finger. On release it picks the next page from the fling velocity, or else the nearest page, and
 * animates to it through the Scroller that computeScroll drives. currentIndex is the page shared
 * by all these paths; snapToScreen changes it and notifies the listener.
 */
package com.galdador.newone.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.galdador.newoner.android.R;

public class CustomFlipper extends ViewGroup
{
	private static final String TAG = "HIPPO_DEBUG";
	private Scroller scroller = null;
	/**
	 * The x offset that snap animations start from; it is refreshed from getScrollX() after each
	 * touch event and from the scroller during an animation.
	 */
	private int scrollingX = 0;
	private int currentIndex = 0;
	private static final int REST_STATE = 1;
	private static final int SCROLLING_STATE = 2;
	private static final int DISABLE_STATE = 3;
	private int touchState = REST_STATE;
	private float lastMovingX;
	private int scaledTouchSlop = 0;
	/**
	 * Pixels per second, because onTouchEvent computes velocity over 1000 ms.
	 */
	private static final int FLING_VELOCITY = 500;
	private VelocityTracker velocityTracker;
	private OnFlipListener m_flipListener;
	
	public CustomFlipper(Context context)
	{
		super(context);
		this.scroller = new Scroller(context);
		this.scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public CustomFlipper(Context context, AttributeSet attribtue)
	{
		super(context, attribtue);
		this.scroller = new Scroller(context);
		this.scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		TypedArray array = getContext().obtainStyledAttributes(attribtue, R.styleable.SlideStyledAttributes);
		// The start page comes from the view_screen XML attribute, default 0; onMeasure scrolls to
		// it.
		currentIndex = array.getInteger(R.styleable.SlideStyledAttributes_view_screen, 0);
	}

	private void snapToDestination()
	{
		final int screenWidth = getWidth();
		// Rounds to the nearest page, for example width 480 and scrollingX 250 gives (240+250)/480
		// = 1, while 230 gives 0. The width must be non-zero, so this needs a completed layout.
		final int destScreen = (screenWidth / 2 + scrollingX) / screenWidth;
		snapToScreen(destScreen);
	}

	@Override
	public void computeScroll()
	{
		// While an animation runs, each frame copies the scroller's x, scrolls there and schedules
		// the next frame.
		if (this.scroller.computeScrollOffset())
		{
			this.scrollingX = this.scroller.getCurrX();
			scrollTo(this.scrollingX, 0);
			this.postInvalidate();
		}
	}

	public View getCurrentChild()
	{
		View view = null;
		if (getChildCount() > 0)
			view = getChildAt(currentIndex);
		return view;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (touchState == DISABLE_STATE)
		{
			return false;
		}

		// Once a drag is recognised, later moves are taken at once without rechecking the slop.
		if ((ev.getAction() == MotionEvent.ACTION_MOVE) && (touchState != REST_STATE))
		{
			return true;
		}

		int action = ev.getAction();

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		{
			lastMovingX = ev.getX();
			// A touch that lands during an unfinished snap is intercepted right away.
			touchState = scroller.isFinished() ? REST_STATE : SCROLLING_STATE;
		}
			break;
		case MotionEvent.ACTION_MOVE:
		{
			boolean xMoved = (int) Math.abs(ev.getX() - lastMovingX) > scaledTouchSlop;
			String log = Boolean.toString(xMoved) + " 1";
			if (xMoved)
			{
				touchState = SCROLLING_STATE;
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		{
			touchState = REST_STATE;
		}
			break;
		}

		return touchState != REST_STATE;
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4)
	{
		// Page maths elsewhere uses index × getWidth(), which matches these positions only if each
		// visible child is as wide as this view and no earlier child is GONE.
		int childLeft = 0;
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++)
		{
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE)
			{
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int screenMode = MeasureSpec.getMode(widthMeasureSpec);

		final int count = getChildCount();

		for (int i = 0; i < count; i++)
		{
			// Each child is measured with this view's own specs, so each one fills a full page.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Keeps the current page in view after measuring, for example index 2 at width 480 scrolls
		// to x = 960.
		scrollTo(currentIndex * screenWidth, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(event);

		int action = event.getAction();
		float x = event.getX();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		{
			if (!scroller.isFinished())
			{
				// Stops a running snap so the finger takes over from the current position.
				scroller.abortAnimation();
			}
			lastMovingX = x;
		}
			break;
		case MotionEvent.ACTION_MOVE:
		{
			// The pages follow the finger by the distance moved since the last event.
			scrollBy((int) (lastMovingX - x), 0);
			lastMovingX = x;
		}
			break;
		case MotionEvent.ACTION_UP:
		{
			final VelocityTracker tracker = velocityTracker;
			tracker.computeCurrentVelocity(1000);
			float xVelocity = tracker.getXVelocity();

			// A positive velocity means the finger moved right, which goes back a page. For
			// example, 800 px/s at index 2 snaps to 1, while a slow release falls through to the
			// nearest page.
			if (xVelocity > FLING_VELOCITY && currentIndex > 0)
			{
				snapToScreen(currentIndex - 1);
			}
			else if (xVelocity < -FLING_VELOCITY && currentIndex < getChildCount() - 1)
			{
				snapToScreen(currentIndex + 1);
			}
			else
			{
				snapToDestination();
			}

			if (velocityTracker != null)
			{
				velocityTracker.recycle();
				velocityTracker = null;
			}
			touchState = REST_STATE;
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		{
			// Cancel only resets the state, so no snap runs and the tracker stays until the next
			// ACTION_UP. ACTION_UP and ACTION_CANCEL also set REST_STATE after setEnabled(false).
			touchState = REST_STATE;
		}
			break;

		}
		// Keeps the snap start point equal to where the finger left the content.
		scrollingX = getScrollX();
		return false;
	}

	@Override
	public void setEnabled(boolean bEnable)
	{
		// super.setEnabled is not called, so isEnabled() does not change; only interception is
		// switched.
		touchState = bEnable ? REST_STATE : DISABLE_STATE;
	}
	
	public void setOnFlipListener(OnFlipListener flipper)
	{
		m_flipListener = flipper;
	}

	public void snapToScreen(int whichScreen)
	{
		currentIndex = whichScreen;
		final int newX = whichScreen * getWidth();
		final int delta = newX - scrollingX;
		// The index is not range-checked. The duration is half the distance in ms, for example 230
		// px takes 115 ms. The listener is called when the animation starts, not when it ends.
		scroller.startScroll(scrollingX, 0, delta, 0, Math.abs(delta) / 2);
		if(m_flipListener != null)
			m_flipListener.onFlip(this, currentIndex);
		invalidate();
	}
	
	public interface OnFlipListener
	{
		public void onFlip(ViewGroup flipper, int index);
	}
}
