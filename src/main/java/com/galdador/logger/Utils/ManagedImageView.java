/*
 * A view that shows an image fetched from a URL on a shared thread pool and spins an optional
 * loading drawable while it waits. setSrcUrl raises workerId and stamps a new ImageJob with it.
 * After 100 ms, prepareImageBitmap runs on the main thread and re-posts itself until the view is
 * laid out, giving up after 10 s. Once laid out, it hands the fetch, sized to the view, to the
 * executor, and loadDrawable posts the result back to the main thread. The result is applied only
 * if the job's id still equals workerId. The direct setImage* setters are blocked. Detaching
 * clears the image after 1.5 s unless the view is attached again, and attaching again reloads when
 * no drawable is present.
 */
package com.galdador.logger.Utils;

import app.text.CommonHelpers;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galdador.interfaces.BaseRunnable;
import com.galdador.logger.R;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ManagedImageView extends BaseImageView {
    public interface I_ManagedImageCallbacks {
        /**
         * Called on the main thread with the new drawable just before it is set on the view, and
         * only for the job that is still current.
         */
        void onComplete(BaseBitmapDrawable drawable);
    }

    /**
     * When non-null, turns the loading animation on (see isUseLoadingAnimation) and serves as the
     * background while a load is pending.
     */
    protected Drawable loadingDrawable;
    /**
     * 4x5 color matrix mapping each RGB channel c to 255 - c and leaving alpha unchanged, so white
     * becomes black and black becomes white.
     */
    private static final float NEGATIVE[] = {
            -1.0f, 0, 0, 0, 255, 0, -1.0f, 0, 0, 255, 0, 0, -1.0f, 0, 255,
            0, 0, 0, 1.0f, 0,
    };
    /**
     * Replaced on every full setSrcUrl call, possibly with null by the two-argument overload.
     */
    I_ManagedImageCallbacks callbacks;
    ImplemetationHolder holder; // this is the image loader that use in this class
    /**
     * Shared by all instances: incremented when a job gives up waiting for layout, decremented
     * when an executor task starts; reported by the developer-mode toast.
     */
    static int loadingCount = 0;
    /**
     * Created at most once per process, and only in developer mode.
     */
    static Timer debugTimer;
    /**
     * With an unbounded LinkedBlockingQueue the pool adds threads only past its 5 core threads
     * when the queue is full, so extra tasks wait in the queue.
     */
    static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Runs on a worker thread; a null drawable only stops the animation and shows nothing.
     */
    private void loadDrawable(final BaseBitmapDrawable drawable, final ImageJob job) {

        // View methods and the shared fields below must be touched on the main thread, hence the
        // post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                ManagedImageView.this.stopLoadingAnimation();
                activeLoads--;
                // The second post applies the drawable on a later main-loop pass, after the
                // animation has been stopped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the load of the latest job applies its drawable and fires the
                        // callback.
                        if (drawable != null && job.checkWorkerID(workerId)) {
                            if (callbacks != null)
                                callbacks.onComplete(drawable);
                            // Goes to the superclass because this class's own setImageDrawable is
                            // blocked.
                            ManagedImageView.super.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread; date marks the start of the attempt chain and is passed unchanged
     * into each retry, so the 10 s limit counts from the first try.
     */
    private void prepareImageBitmap(final ImageJob job, final Date date) {

        // a newer setSrcUrl call has replaced this job
        if (!job.checkWorkerID(workerId)) {
            return;
        }

        // not laid out yet: retry on the main thread for up to 10 seconds
        if (!laidOut) {
            // For example, a job started at t=0 re-posts itself each main-loop pass until t=10000
            // ms, then falls through and only stops the animation.
            if (job.checkWorkerID(workerId)
                    && CommonHelpers.currentTimeMillis() - date.getTime() <= 10 * 1000) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ManagedImageView.this.prepareImageBitmap(job, date);
                    }

                });

            } else {
                loadingCount++;
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        ManagedImageView.this.stopLoadingAnimation();
                    }
                });
            }

            return;
        }

        // Counts loads in flight for this view; loadDrawable decrements it.
        activeLoads++;


        if (Utils.getDevelopMode() && debugTimer == null) {

            debugTimer = new Timer();
            debugTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    Utils.toastText(
                            CommonHelpers.newBuilderFromString("prepareImageBitmapCount: (").append(
                                    ManagedImageView.loadingCount).append(")").toString(), false);
                }
            }, 0, 60 * 1000);
        }

        // Started before queuing so the spinner shows while the task waits for a pool thread.
        this.startLoadingAnimation();

        executor.execute(new Runnable() {
            @Override
            public void run() {

                loadingCount--;
                // The view size at run time becomes the requested bitmap size.
                int w = ManagedImageView.this.getWidth();
                int h = ManagedImageView.this.getHeight();

                long t = System.nanoTime();
                String urlStr = job.getUrlString().replace("http://rest.service.example/",
                        CommonHelpers.newBuilderFromString("https://").append(
                                VariableStore.restHostUrl).append("/").toString());

                if (Utils.getDevelopMode()) {
                }

                Bitmap bitmap = null;
                if (holder != null) {
                    bitmap = holder.getBitmapFromNetwork(urlStr, w, h);
                    loadDrawable(new BaseBitmapDrawable(ManagedImageView.this.getResources(), bitmap), job);
                } else {
                    // Without a holder nothing is fetched; the animation stops and the old image
                    // stays cleared.
                    loadDrawable(null, job);
                }
                if (Utils.getDevelopMode() == true)
                    CommonHelpers.newBuilderFromString("workingTime: prepareImageBitmap(").append(
                            job.getUrlString()).append(") : ").append(
                            (System.nanoTime() - t) / 1000000).append("ms").toString();
            }
        });

    }

    /**
     * Reads the "read_mode" preference: night mode is on when it parses to the id
     * R.string.read_mode_night, and a non-numeric, non-empty value makes parseInt throw. A null
     * view is ignored, and the method returns true in every case that does not throw.
     */
    public static boolean setNightModeSingleView(View view) {

        boolean nightMode;
        if (view != null) {

            if (TextUtils.isEmpty(Utils.getPrefValue("read_mode"))) {
                nightMode = false;
            } else {
                nightMode = (R.string.read_mode_night == Integer.parseInt(
                        Utils.getPrefValue("read_mode")));
            }
            ColorMatrixColorFilter colorFilter = null;

            if (nightMode) {
                ColorMatrix colorMatrix1 = new ColorMatrix();
                colorMatrix1.setSaturation(0f);
                ColorMatrix colorMatrix2 = new ColorMatrix(colorMatrix1);
                ColorMatrix colorMatrix3 = new ColorMatrix(ManagedImageView.NEGATIVE);
                // postConcat applies desaturation first and then NEGATIVE, so each pixel is turned
                // gray and then inverted.
                colorMatrix2.postConcat(colorMatrix3);
                Paint paint = new Paint();
                colorFilter = new ColorMatrixColorFilter(colorMatrix2);
                paint.setColorFilter(colorFilter);
                view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
            } else {
                // Clearing the paint removes any night filter set earlier while keeping the
                // hardware layer.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }


        }
        return true;
    }

    /**
     * Set by onLayout and never reset; prepareImageBitmap waits on it.
     */
    boolean laidOut = false;
    boolean skipRequestLayout = false;
    /**
     * Rotates the whole view from 0 to 359 degrees over 3 s; startLoadingAnimation makes it repeat
     * forever.
     */
    ObjectAnimator loadingAnimator =ObjectAnimator.ofFloat(this, "rotation", 0f, 359f)
            .setDuration(3000);
    /**
     * Checked by the delayed clear scheduled in onDetachedFromWindow.
     */
    boolean detached = false;
    ImageJob imageJob;

    /**
     * Pairs a URL with the workerId that was current when the job was made; checkWorkerID compares
     * it with the view's present counter to tell whether the job is stale.
     */
    class ImageJob {

        String url;
        public int _workerID;

        public ImageJob(String url, int id, ManagedImageView managedImageView) {
            super();
            if (Utils.getDevelopMode() == true) {
                if (TextUtils.isEmpty(url))
                    Utils.toastText("Empty Image Url!!", true);
            }
            this.url = url;
            this._workerID = id;
            new WeakReference<>(managedImageView);

        }

        @Override
        public String toString() {
            return url == null ? "" : url.toString();
        }

        @Override
        public boolean equals(Object o) {
            // Compares URL strings, so a null URL equals ""; o must be non-null.
            return this.toString().equals(o.toString());
        }

        public String getUrlString() {
            return url;
        }

        public boolean checkWorkerID(int myID) {
            return this._workerID == myID;
        }


    }

    public ManagedImageView(Context context) {
        super(context);
    }


    public ManagedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManagedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    int activeLoads = 0;

    @SuppressLint("NewApi")
    private void startLoadingAnimation() {
        if (!isUseLoadingAnimation())
            return;

        if (loadingDrawable != null) {

            super.setImageDrawable(null);// clear current image
            // API levels above 14 use setBackground; the rest use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                setBackground(loadingDrawable);

            } else {
                setBackgroundDrawable(loadingDrawable);
            }
            loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            loadingAnimator.start();
        }

    }

    @SuppressLint("NewApi")
    final void stopLoadingAnimation() {
        if (loadingDrawable != null) {
            clearAnimation();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                setBackground(null);
            } else {
                setBackgroundDrawable(null);
            }
            // Seeking to 0 before cancel sets the rotation back to 0 degrees; cancel alone would
            // leave the view tilted.
            this.loadingAnimator.setCurrentPlayTime(0L);
            this.loadingAnimator.cancel();
        }

    }

    public void clearImage() {
        super.setImageDrawable(null); // clear current image
        this.stopLoadingAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After 1500 ms the image is cleared only if the view is still detached; attaching again
        // resets the flag and keeps the image.
        Utils.postDelaed(new BaseRunnable() {

            @Override
            public void BaseRun() {
                if (ManagedImageView.this.detached) {
                    ManagedImageView.this.clearImage();
                }
            }
        }, 1500);

        super.onDetachedFromWindow();
        detached = true;
    }


    @Override
    protected void onAttachedToWindow() {
        // When a job exists but the view shows nothing (for example after the delayed clear), the
        // load starts again with a fresh time limit. Any current drawable is cast to
        // BitmapDrawable.
        detached = false;
        if (this.imageJob != null && this.imageJob.getUrlString() != null) {
            BitmapDrawable thisBitmapDrawable = (BitmapDrawable) getDrawable();
            if (thisBitmapDrawable == null) {
                prepareImageBitmap(imageJob, new Date());
            }
            if (Utils.getDevelopMode() == true) {

                Bitmap thisBitmap = null;
                boolean thisBitmapexists = false,
                        thisBitmapDrawableexists = thisBitmapDrawable != null;
                boolean thisBitmapisRecycled = false;
                if (thisBitmapDrawableexists) {
                    thisBitmap = thisBitmapDrawable.getBitmap();
                    if (thisBitmap != null) {
                        thisBitmapexists = true;
                        if (thisBitmap.isRecycled()) {
                            thisBitmapisRecycled = true;
                        }
                    }
                }
                CommonHelpers.newBuilderFromString("onAttachedToWindow:")
                        .append("(thisBitmapDrawable ")
                        .append(thisBitmapDrawableexists ? "exists" : "not exists")
                        .append(")")
                        .append("(thisBitmap ")
                        .append(thisBitmapexists ? "exists" : "not exists")
                        .append(")")
                        .append("(thisBitmapisRecycled ").append(thisBitmapisRecycled ?
                                "isRecycled" :
                                "not isRecycled")
                        .append(")").toString();
                if (!thisBitmapDrawableexists) {
                    this.getClass().getName();
                }
            }

        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Lets pending prepareImageBitmap retries proceed.
        laidOut = true;
    }

    @Override
    public void requestLayout() {
        // While set, every requestLayout call on this view is dropped.
        if (!skipRequestLayout) {
            super.requestLayout();
        }
    }

    public boolean isUseLoadingAnimation() {
        return this.loadingDrawable != null;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public boolean isSkipRequestLayout() {
        return skipRequestLayout;
    }

    public void setSkipRequestLayout(boolean skipRequestLayout) {
        this.skipRequestLayout = skipRequestLayout;
    }

    /**
     * Starts at -1, so the first setSrcUrl call makes it 0.
     */
    int workerId = -1;

    int inSampleRatio = 1;

    public int getInSampleRatio() {
        return inSampleRatio;
    }

    public void setInSampleRatio(int inSampleRatio) {
        this.inSampleRatio = inSampleRatio;
    }

    public void setSrcUrl(String url, ImplemetationHolder implement) {
        setSrcUrl(url, null, implement);
    }

    /**
     * Raising workerId first makes every pending job stale. If an image is already shown for the
     * same URL, only the job is renewed with the new id and the image, holder and callbacks are
     * kept.
     */
    public void setSrcUrl(String url, I_ManagedImageCallbacks callbacks,
            ImplemetationHolder implement) {
        workerId++;
        if (Utils.getDevelopMode() == true) {
            getClass().getName();
            String message = "lastWorkerID: " + workerId;
        }
        if (getDrawable() != null) {
            // same image already shown, don't prepare again
            if (imageJob != null && imageJob.getUrlString().equals(url)) {
                this.imageJob = new ImageJob(url, workerId, this);
                return;

            }
        }
        this.imageJob = new ImageJob(url, workerId, this);
        this.holder = implement;
        this.callbacks = callbacks;
        // Blanks the previous image so it is not shown while the new one loads.
        clearImage();
        final ImageJob job = this.imageJob;

        ManagedImageView.setNightModeSingleView(ManagedImageView.this);

        // The Date is taken when the delayed task runs, so the 10 s layout wait counts from then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ManagedImageView.this.prepareImageBitmap(job, new Date());
            }

        }, 100);

    }


    @Override
    public void setImageURI(Uri uri) {
        // Blocked like the two setters below; callers are meant to use setSrcUrl or setSrcUri.
        Utils.forceExeption("warning", "Please use setSrc instead!");
    }

    public void setSrcUri(Uri uri) {
        // Bypasses the loader without raising workerId, so a pending URL job can still replace
        // this image.
        super.setImageURI(uri);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Utils.forceExeption("warning", "Please use setSrc instead!");
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Utils.forceExeption("warning", "Please use setSrc instead!");
    }

}
