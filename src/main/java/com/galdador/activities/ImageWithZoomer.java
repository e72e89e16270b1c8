/*
 * Abstract activity that shows one image in a zoomable PhotoView and can save it to shared
 * Pictures storage. The image URL and an optional JSON-encoded ROContent come from intent extras.
 * init then binds the views, sets download-button visibility from the content's save flag, and
 * starts the cached load task. That task reads a cached file or fetches from the network, then
 * swaps the result in on the UI thread. The download button runs DownloadImage, which writes
 * either the bitmap already on screen or the bytes streamed from the URL into a Pictures subfolder
 * named by getCust(), refusing names that resolve outside that folder.
 */
package com.galdador.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.framworks.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.apache.http.util.TextUtils;
import org.pribeno.rodata.ROContent;

import uk.co.senab.photoview.PhotoView;

/**
 *
 * 功能詳述：
 * ImageWithZoomer 是顯示可縮放圖片的繼承物件，可重載{@link #getImageTask()}來載入圖片，
 * 並將你想要使用的layout設定為{@link ImageWithZoomer#setThisContentView()}的ContentView。
 *
 */
public abstract class ImageWithZoomer extends BaseActivity {
    /**
     * 這是給Extra用的，帶入圖片技巧
     */
    public static final String SELECTED_IMAGE = "SELECTED_IMAGE";
    /**
     * 這是給Extra用的，帶入內容物件技巧
     */
    public static final String CONTENT = "CONTENT";
    /**
     * This is zoom image view
     */
    protected PhotoView photoView;
    /**
     * This is Download button
     */
    protected Button downloadButton;
    /**
     * This is loading view
     */
    protected ImageView loadingView;
    /**
     * This is selected image url
     */
    protected String imageUrl;
    /**
     * This is content object
     */
    protected ROContent content;
    /**
     * Image tasker
     */
    protected AsyncTask<String, String, BaseBitmapDrawable> imageTask = null;

    @Override
    protected void setThisContentView() {
        setContentView(R.layout.image_zoom);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void getExtrasFromIntent() {
        super.getExtrasFromIntent();
        Intent data = getIntent();
        // With no intent or no extras, imageUrl and content stay null, and init still starts the
        // load with a null URL.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                imageUrl = bundle.getString(SELECTED_IMAGE);
                content = Utils.fromJson(bundle.getString(CONTENT), ROContent.class, true);
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Each view lookup is allowed to fail for button and loader, which are null-checked.
        // photoView is dereferenced later without a check, so an overriding layout must contain
        // pv_expend.
        photoView = (PhotoView) findViewById(R.id.pv_expend);
        downloadButton = (Button) findViewById(R.id.btn_download_image);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        if (downloadButton != null) {
            // The button shows only when content exists and getCouldSaveImage() is non-zero. The
            // load task's onPreExecute hides it again until an image arrives.
            if (content != null && content.getCouldSaveImage() != 0) {
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.GONE);
            }
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
        }
        // getImageTask returns the same instance on every call. An AsyncTask can execute only
        // once, so running init twice on one activity would throw IllegalStateException.
        // THREAD_POOL_EXECUTOR lets this load run in parallel with other tasks instead of queuing
        // on the serial default.
        getImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
        if (loadingView != null) {
            Animation animOut = AnimationUtils.loadAnimation(this, R.anim.rotate);
            loadingView.startAnimation(animOut);
        }
    }

    /**
     * 這是啟動下載的方式，在此會調用
     */
    protected void startDownload() {
        //noinspection ConstantConditions
        if (getLogMode()) {
            Utils.toastText("Download image: " + imageUrl, true);
        }
        // The displayed drawable is passed so a loaded image is saved without refetching. A
        // missing content gives an empty title, which DownloadImage turns into a time-based file
        // name.
        new DownloadImage(photoView != null ? photoView.getDrawable() : null).execute(content == null ? "" : content.getTitle(), imageUrl);
    }

