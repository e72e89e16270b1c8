/*
 * Shows a row of pages supplied by a weakly held SwipeViewController. Only a window of bufferSize
 * pages on each side of the active one is kept, as ContainerView children of flViewCollection, and
 * each page is placed at a fraction of the collection width. User and programmatic moves go
 * through animateViews, which calls switchToView and so shiftViews one index at a time; the
 * window, dot indicators and controller callbacks are therefore updated for each index on the way.
 * refreshViews rebuilds everything from the controller on attach and on notifyDataSetChanged, and
 * does nothing until a controller is set. slideShow drives shiftViews directly from ticks posted
 * on this view.
 */
package com.libs.userInterfaces;

import app.text.CommonHelpers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galdador.interfaces.E_DraggingDirection;
import com.galdador.interfaces.SwipeViewController;
import com.galdador.logger.Utils.Utils;
import com.libs.R;
import com.libs.framworks.BaseOnTouchListener;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Universal swipe view. Views are supplied by a {@link SwipeViewController}.
 *
 */
public class BaseSwipeView extends RelativeLayout {

    /**
     * Held weakly, so this view does not keep the controller alive; every use re-reads get(), and
     * several methods return early once it has been cleared.
     */
    protected WeakReference<SwipeViewController> controllerRef;

    /**
     * Index of the active page; -1 means nothing is shown yet, so the first animateViews walk
     * starts below page 0.
     */
    protected int currentIndex = -1;

    protected float leftEdgeStop = -1f;
    protected float leftStop = 0f;
    protected float activeStop = 0f;
    protected float nextStop = 1f;
    protected float farStop = 1f;

    private static final String TAG = BaseSwipeView.class.getName();

    /**
     * Holds one dot ImageView per page, rebuilt in refreshViews and restyled on every shift.
     */
    private LinearLayout llIndicator;

    private boolean isShowIndicator = true;

    public FrameLayout flViewCollection;

    /**
     * Judges swipes for the whole view; onInterceptTouchEvent consults it before children see each
     * event.
     */
    BaseOnTouchListener touchListener;

    /**
     * When true, every non-active page is dimmed by fading its ContainerView mask to half opacity.
     */
    boolean maskInactiveViews = false;

    /**
     * Drawable for the dots; its selected state marks the active page.
     */
    private int indicatorResource = R.drawable.main_header_section_show_dot_state;

    /**
     * Stays 0 when the controller has no pages, which is then what computeInitViewIndex returns.
     */
    private int initViewIndex = 0;

    public BaseSwipeView(Context context) {
        super(context);
        initViews();
    }

