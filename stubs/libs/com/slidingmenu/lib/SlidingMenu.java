// Stand-in for SlidingMenu (com.slidingmenu.lib); not the real library; a view that slides its content aside to show a menu behind it.
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a menu (and an optional secondary menu on the right) behind a content view. Opening moves
 * the content sideways by the menu width, so the menu shows in the uncovered part; closing moves
 * it back. While a menu is open, a tap on the visible part of the content closes it.
 */
public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	// setMode value that puts the menu on the right; any other keeps it on the left.
	private static final int MODE_RIGHT = 1;
	// setTouchModeAbove values: drag from the menu's edge of the content, drag anywhere, no drag.
	private static final int TOUCH_MARGIN = 0;
	private static final int TOUCH_FULLSCREEN = 1;

	private static final int CLOSED = 0;
	private static final int MENU = 1;
	private static final int SECONDARY = 2;

	private View menu;
	private View secondaryMenu;
	private View content;
	private int mode;
	private int touchModeAbove = TOUCH_MARGIN;
	private int behindOffset = -1;
	private int behindWidth = -1;
	private float fadeDegree;
	private int state = CLOSED;
	private ValueAnimator animator;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;
	private OnClosedListener closedListener;

	private final int touchSlop;
	private final int edgeMargin;
	private float downX;
	private float downY;
	private float startOffset;
	private boolean tracking;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edgeMargin = (int) (32 * context.getResources().getDisplayMetrics().density);
	}

	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyOffset(targetOffset());
	}

	public void setMenu(View view) {
		if (menu != null)
			removeView(menu);
		menu = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, mode == MODE_RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		applyOffset(currentOffset());
	}

	public void setSecondaryMenu(View view) {
		if (secondaryMenu != null)
			removeView(secondaryMenu);
		secondaryMenu = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		applyOffset(currentOffset());
	}

	public void setMode(int mode) {
		this.mode = mode;
		if (menu != null)
			((LayoutParams) menu.getLayoutParams()).gravity = mode == MODE_RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** The menu is as wide as this view less the given number of pixels. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		behindWidth = -1;
		requestLayout();
	}

	/** The menu is the given number of pixels wide. */
	public void setBehindWidth(int width) {
		behindWidth = width;
		behindOffset = -1;
		requestLayout();
	}

	/** How far a closed menu is faded out (0 none, 1 fully); it fades in as it opens. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		applyOffset(currentOffset());
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return state != CLOSED;
	}

	public void showMenu() {
		moveTo(MENU);
	}

	public void showSecondaryMenu() {
		if (secondaryMenu != null)
			moveTo(SECONDARY);
	}

	public void showContent() {
		moveTo(CLOSED);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		if (menu != null)
			menu.measure(width, height);
		if (secondaryMenu != null)
			secondaryMenu.measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (animator == null && !dragging)
			applyOffset(targetOffset());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = currentOffset();
			dragging = false;
			tracking = state != CLOSED ? onContent(ev.getX()) : touchModeAbove == TOUCH_FULLSCREEN
					|| touchModeAbove == TOUCH_MARGIN && nearMenuEdge(ev.getX());
			// An open menu keeps the content from being touched: the tap closes the menu instead.
			return tracking && state != CLOSED;
		case MotionEvent.ACTION_MOVE:
			return startDrag(ev);
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (dragging || startDrag(ev))
				dragTo(startOffset + ev.getX() - downX);
			return tracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				settle();
			} else if (tracking && state != CLOSED && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			tracking = false;
			return true;
		default:
			return tracking;
		}
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (tracking && !dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			cancelAnimation();
			downX = ev.getX();
			startOffset = currentOffset();
		}
		return dragging;
	}

	private void dragTo(float offset) {
		int width = menuWidth();
		float min = rightMenu() != null ? -width : 0;
		float max = leftMenu() != null ? width : 0;
		applyOffset(Math.max(min, Math.min(max, offset)));
	}

	/** After a drag the menu opens when more than half of it shows, and closes otherwise. */
	private void settle() {
		float offset = currentOffset();
		float half = menuWidth() / 2f;
		if (offset > half)
			moveTo(MENU);
		else if (offset < -half)
			moveTo(mode == MODE_RIGHT ? MENU : SECONDARY);
		else
			moveTo(CLOSED);
	}

	private boolean onContent(float x) {
		float offset = currentOffset();
		return offset >= 0 ? x >= offset : x <= getWidth() + offset;
	}

	private boolean nearMenuEdge(float x) {
		return leftMenu() != null && x <= edgeMargin || rightMenu() != null && x >= getWidth() - edgeMargin;
	}

	private View leftMenu() {
		return mode == MODE_RIGHT ? null : menu;
	}

	private View rightMenu() {
		return mode == MODE_RIGHT ? menu : secondaryMenu;
	}

	private void moveTo(final int newState) {
		int oldState = state;
		state = newState;
		if (oldState == CLOSED && newState != CLOSED && openListener != null)
			openListener.onOpen();
		if (oldState != CLOSED && newState == CLOSED && closeListener != null)
			closeListener.onClose();
		cancelAnimation();
		float from = currentOffset();
		float to = targetOffset();
		if (getWidth() == 0 || from == to) {
			applyOffset(to);
			finished(newState);
			return;
		}
		animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				applyOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (cancelled)
					return;
				animator = null;
				finished(newState);
			}
		});
		animator.start();
	}

	private void finished(int newState) {
		if (newState == CLOSED && closedListener != null)
			closedListener.onClosed();
	}

	private void cancelAnimation() {
		if (animator != null) {
			ValueAnimator running = animator;
			animator = null;
			running.cancel();
		}
	}

	private int menuWidth() {
		int width = getMeasuredWidth();
		if (behindWidth >= 0)
			return Math.min(behindWidth, width);
		if (behindOffset >= 0)
			return Math.max(0, width - behindOffset);
		return width * 4 / 5;
	}

	private float targetOffset() {
		int width = menuWidth();
		if (state == MENU)
			return mode == MODE_RIGHT ? -width : width;
		if (state == SECONDARY)
			return -width;
		return 0;
	}

	private float currentOffset() {
		return content == null ? 0 : content.getTranslationX();
	}

	/** Moves the content by the offset, shows the menu it uncovers and fades that menu in. */
	private void applyOffset(float offset) {
		if (content != null)
			content.setTranslationX(offset);
		int width = menuWidth();
		float open = width == 0 ? 1 : Math.min(1, Math.abs(offset) / width);
		for (View view : new View[] { menu, secondaryMenu }) {
			if (view == null)
				continue;
			boolean shown = offset > 0 && view == leftMenu() || offset < 0 && view == rightMenu();
			view.setVisibility(shown ? VISIBLE : INVISIBLE);
			view.setAlpha(1 - fadeDegree * (1 - open));
		}
	}
}
