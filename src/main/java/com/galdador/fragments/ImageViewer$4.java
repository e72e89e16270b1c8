package com.galdador.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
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
 * Loads imageUrl at window × density size off the UI thread, with spinner and save button handled
 * around it.
 */
class ImageViewer$4 extends AsyncTask<String, String, BaseBitmapDrawable> {
    String imageUrl;
    ImageViewer viewer;
    ImageView imageView;

    protected void onPreExecute() {

        // The spinner shows and the save button hides until a result arrives.
        if(ImageViewer$4.this.viewer.loadingView != null)
        {
            ImageViewer$4.this.viewer.loadingView.setVisibility(View.VISIBLE);
        }
        if(ImageViewer$4.this.viewer.downloadButton != null)
        {
            ImageViewer$4.this.viewer.downloadButton.setVisibility(View.GONE);
        }
    }

    protected BaseBitmapDrawable loadBitmap() {
        Bitmap bitmap;
            ImplemetationHolder holder = this.viewer.getImplemetationHolder();
            File file = holder.getFileFromCache(this.imageUrl);
            if (file.exists()) {
                holder = this.viewer.getImplemetationHolder();
                // Density 2 with a 1080×1920 window gives 2160×3840.
                bitmap = ImplemetationHolder.loadImageFile(file, Integer.valueOf((int) (Utils.getWindowSize().x * Utils.getDeviceDensity())), Integer.valueOf((int) (Utils.getWindowSize().y * Utils.getDeviceDensity())), Boolean.valueOf(true));
            } else {
                holder = this.viewer.getImplemetationHolder();
                int x = (int) (Utils.getWindowSize().x * Utils.getDeviceDensity());
                int y = (int) (Utils.getWindowSize().y * Utils.getDeviceDensity());
                bitmap = holder.getImageFromNetwork(this.imageUrl, x, y, true, Double.parseDouble(String.valueOf(1)));

            }
        Utils.resumeDownloadContent();
        // Null for no bitmap or a detached fragment. onPostExecute then shows a toast and calls
        // onBackStackChanged.
        if (bitmap == null || !this.viewer.isAdded()) {
            return null;
        }
        return new BaseBitmapDrawable(this.viewer.getResources(), bitmap);
    }

    protected void onPostExecute(BaseBitmapDrawable bitmapDrawable) {
        if(ImageViewer$4.this.viewer.loadingView != null)
        {
            ImageViewer$4.this.viewer.loadingView.setVisibility(View.GONE);
        }
        if (bitmapDrawable != null) {
            // An equal drawable is left as is; otherwise the old one is cleared first.
            if (!bitmapDrawable.equals(this.imageView.getDrawable())) {
                if (this.imageView.getDrawable() != null) {
                    this.imageView.setImageDrawable(null);
                }
                bitmapDrawable.setIsDisplayed(true);
                this.imageView.setImageDrawable(bitmapDrawable);
                Animation fade = AnimationUtils.loadAnimation(this.viewer.getActivity(), R.anim.fade_in);
                fade.setDuration(300);
                this.imageView.startAnimation(fade);
                // The save button returns only with a shown image, and only when saving is
                // allowed.
                if(this.viewer.downloadButton != null && viewer.couldSaveImage)
                {
                    this.viewer.downloadButton.setVisibility(View.VISIBLE);
                }
            }
            // Returning here keeps the toast and back step for the null case only.
            return;
        }
        Utils.toastText("未取得圖片", false);
        this.viewer.onBackStackChanged();
    }

    protected BaseBitmapDrawable doInBackground(String... params) {
        return loadBitmap();
    }
}
