// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library); not the real library; a view whose content, pulled past its top or bottom, calls a refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical strip: a pull area, the refreshable view, a pull area. When the refreshable view is
 * at its start (or end) and is dragged further, the pull area there opens by half the drag. Let go
 * past the threshold, it stays open showing the refreshing label and the listener is called;
 * onRefreshComplete closes it. Children given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends can be pulled. */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/** Called for a pull from either end. */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Called with the end that was pulled. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Sets the texts of both pull areas. */
	public class LoadingLayoutProxy {
		public void setPullLabel(CharSequence label) {
			pullLabel = label;
			showLabels();
		}

		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
			showLabels();
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
			showLabels();
		}

		public void setLastUpdatedLabel(CharSequence label) {
			for (TextView view : lastUpdated) {
				view.setText(label);
				view.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
			}
		}
	}

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private final T refreshableView;
	private final LinearLayout[] areas = new LinearLayout[2];
	private final TextView[] labels = new TextView[2];
	private final TextView[] lastUpdated = new TextView[2];
	private final LoadingLayoutProxy loadingLayoutProxy = new LoadingLayoutProxy();
	private final int threshold;
	private final int touchSlop;
	private CharSequence pullLabel = "Pull to refresh";
	private CharSequence releaseLabel = "Release to refresh";
	private CharSequence refreshingLabel = "Refreshing...";
	private Mode mode = Mode.BOTH;
	private boolean scrollingWhileRefreshing;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private int state = IDLE;
	private boolean fromEnd;
	private boolean pulling;
	private float downX;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0);
		threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(NO_ID);
		for (int i = 0; i < 2; i++) {
			areas[i] = new LinearLayout(context);
			areas[i].setOrientation(VERTICAL);
			areas[i].setGravity(Gravity.CENTER);
			labels[i] = new TextView(context);
			lastUpdated[i] = new TextView(context);
			lastUpdated[i].setVisibility(GONE);
			areas[i].addView(labels[i]);
			areas[i].addView(lastUpdated[i]);
		}
		super.addView(areas[0], -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(areas[1], -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		showLabels();
	}

	/** Makes the view that scrolls inside this one; attrs are the ones this view was inflated with. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its very end. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** Whether the refreshable view can be scrolled while a refresh is running. */
	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshing = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
	}

	/** Closes the pull area and makes the view ready for the next pull. */
	public void onRefreshComplete() {
		pulling = false;
		setState(IDLE);
		setPullDistance(0);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView))
			((ViewGroup) refreshableView).addView(child, index, params);
		else
			super.addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == REFRESHING)
			return !scrollingWhileRefreshing;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			pulling = false;
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startPull(ev);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == REFRESHING)
			return !scrollingWhileRefreshing;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when the refreshable view ignores the touch (empty, say): keep the gesture.
			downX = ev.getX();
			downY = ev.getY();
			return canPull(false) || canPull(true);
		case MotionEvent.ACTION_MOVE:
			if (pulling || startPull(ev)) {
				float distance = Math.max(0, (fromEnd ? downY - ev.getY() : ev.getY() - downY) / 2);
				setPullDistance((int) distance);
				setState(distance >= threshold ? RELEASE : PULLING);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = pulling && state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP;
			pulling = false;
			if (release)
				refresh();
			else
				onRefreshComplete();
			return true;
		default:
			return pulling;
		}
	}

	private boolean canPull(boolean end) {
		if (end)
			return mode != Mode.PULL_FROM_START && isReadyForPullEnd();
		return mode != Mode.PULL_FROM_END && isReadyForPullStart();
	}

	/** Starts a pull once the finger has moved far enough, mostly vertically, away from an end. */
	private boolean startPull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (!pulling && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX) && canPull(dy < 0)) {
			pulling = true;
			fromEnd = dy < 0;
			downY = ev.getY();
		}
		return pulling;
	}

	private void refresh() {
		setState(REFRESHING);
		setPullDistance(threshold);
		if (onRefreshListener != null)
			onRefreshListener.onRefresh(this);
		if (onRefreshListener2 != null) {
			if (fromEnd)
				onRefreshListener2.onPullUpToRefresh(this);
			else
				onRefreshListener2.onPullDownToRefresh(this);
		}
	}

	private void setState(int state) {
		this.state = state;
		showLabels();
	}

	private void showLabels() {
		CharSequence label = state == REFRESHING ? refreshingLabel : state == RELEASE ? releaseLabel : pullLabel;
		for (TextView view : labels)
			view.setText(label);
	}

	private void setPullDistance(int distance) {
		for (int i = 0; i < 2; i++) {
			ViewGroup.LayoutParams params = areas[i].getLayoutParams();
			params.height = (i == 1) == fromEnd ? distance : 0;
			areas[i].setLayoutParams(params);
		}
	}
}