    public BaseSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BaseSwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public BaseSwipeView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        initViews();
    }

    /**
     * Stores the controller before initViews; pages are built later, when the view is attached and
     * refreshViews runs.
     */
    public BaseSwipeView(Context context, SwipeViewController controller) {
        super(context);
        setSwipeViewController(controller);
        initViews();
    }

    /**
     * Called before the first time the views are loaded. Should determine the first view to show.
     */
    protected int computeInitViewIndex() {
        // Starts on the last page: with 5 pages the first walk goes from -1 up to index 4,
        // shifting through each page on the way.
        if (controllerRef.get().getViewCount() > 0) {
            initViewIndex = controllerRef.get().getViewCount() - 1;
        }
        return initViewIndex;
    }

    protected View createContainerView(int viewIndex) {

        if (controllerRef.get() == null) return null;

        ContainerView cv = new ContainerView(getContext());

        // position ties the container to its controller index; shiftViews matches and trims
        // containers by it, and a tap moves to it.
        cv.position = viewIndex;

        // We must set the LayoutParam properly before adding to another view.
        cv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The new container already holds its mask, so getChildCount() - 1 is 0 and the page view
        // goes beneath the mask, which can then dim it.
        cv.addView(controllerRef.get().getView(viewIndex), cv.getChildCount() - 1);


        return cv;
    }

    void refreshViews(boolean animated) {

        // Both checks keep a refresh from doing anything until a controller is set, and after it
        // has been cleared.
        if (this.controllerRef == null) return;

        if (controllerRef.get() == null) return;

        // Reset currentIndex.
        currentIndex = -1;


        // All containers are discarded, so the walk below recreates them through the controller.
        flViewCollection.removeAllViews();
        llIndicator.removeAllViews();

        // One dot per page, each with a left margin of 8 scaled by the device density from Utils.
        for (int i = 0; i < controllerRef.get().getViewCount(); i++) {
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(indicatorResource);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) (Utils.getDeviceDensity() * 8), 0, 0, 0);
            iv.setLayoutParams(params);

            if (llIndicator != null)
                llIndicator.addView(iv);
        }

        // currentIndex was just reset to -1, so the start index always comes from
        // computeInitViewIndex here.
        if (this.controllerRef != null) {
            animateViews(currentIndex == -1 ? computeInitViewIndex() : currentIndex, animated);
        }


    }

    /**
     * Set only by switchToView; slideShow shifts only after more than twice its delay has passed
     * since this time.
     */
    Date lastSwitchTime = new Date();

    /**
     * Pages kept on each side of the active one; with 4 and page 6 of 10 active, pages 2 to 9 are
     * kept.
     */
    int bufferSize = 4;

    boolean detached = false;

    /**
     * When true, slideShow posts no further tick.
     */
    boolean slideShowStopped = false;

    int slideShowChain = 0;

    /**
     * Records the switch time so slideShow holds off after user or programmatic moves; slideShow
     * calls shiftViews directly and leaves this time unchanged.
     */
    void switchToView(final boolean forward, final boolean animated) {


        shiftViews(forward, animated);

        lastSwitchTime = new Date();
    }

    /**
     * Steps one index per pass because shiftViews moves currentIndex by at most one, so the pages
     * in between are created and the controller is told of each. viewIndex must lie in 0 to
     * count-1: shiftViews clamps currentIndex to that range, and the loop ends only when the two
     * are equal. With no pages the loop does not run.
     */
    public void animateViews(int viewIndex, final boolean animated) {

        while (controllerRef.get().getViewCount() > 0 && currentIndex != viewIndex) {

            switchToView(viewIndex > currentIndex, animated);
        }


    }

    /**
     * Inflates swipe_layout into this layout and caches its indicator row and page container;
     * every constructor runs it before any refresh.
     */
    protected final void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.swipe_layout, this, true);

        llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);

        flViewCollection = (FrameLayout) findViewById(R.id.fl_view_collection);

        touchListener = new BaseOnTouchListener(this) {


            @Override
            public Boolean onSwipeLeft() {
                // Advances only when a next page exists; on the last page the swipe is still
                // reported handled.
                if (controllerRef.get() != null) {
                    if (currentIndex + 1 < controllerRef.get().getViewCount()) {
                        animateViews(currentIndex + 1, true);
                    }
                }

                return true;
            }

            @Override
            public Boolean onSwipeRight() {

                // Goes back only from page 1 or later; on page 0 the swipe is still consumed.
                if (currentIndex > 0) {
                    animateViews(currentIndex - 1, true);
                }

                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Make this view handle the touch event and also tell its ancestral views
                // that it wants the following touch events. In this way, the parent views
                // won't intercept the horizontal dragging.
                if (getDraggingDirection(event) == E_DraggingDirection.horizontal) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                return super.onTouch(v, event);
            }
        };
    }

    /**
     * Direction of the last shift; slideShow reuses it to bounce between the ends.
     */
    boolean movingForward = true;

    void shiftViews(boolean forward, final boolean animated) {

        if (controllerRef.get() == null) return;

        // Update currentIndex
        movingForward = forward;
        // Clamped to 0..count-1, so moving forward from the last page or backward from page 0
        // leaves currentIndex unchanged.
        currentIndex = forward ? Math.min(currentIndex + 1, controllerRef.get().getViewCount() - 1) : Math.max(currentIndex - 1, 0);

        // Decide the range of the views that we want to have.
        int startIndex = Math.max(currentIndex - bufferSize, 0);
        int endIndex = Math.min(currentIndex + bufferSize, controllerRef.get().getViewCount() - 1);

        // Remove unnecessary views.
        if (flViewCollection.getChildCount() > 0) {

            ContainerView firstView;

            // Children stay sorted by position, because forward shifts append and backward shifts
            // insert at 0, so the trailing end holds the page farthest behind; at most one page
            // leaves per shift, which fits the one-step moves of animateViews.
            if (forward) {
                firstView = (ContainerView) flViewCollection.getChildAt(0);
                if (firstView.position < currentIndex - bufferSize) {
                    flViewCollection.removeView(firstView);
                }
            } else {
                firstView = (ContainerView) flViewCollection.getChildAt(flViewCollection.getChildCount() - 1);
                if (firstView.position > currentIndex + bufferSize) {
                    flViewCollection.removeView(firstView);
                }
            }
        }


        // Add desired views
        for (int j = startIndex; j <= endIndex; j++) {

            ContainerView found = null;

            // Find out whether the desired view already exists.
            for (int i = 0; i < flViewCollection.getChildCount(); i++) {

                ContainerView cv = (ContainerView) flViewCollection.getChildAt(i);

                if (cv.position == j) {
                    found = cv;
                    break;
                }
            }


            // If the view does not exist yet, create one.
            if (found == null) {

                // New containers are appended when moving forward and inserted first when moving
                // backward, keeping children ordered by position.
                found = (ContainerView) createContainerView(j);

                if (forward) {
                    flViewCollection.addView(found);
                } else {
                    flViewCollection.addView(found, 0);
                }
            }


            final ContainerView container = found;
            final int index = j;

            // Horizontal stop position as a fraction of the collection width.
            float stopFraction = 0;
            // With active page 3: pages 0 to 2 get leftStop, page 3 activeStop, page 4 nextStop,
            // and pages 5 and up farStop. An active page 0 takes leftStop instead of activeStop.
            if (j <= currentIndex - 1) {
                stopFraction = j < 0 ? leftEdgeStop : leftStop;
            } else if (j == currentIndex) {
                stopFraction = j > 0 ? activeStop : leftStop;
            } else if (j == currentIndex + 1) {
                stopFraction = nextStop;
            } else {
                stopFraction = j >= currentIndex + 2 ? farStop : 0;
            }


            // Only views within three of the active one stay opaque, whether or not they slide.
            container.setAlpha(j >= currentIndex - 3 && j <= currentIndex + 3 ? 1 : 0);

            final float destinationStopFraction = stopFraction;

            // Positions are applied in a main-thread post, so getWidth() is read when the runnable
            // runs rather than during this loop.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    // Sets the mask fade delay. Moving forward to active page 6, page 5 gives 7 -
                    // 5 = 2 and waits 300 ms, while page 9 gives -2, which is clamped to no delay.
                    // Moving backward uses index - (currentIndex - 1).
                    int destination = !forward ? index - (currentIndex - 1) : (currentIndex + 1) - index;

                    // Pages already at their stop are left alone, so repeated shifts don't restart
                    // their animations.
                    if (container.getX() != destinationStopFraction * flViewCollection.getWidth()) {


                        if (animated) {

                            // Only pages within two of the active one slide, for 800 ms with
                            // overshoot; pages farther away jump straight to their stop.
                            if (index >= currentIndex - 2) {
                                if (index <= currentIndex + 2) {
                                    ObjectAnimator animator = ObjectAnimator.ofFloat(container, "X", destinationStopFraction * flViewCollection.getWidth()).setDuration(800);
                                    animator.setInterpolator(new OvershootInterpolator(1.5f));
                                    animator.start();
                                } else {
                                    container.setX(destinationStopFraction * flViewCollection.getWidth());

                                }
                            } else {
                                container.setX(destinationStopFraction * flViewCollection.getWidth());

                            }

                        } else {

                            container.setX(destinationStopFraction * flViewCollection.getWidth());
                        }
                    }


                    // The active page's mask fades to clear and the others fade to half black,
                    // over 400 ms after the computed delay.
                    if (maskInactiveViews)
                        container.mask.animate().alpha(index == currentIndex ? 0 : 0.5f).setDuration(400).setStartDelay(150 * Math.max(0, destination)).start();
                }

            });

        }

        // Update indicators
        for (int i = 0; i < llIndicator.getChildCount(); i++) {
            ImageView iv = (ImageView) llIndicator.getChildAt(i);
            // The resource is set again on each shift so that a later setIndicatorResource reaches
            // dots that already exist.
            iv.setImageResource(getIndicatorResource());
            iv.setSelected(i == currentIndex);
        }


        // onViewSwitching fires at once. onViewSwitched follows 800 ms later, the length of the
        // slide, with the index captured now so that later shifts don't change what it reports.
        controllerRef.get().onViewSwitching(currentIndex);

        final int activeIndex = currentIndex;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (controllerRef != null && controllerRef.get() != null) {
                    controllerRef.get().onViewSwitched(activeIndex);
                }
            }
        }, 800);

    }

    public int getIndicatorResource() {
        return indicatorResource;
    }

    public boolean isMaskInactiveViews() {
        return maskInactiveViews;
    }

    public boolean isShowIndicator() {
        return isShowIndicator;
    }

    public void moveNext(boolean animated) {

        if (controllerRef.get() == null) return;

        // The target is clamped to the last page so the animateViews loop can reach it.
        animateViews(Math.min(currentIndex + 1, controllerRef.get().getViewCount() - 1), animated);
    }

    public void movePrev(boolean animated) {
        // From -1 or 0 the target is page 0.
        animateViews(Math.max(currentIndex - 1, 0), animated);
    }

    public void moveTo(int index, boolean animated) {

        if (controllerRef.get() == null) return;

        // Out-of-range indexes are ignored, which keeps the animateViews loop finite.
        if (index < controllerRef.get().getViewCount() && index >= 0) {
            animateViews(index, animated);
        }
    }

    public void notifyDataSetChanged(boolean animate) {
        refreshViews(animate);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;

        // Attaching rebuilds every page and walks, animated, to the start page.
        refreshViews(true);
    }

    @Override
    protected void onDetachedFromWindow() {

        // Stops slideShow from shifting until the view is attached again; its rescheduling goes on.
        detached = true;

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // When the listener reports an event handled, this layout intercepts it and takes the
        // gesture from its children.
        boolean handled = touchListener.onTouch(this, ev) ? true : super.onInterceptTouchEvent(ev);

        return handled;

    }

    public void setBufferSize(int bufferSize) {
        // Takes effect on the next shift; containers outside the new window are trimmed at most
        // one per shift.
        this.bufferSize = bufferSize;
    }

    public void setIndicatorResource(int indicatorResource) {
        this.indicatorResource = indicatorResource;
    }

    public void setMaskInactiveViews(boolean maskInactiveViews) {
        this.maskInactiveViews = maskInactiveViews;
    }

    /**
     * Fractions of the collection width, applied from the next shift; with nextStop 0.9 the next
     * page's left edge sits 90% across, so a tenth of it shows.
     */
    public void setStopState(float leftEdgeStop, float leftStop, float activeStop, float nextStop, float farStop) {
        this.leftEdgeStop = leftEdgeStop;
        this.leftStop = leftStop;
        this.activeStop = activeStop;
        this.nextStop = nextStop;
        this.farStop = farStop;
    }

    public void setSwipeViewController(SwipeViewController controller) {
        this.controllerRef = new WeakReference<>(controller);
    }

    public void showIndicator(boolean isShowIndicator) {
        this.isShowIndicator = isShowIndicator;

        if (llIndicator != null)
            llIndicator.setVisibility(isShowIndicator ? VISIBLE : GONE);
    }

    /**
     * Bounces between the ends: starting on page 2 of 3, the pages go 1, 0, 1, 2, 1. A shift
     * happens only when more than delay * 2 ms have passed since the last switchToView; with a
     * delay of 3000 it waits over 6000 ms after a swipe, then shifts on every tick, because its
     * own shifts leave lastSwitchTime alone.
     */
    public void slideShow(final long delay) {


        if (controllerRef != null && controllerRef.get() != null) {

            if (currentIndex + 1 == controllerRef.get().getViewCount()) {
                movingForward = false;
            }

            if (currentIndex == 0) {
                movingForward = true;
            }

            if (!detached && CommonHelpers.currentTimeMillis() - lastSwitchTime.getTime() > delay * 2) {
                shiftViews(movingForward, true);
            }

            if (slideShowStopped) {
                return;
            }

            // Each tick schedules the next one on this view's queue; a later start ends this chain.
            final int chain = slideShowChain;
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chain == slideShowChain)
                        slideShow(delay);
                }
            }, delay);
        }
    }

    /**
     * Bumping the chain orphans any tick already posted, so only the newest chain keeps running.
     */
    public void startSlideShow(long delay) {
        slideShowStopped = false;
        slideShowChain++;
        slideShow(delay);
    }

    /**
     * Wraps one page with a dimming mask and the page's controller index.
     */
    class ContainerView extends FrameLayout {

        public View mask;

        public ContainerView(Context context) {
            super(context);
            setupView();
        }

        public ContainerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupView();
        }

        public ContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setupView();
        }

        public ContainerView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
            super(context, attrs, defStyleAttr,defStyleRes);
            setupView();
        }

        int position = -1;

        /**
         * Lets the anonymous listener below reach the enclosing swipe view, since this inside it
         * is the listener.
         */
        final BaseSwipeView getOuter() {
            return BaseSwipeView.this;
        }

        void setupView() {

            // Create dimmer mask.
            mask = new View(getContext());
            mask.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mask.setBackgroundColor(Color.BLACK);
            mask.setAlpha(0);
            // The mask is the first child, so page views inserted at index 0 sit beneath it.
            addView(mask);

            // Set on touch listener.
            setOnTouchListener(new BaseOnTouchListener(this) {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    // A tap on an inactive page makes it active; the tap gets here because such
                    // containers intercept touches.
                    getOuter().animateViews(position, true);

                    return true;
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {


            // Inactive containers take every touch from their page content, so only the active
            // page is interactive.
            return currentIndex == position ? false : true;
        }
    }


}
