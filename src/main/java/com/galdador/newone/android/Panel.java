package com.galdador.newone.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galdador.newoner.android.R;

/**
 * A panel that slides its content open and shut. The content is every child but the handle (the
 * child with id panelHandle, if any), which stays in place and opens or shuts the panel on a click.
 * The panel starts shut; its listener hears of each change once the change is done.
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	private static final int DURATION = 300;

	private OnPanelListener panelListener;
	private ValueAnimator animator;
	private View handle;
	private boolean open = false;

	public Panel(Context context) {
		this(context, null);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		if (handle != null) {
			handle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOpen(!open, true);
				}
			});
		}
		showContent(false);
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Opens or shuts the content; with animate the content unrolls from its top edge or rolls back
	 * up to it before it is hidden.
	 */
	public void setOpen(final boolean open, boolean animate) {
		if (animator != null) {
			animator.end();
		}
		if (this.open == open) {
			return;
		}
		this.open = open;
		if (!animate) {
			showContent(open);
			notifyPanelListener();
			return;
		}
		showContent(true);
		animator = open ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setContentScale((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				setContentScale(1f);
				showContent(open);
				notifyPanelListener();
			}
		});
		animator.start();
	}

	private void showContent(boolean show) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != handle) {
				child.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	private void setContentScale(float scale) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != handle) {
				child.setPivotY(0f);
				child.setScaleY(scale);
			}
		}
	}

	private void notifyPanelListener() {
		if (panelListener == null) {
			return;
		}
		if (open) {
			panelListener.onPanelOpened(this);
		} else {
			panelListener.onPanelClosed(this);
		}
	}
}
