/*
 * Wraps a VideoView inflated from video_layout inside a FrameLayout and reports playback events to
 * the hosting Activity, which must also implement the nested VideoController interface. The
 * VideoView is created lazily by the first startVideo call, which asks the controller for a URI or
 * a file path. After that, pauseVideo, stopVideo, setVisibility and detaching from the window all
 * act on that same view, and each does nothing while it is still null. The Activity and the
 * controller are held only through weak references to the context.
 */
package com.galdador.linking.businesstoday.main.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.galdador.linking.businesstoday.main.R;

import java.lang.ref.WeakReference;

public class BaseVideoLayout extends FrameLayout {

    /**
     * Implemented by the hosting context; getVideoUrl takes precedence over getVideoPath when both
     * return a source.
     */
    public interface VideoController {

        String getVideoPath();

        Uri getVideoUrl();

        void onPreStart();

        void onPauseVideo();

        void onStopVideo();

        void onCompletionVideo();

        void onErrorOccur();

    }

    private WeakReference<Activity> wfActivity;
    public final WeakReference<VideoController> wfVideoController;
    private VideoView vvVideoScreen;

    public BaseVideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Both casts require the context to be an Activity that implements VideoController,
        // otherwise construction fails with ClassCastException.
        wfActivity = new WeakReference<>((Activity) context);
        wfVideoController = new WeakReference<>((VideoController) context);
    }

    public BaseVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoLayout(Context context) {
        super(context);

        wfActivity = new WeakReference<>((Activity) context);
        wfVideoController = new WeakReference<>((VideoController) context);
    }

    protected View inflateLayout() {
        return inflate(wfActivity.get(), R.layout.video_layout, this);
    }

    protected void initVideoScreen() {
        View rootView = inflateLayout();
        vvVideoScreen = (VideoView) rootView.findViewById(R.id.vv_video_screen);
        // A non-null URI wins, otherwise a non-empty path is used; with neither, the method throws
        // NullPointerException before any listener is attached.
        if (wfVideoController.get().getVideoUrl() != null) {
            vvVideoScreen.setVideoURI(wfVideoController.get().getVideoUrl());
        } else if (!TextUtils.isEmpty(wfVideoController.get().getVideoPath())) {
            vvVideoScreen.setVideoPath(wfVideoController.get().getVideoPath());
        } else {
            throw new NullPointerException();
        }
        vvVideoScreen.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                wfVideoController.get().onPreStart();
            }
        });

        vvVideoScreen.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                wfVideoController.get().onCompletionVideo();
            }
        });

        vvVideoScreen.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
                wfVideoController.get().onErrorOccur();
                // Returning false leaves the error unhandled, so VideoView continues with its own
                // default error handling after the controller is notified.
                return false;
            }
        });
    }

    public boolean isPlaying() {
        if (vvVideoScreen == null) {
            return false;
        } else {
            return vvVideoScreen.isPlaying();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Playback stops when the view leaves the window; vvVideoScreen is not cleared, so a later
        // startVideo reuses the same VideoView without inflating again.
        stopVideo();
    }

    public void pauseVideo() {
        if (vvVideoScreen != null) {
            vvVideoScreen.pause();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // the video screen only exists once startVideo() has run
        if (vvVideoScreen == null) {
            return;
        }
        // Hiding the layout suspends the player, and making it visible again restarts playback
        // with start().
        if (visibility != View.VISIBLE) {
            vvVideoScreen.suspend();
        } else {
            vvVideoScreen.start();
        }
    }

    public void startVideo() {
        if (vvVideoScreen == null) {
            initVideoScreen();
        }
        // Setting the surface on top keeps it drawn above other window content; this runs on every
        // start, after the source has been set on the first one.
        vvVideoScreen.setZOrderOnTop(true);
        vvVideoScreen.start();
    }

    public void stopVideo() {
        if (vvVideoScreen != null) {
            vvVideoScreen.stopPlayback();
        }
    }

}