    /**
     * 取得載入圖片的工作，優先從快取讀取，否則從網路取得
     */
    protected AsyncTask<String, String, BaseBitmapDrawable> getImageTask() {
        // The task is created lazily and kept in the field, so subclasses overriding this method
        // get the same reuse rule.
        if (imageTask == null) {
            imageTask = new AsyncTask<String, String, BaseBitmapDrawable>() {
                String url;

                @Override
                protected BaseBitmapDrawable doInBackground(String... params) {
                    url = params[0];
                    Bitmap bm = null;
                    // A cached file is decoded at window size. Otherwise the network fetch is
                    // used, with its scale argument evaluating to 1.0.
                    File file = getImplemetationHolder().getFileFromCache(url);
                    Boolean havInList = true;
                    if (file.exists()) {
                        bm = getImplemetationHolder().loadImageFile(file, Utils.getWindowSize().x, Utils.getWindowSize().y, havInList);
                    } else {
                        bm = getImplemetationHolder().getImageFromNetwork(url, null, null, havInList, Double.parseDouble(String.valueOf(1)));
                    }
                    if (bm != null) {
                        BaseBitmapDrawable bd = new BaseBitmapDrawable(getResources(), bm);
                        return bd;
                    } else {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(BaseBitmapDrawable result) {
                    if (loadingView != null) loadingView.setVisibility(View.GONE);
                    // A failed load shows a toast and closes the activity, since there is nothing
                    // to zoom.
                    if (result == null) {
                        Utils.toastText("\u672a\u53d6\u5f97\u5716\u7247", false);
                        finish();
                        return;

                    } else {
                        // If the same drawable is already shown, nothing is reset or animated.
                        // Otherwise the old one is cleared first, and the new one is marked
                        // displayed before it is set.
                        if (!result.equals(photoView.getDrawable())) {
                            if (photoView.getDrawable() != null) {
                                photoView.setImageDrawable(null);
                            }
                            result.setIsDisplayed(true);
                            photoView.setImageDrawable(result);
                            Animation animFadeIn = AnimationUtils.loadAnimation(ImageWithZoomer.this, R.anim.fade_in);
                            animFadeIn.setDuration(300);
                            photoView.startAnimation(animFadeIn);
                            // The button hidden in onPreExecute is shown again only under the same
                            // save condition init used.
                            if ((downloadButton != null) && (content != null) && (content.getCouldSaveImage() != 0)) {
                                downloadButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                protected void onPreExecute() {
                    if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
                    if (downloadButton != null) downloadButton.setVisibility(View.GONE);
                }
            };
        }
        return imageTask;
    }

    class DownloadImage extends AsyncTask<String, Integer, Boolean> {
        Drawable d;

        public DownloadImage(Drawable d) {
            this.d = d;
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            boolean result = false;
            InputStream input = null;
            try {
                // An empty title gives epoch seconds plus ".jpg". "cat" becomes "cat.jpg".
                // "cat.png" and even "catpng" are kept unchanged, because only the suffix text is
                // checked.
                String name = TextUtils.isEmpty(sUrl[0]) ? Integer.toString((int) (new Date().getTime() / 1000)) + ".jpg" : sUrl[0] + ((sUrl[0].endsWith("jpg") || sUrl[0].endsWith("png")) ? "" : ".jpg");
                String url = sUrl[1];
                URL imageUrl = null;
                File folder = null;
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getImplemetationHolder().getVariableStore().getCust());
                if (!folder.exists()) {
                    boolean success = folder.mkdir();
                    if (getLogMode()) {
                        Utils.toastText("\u65b0\u589e\u6a94\u6848\u81f3 ../Pictures/" + getImplemetationHolder().getVariableStore().getCust() + (success ? " \u6210\u529f" : "\u5931\u6557"), true);
                    }
                    // If the subfolder cannot be created, files go straight into the shared
                    // Pictures directory instead.
                    if (!success)
                        folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                }
                File outputFile = new File(folder, name);
                // A title containing separators such as "../" could resolve outside the folder, so
                // such names return false without writing anything.
                if (!isInsideFolder(folder, outputFile)) {
                    return false;
                }
                // When a bitmap is on screen, it is re-encoded as JPEG at quality 100 and the
                // method returns true without downloading or running the media scan.
                if (d != null) {
                    Bitmap bm = ((BitmapDrawable) d).getBitmap();
                    if (bm != null) {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        FileOutputStream fileOutput = new FileOutputStream(outputFile);
                        try {
                            output.writeTo(fileOutput);
                        } finally {
                            fileOutput.close();
                        }
                        return true;
                    }
                }
                imageUrl = new URL(url);
                input = imageUrl.openStream();
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                try {
                    byte[] tempbytes = new byte[1024];
                    int len;
                    // read returns -1 only at end of stream, so the loop copies every chunk,
                    // including zero-length reads, until then.
                    while ((len = input.read(tempbytes, 0, tempbytes.length)) >= 0) {
                        outputStream.write(tempbytes, 0, len);
                    }
                } finally {
                    outputStream.close();
                }
                result = true;
                // The media scan runs only after a successful network copy, with the MIME type
                // chosen from the file name's suffix.
                Utils.mediaScanExecute(outputFile.toString(), name.endsWith("png") ? "image/png" : "image/jpeg");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The network stream is closed here, separately from the file stream, so that it
                // closes even when the copy throws.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Integer percent of the first value over the second, so (30, 120) gives 25. A second
            // value of 0 throws ArithmeticException.
            int data = progress[0] * 100 / progress[1];
            if (getLogMode()) {
                Utils.toastText("\u7e3d\u5171\u6709 " + (progress[0] + progress[1]) + ", \u5269\u9918 " + progress[1] + ", \u5df2\u7d93\u53d6\u5f97 " + (int) data + " %", true);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The message is picked from result and always toasted. In log mode, the same toast is
            // shown an extra time first.
            String msg = getResources().getString((result) ? R.string.image_download_success : R.string.image_download_failed);
            if (getLogMode()) {
                Utils.toastText(msg, true);
            }
            Utils.toastText(msg, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.toastText(getResources().getString(R.string.image_download), true);
        }

    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        // A trailing separator is added to the base, so a sibling like ".../Pics2/x" does not
        // match a base ".../Pics". A file equal to the folder itself also fails.
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }
}
