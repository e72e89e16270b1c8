/*
 * Draws on a background thread that wakes every drawRate milliseconds and calls drawFrame with a
 * locked canvas when a redraw was asked for or forced and the surface exists. Surface callbacks
 * set surfaceReady. Detaching from the window stops the thread and reattaching starts a new one.
 * Touch handling records the down point and time, calls onTap for short presses with little
 * movement, and calls onTouchMove for moves after the first.
 */
package com.libs.framworks;

import app.text.CommonHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galdador.logger.Utils.Utils;

import java.util.Date;

public class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public AlertDialog.Builder alertDialogBuilder;
    protected Point touchDownPoint;
    protected Date touchDownTime;
    protected Point lastTouchPoint;
    /**
     * Set by the surface callbacks on the UI thread and read by the draw thread, hence volatile.
     */
    volatile boolean surfaceReady;
    /**
     * The loop runs only while this still refers to its own thread, so starting a new thread ends
     * an older one.
     */
    volatile Thread drawThread;
    volatile boolean suspended;
    volatile boolean stopRequested;
    /**
     * Sleep between checks in milliseconds; 30 gives roughly 33 checks a second.
     */
    volatile long drawRate;
    /**
     * Cleared after each unsuspended pass even when no frame was drawn because the surface was not
     * ready.
     */
    volatile boolean needsRedraw;
    /**
     * While true, every pass draws whatever needsRedraw holds.
     */
    volatile boolean forcedDraw;

    public BaseSurfaceView(final Context context) {
        super(context);
        surfaceReady = false;
        drawThread = null;
        suspended = false;
        stopRequested = false;
        drawRate = 30;
        needsRedraw = true;
        forcedDraw = false;
        this.initialize();
    }

    public BaseSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        surfaceReady = false;
        drawThread = null;
        suspended = false;
        stopRequested = false;
        drawRate = 30;
        needsRedraw = true;
        forcedDraw = false;
        this.initialize();
    }

    public BaseSurfaceView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        surfaceReady = false;
        drawThread = null;
        suspended = false;
        stopRequested = false;
        drawRate = 30;
        needsRedraw = true;
        forcedDraw = false;
        this.initialize();
    }

    void initialize() {
        getHolder().addCallback(this);
        // The thread starts at construction and waits for surfaceCreated before drawing.
        this.startDrawThread();
        alertDialogBuilder = new AlertDialog.Builder(getContext());
    }

    protected void drawFrame() {
    }

    protected void drawFrame(final Canvas canvas) {
        drawFrame();
    }

    protected Boolean onTap() {
        return false;
    }

    protected Boolean onTouchMove() {
        return false;
    }

    void startDrawThread() {
        this.drawThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread also ends when the context is not an Activity or the activity is
                // finishing.
                while (!stopRequested && drawThread == Thread.currentThread()) {
                    SystemClock.sleep(drawRate);
                    if (!suspended) {
                        // stop drawing once the hosting activity is gone
                        if (getContext() == null || !Activity.class.isAssignableFrom(getContext().getClass()) || ((Activity) getContext()).isFinishing()) {
                            return;
                        }
                        if (forcedDraw || needsRedraw) {
                            if (surfaceReady) {
                                final SurfaceHolder holder = getHolder();
                                // lockCanvas can return null, for example while the surface is
                                // being torn down; that pass then draws nothing.
                                final Canvas canvas = holder.lockCanvas();
                                if (canvas != null) {
                                    try {
                                        // drawFrame receives the locked canvas. Exceptions are
                                        // swallowed so one bad frame does not end the thread.
                                        drawFrame(canvas);
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                    // Posted even after a failed drawFrame, so the canvas lock is
                                    // always released.
                                    holder.unlockCanvasAndPost(canvas);
                                }
                            }
                        }
                        needsRedraw = false;
                    }
                }
            }
        });
        this.drawThread.start();
    }

    public void forceDraw(final boolean b) {
        this.forcedDraw = b;
    }

    public long getDrawRate() {
        return this.drawRate;
    }

    public void invalidateSurfaceView() {
        this.needsRedraw = true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.touchDownPoint = new Point((int) event.getX(), (int) event.getY());
                this.touchDownTime = new Date();
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.lastTouchPoint = null;
                final Point dp = new Point((int) event.getX(), (int) event.getY());
                // A tap needs release within 1000 ms and less than 20 of movement after dividing
                // by density. Example: density 3 and 45 px moved gives 15, so onTap runs.
                if (CommonHelpers.currentTimeMillis() - this.touchDownTime.getTime() < 1000L && Utils.getDistances(dp, this.touchDownPoint) / Utils.getDeviceDensity() < 20.0) {
                    this.onTap();
                    break;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The first move after an up has no previous point, so it only records one.
                if (this.lastTouchPoint != null) {
                    final Point dp = new Point((int) event.getX(), (int) event.getY());
                    this.onTouchMove();
                }
                this.lastTouchPoint = new Point((int) event.getX(), (int) event.getY());
                break;
            }
        }
        // Returning true keeps the down, move and up events coming to this view.
        return true;
    }

    public void setDrawRate(final long millis) {
        this.drawRate = millis;
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        this.surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        this.surfaceReady = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only restarts after a detach, because the constructor already started a thread.
        if (this.stopRequested) {
            this.stopRequested = false;
            this.startDrawThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The draw thread sees this at its next check and exits.
        this.stopRequested = true;
        super.onDetachedFromWindow();
    }

    /**
     * The thread keeps waking while suspended but skips drawing and leaves needsRedraw as it is.
     */
    public void suspend(final boolean suspend) {
        this.suspended = suspend;
    }
}
