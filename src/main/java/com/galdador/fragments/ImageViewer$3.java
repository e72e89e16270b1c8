package com.galdador.fragments;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.ImplemetationHolder;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;

import java.io.File;

/**
 * Loads imageUrl off the UI thread at a size scaled from the window, then shows it on the UI
 * thread.
 */
class ImageViewer$3 implements Runnable {
    String imageUrl;
    ImageViewer viewer;
    ImageView imageView;

    public void run() {
        float ratio;
        // Phones decode at 0.8 of the scaled window, other devices at 1.5.
        if (com.galdador.logger.Utils.Utils.isDevicePhone()) {
            ratio = 0.8f;
        } else {
            ratio = 1.5f;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.imageUrl);
        sb.append(this.imageUrl.indexOf("?") != -1 ? "&" : "?");
        sb.append("zoomExtraKey=x");
        sb.append(ratio);
        String zoomImageUrl = sb.toString();
        Bitmap bitmap;
            ImplemetationHolder holder = this.viewer.getImplemetationHolder();
            // A cached file is used first; the network is tried only when it is missing.
            // getFileFromCache must not return null.
            File file = holder.getFileFromCache(this.imageUrl);
            if (file.exists()) {
                holder = this.viewer.getImplemetationHolder();
                // Size is density × window × ratio. Density 2 with a 1080×1920 window at ratio 0.8
                // gives 1728×3072.
                bitmap = ImplemetationHolder.loadImageFile((File) file, Integer.valueOf((int) (Utils.getDeviceDensity() * Utils.getWindowSize().x * ratio)), Integer.valueOf((int) (Utils.getDeviceDensity() * Utils.getWindowSize().y * ratio)), Boolean.valueOf(true));
            } else {
                holder = this.viewer.getImplemetationHolder();
                int x = (int) (Utils.getDeviceDensity() * Utils.getWindowSize().x * ratio);
                int y = (int) (Utils.getDeviceDensity() * Utils.getWindowSize().y * ratio);
                bitmap = holder.getImageFromNetwork(this.imageUrl, x, y, true, Double.parseDouble(String.valueOf(1)));
            }
        // Called after both the cache and the network path, even when no bitmap came back.
        Utils.resumeDownloadContent();
        {
            // If the fragment is detached, nothing is posted and the spinner
            // stays visible.
            if (viewer.isAdded()) {
                final BaseBitmapDrawable bitmapDrawable = bitmap != null ? new BaseBitmapDrawable(viewer.getResources(), bitmap) : null;
                this.viewer.getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        if(ImageViewer$3.this.viewer.loadingView != null)
                        {
                            ImageViewer$3.this.viewer.loadingView.setVisibility(View.GONE);
                        }

                        if (bitmapDrawable != null) {
                            // Re-setting an equal drawable is skipped; otherwise the old drawable
                            // is cleared before the new one is set.
                            if (!bitmapDrawable.equals(ImageViewer$3.this.imageView.getDrawable())) {
                                if (ImageViewer$3.this.imageView.getDrawable() != null) {
                                    ImageViewer$3.this.imageView.setImageDrawable(null);
                                }
                                bitmapDrawable.setIsDisplayed(true);
                                ImageViewer$3.this.imageView.setImageDrawable(bitmapDrawable);
                                Animation fade = AnimationUtils.loadAnimation(ImageViewer$3.this.viewer.getActivity(), R.anim.fade_in);
                                fade.setDuration(300);
                                ImageViewer$3.this.imageView.startAnimation(fade);

                               // The save button shows only after an image is displayed and saving
                               // is allowed.
                               if(ImageViewer$3.this.viewer.downloadButton != null && viewer.couldSaveImage)
                               {
                            	   ImageViewer$3.this.viewer.downloadButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            Utils.toastText("未取得圖片", false);
                            ImageViewer$3.this.viewer.onBackStackChanged();
                        }
                    }
                });
            }
        }
    }
}
