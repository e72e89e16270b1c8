/*
 * Animates a page view during navigation by running an Android Animation that calls updateFrame on
 * every frame. updateFrame lets listeners cancel, runs the subclass hook applyTransitionFrame,
 * then fades alpha. The four onPage methods map push and pop directions to the forward and isIn
 * flags. transitioningActiveCount rises when an animation starts and falls when it ends, which
 * backs isInTransitioning. At the end of a back-out animation the view is detached from its parent
 * and, for an ImageView, its bitmap is recycled; setters return T for chained configuration in
 * subclasses.
 */
package navigation.ui.transitions;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import navigation.ui.INavigatorTransition;

public class BaseTransition<T extends BaseTransition<?>> implements INavigatorTransition, Serializable {
	private static final long serialVersionUID = -683063281881856763L;
	/**
	 * Listeners are held weakly, so one no longer referenced elsewhere stops receiving calls.
	 */
	ArrayList<WeakReference<INavigatorTransitionListener>> listeners = new ArrayList<WeakReference<INavigatorTransitionListener>>();
	@Expose
	int durationInMilliseconds = 800;

	@Expose
	int startDelayInMilliseconds = 0;

	@Expose
	public int transitioningActiveCount = 0;

	@Expose
	boolean pageOutAnimation = true;

	@Expose
	boolean withAlphaFade = true;
	
	/**
	 * Holds the ordinal of a subclass enum; 2 is constTransitionDirRight for SlideTransition and
	 * constScaleY for ScaleTransition.
	 */
	@Expose
	int transitionType = 2;

	View animate(final View view, final boolean forward, final boolean isIn, int type) {
		if (view != null) {
			Animation transition = new Animation() {
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					super.applyTransformation(interpolatedTime, t);
					if (view != null) {
						updateFrame(this, interpolatedTime, view, isIn, forward, type);
					}
				}
			};
			transition.setDuration(durationInMilliseconds);
			// Only forward transitions wait for startDelayInMilliseconds; back transitions start
			// at once.
			if (forward) {
				transition.setStartOffset(startDelayInMilliseconds);
			}
			// OvershootInterpolator(1.5f) drives progress past 1 before it settles, so frame
			// progress can briefly exceed 1.
			transition.setInterpolator(new OvershootInterpolator(1.5f));
			transition.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					transitioningActiveCount++;
					for (WeakReference<INavigatorTransitionListener> ll : listeners) {
						INavigatorTransitionListener l = ll.get();
						if (l != null) {
							// A listener returning true cancels the animation.
							if (l.onTransitionStart(BaseTransition.this, isIn)) {
								arg0.cancel();
							}
						}
					}
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					View loadFinishView = view;

					// forward false with isIn false is the back-out case, whose view is discarded.
					if (!forward && !isIn) {							
						if (ImageView.class.isAssignableFrom(loadFinishView.getClass())) {
							ImageView imgv = (ImageView) loadFinishView;
							if ((imgv.getDrawable() != null) && (BitmapDrawable.class.isAssignableFrom(imgv.getDrawable().getClass()))) {
								BitmapDrawable disposeBm = (BitmapDrawable) imgv.getDrawable();
								if ((disposeBm.getBitmap() != null) && (!disposeBm.getBitmap().isRecycled())) {
									disposeBm.getBitmap().recycle();
								}
								imgv.setImageDrawable(null);
							}
						}
						((ViewGroup) loadFinishView.getParent()).removeView(loadFinishView);
					}
					for (WeakReference<INavigatorTransitionListener> ll : listeners) {
						INavigatorTransitionListener l = ll.get();
						if (l != null) {
							l.onTransitionFinished(BaseTransition.this, isIn);
						}
					}
					transitioningActiveCount--;
					loadFinishView.setVisibility(View.VISIBLE);
				}
			});
			view.startAnimation(transition);
			// Applies the end frame (progress 1) at once; passing null skips the listener
			// callbacks.
			updateFrame(null, 1, view, isIn, forward, type);
		}
		return view;
	}

	protected void applyTransitionFrame(Animation transition, float pageProgress, View view, boolean in ,boolean forward, int type) {
	}

	@Override
	public void addListener(INavigatorTransitionListener l) {
		listeners.add(new WeakReference<INavigatorTransitionListener>(l));
	}

	void updateFrame(Animation transition, float percent, View view, boolean in, boolean forward, int type) {
		if (transition != null) {
			for (WeakReference<INavigatorTransitionListener> ll : listeners) {
				INavigatorTransitionListener l = ll.get();
				if (l != null) {
					if (l.onTransitioning(this, in, percent)) {
						transition.cancel();
					}
				}
			}
		}
		// The hook gets raw progress, and only the alpha below is inverted for outgoing views, so
		// an outgoing view at 0.25 has alpha 0.75.
		applyTransitionFrame(transition, percent, view, in, forward, type);
		if (!in) {
			percent = 1 - percent;
		}
		if(withAlphaFade){
			view.setAlpha(percent);
		}
		// Shows a view hidden by prepareView once it has been laid out with a width.
		if (view.getWidth() > 0 && view.getVisibility() == View.INVISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getDurationInMilliseconds() {
		return durationInMilliseconds;
	}

	public int getTransitionType() {
		return transitionType;
	}

	@Override
	public boolean isInTransitioning() {
		return transitioningActiveCount > 0;
	}

	public boolean isPageOutAnimation() {
		return pageOutAnimation;
	}

	@Override
	public View onPageBackIn(View view) {
		// pageOutAnimation governs both animations of the page being covered and uncovered:
		// back-in here and forward-out below.
		if (pageOutAnimation) {
			return animate(view, false, true, transitionType);
		} else {
			return null;
		}
	}

	@Override
	public View onPageBackOut(Context context, View view) {
		if (view != null) {
			return animate(view, false, false, transitionType);
		} else {
			return null;
		}
	}

	@Override
	public View onPageForwardIn(View view) {
		return animate(view, true, true, transitionType);
	}

	@Override
	public View onPageForwardOut(Context context, View view) {
		if (pageOutAnimation && view != null) {
			return animate(view, true, false, transitionType);
		} else {
			return null;
		}
	}

	@Override
	public void prepareView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void removeListener(INavigatorTransitionListener l) {
		Iterator<WeakReference<INavigatorTransitionListener>> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			INavigatorTransitionListener l0 = iterator.next().get();
			// Matches by identity and removes every matching entry, duplicates included.
			if (l0 == l) {
				iterator.remove();
			}
		}
	}

	public T setDurationInMilliseconds(int durationInMilliseconds) {
		this.durationInMilliseconds = durationInMilliseconds;
		// The unchecked cast lets chained calls keep the subclass type, so a SlideTransition
		// setter chain can end in setTransitionType.
		return (T) this;
	}

	public T setPageOutAnimation(boolean pageOutAnimation) {
		this.pageOutAnimation = pageOutAnimation;
		return (T) this;
	}

	public T setStartDelayInMilliseconds(int startDelayInMilliseconds) {
		this.startDelayInMilliseconds = startDelayInMilliseconds;
		return (T) this;
	}

	public T setWithAlphaFade(boolean withAlphaFade) {
		this.withAlphaFade = withAlphaFade;
		return (T) this;
	}
}
