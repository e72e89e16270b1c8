/*
 * Shows one image full-screen in a zoomable PhotoView and lets the user save it to the public
 * Pictures folder. When the view is created, onCreateViewBase restores imgSrc and content from
 * saved state. onViewCreatedBase then calls initViews, which looks up the views, sets the download
 * button from the content's save flag, and runs the load task on the thread pool with imgSrc. The
 * load task reads the image from the cache file if one exists, or else from the network, and swaps
 * it into photoView with a fade. The download button starts DownloadImage, which writes the shown
 * bitmap or, when no bitmap is shown, the bytes at imgSrc to a file.
 */
package com.galdador.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.ImplemetationHolder;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.framworks.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.TextUtils;
import org.pribeno.rodata.ROContent;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import uk.co.senab.photoview.PhotoView;

public class ImageWithZoomer extends BaseFragment {

    protected PhotoView photoView;
    protected ImageView loadingView;
    public static final String SELECTED_IMAGE = "SELECTED_IMAGE";
    public static final String CONTENT = "CONTENT";



    /**
     * Built by getImageLoadTask and reused only while still PENDING, since an AsyncTask can be
     * executed a single time.
     */
    protected AsyncTask<String, String, BaseBitmapDrawable> imageLoadTask = null;

    /**
     * Address of the image to show. It is the load task's only parameter and the second download
     * parameter, and it is kept across recreation in saved state under "imgSrc".
     */
    public String imgSrc;
    /**
     * Optional item whose title names the saved file and whose nonzero save flag shows the
     * download button. It is kept in saved state as JSON.
     */
    public ROContent content;
    protected Button downloadButton;


    /**
     * Collects the absolute src of every img element in the given HTML, in document order. Empty
     * or null text gives an empty list. Because parse gets no base URI, a relative src resolves to
     * an empty string and is dropped.
     */
    private ArrayList<String> pullLinks(String text) {


        ArrayList<String> links = new ArrayList<String>();

        if(!TextUtils.isEmpty(text)){

            Document doc = Jsoup.parse(text);

            Elements elements = doc.select("img").select("[src]");

            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);

                String link =  element.attr("abs:src");

                if(!TextUtils.isEmpty(link)){
                    links.add(link);
                }
            }

        }

        return links;

    }


	/**
	 * Hands DownloadImage the drawable now shown (null if photoView is not set). The title, or an
	 * empty string when content is null, becomes the file name, and imgSrc is the fallback source.
	 */
	protected void downloadImage(){

        Drawable drawable = null ;

        if(photoView != null){
            drawable = photoView.getDrawable();
        }

        DownloadImage download = new DownloadImage(drawable);

        download.execute(content == null ? "" : content.getTitle(),
                imgSrc);


	}


    /**
     * Returns the load task, making a new one unless the stored task is still PENDING. In the
     * task, doInBackground runs off the main thread, while onPreExecute and onPostExecute run on
     * it, so only those two touch views.
     */
    protected AsyncTask<String, String, BaseBitmapDrawable> getImageLoadTask() {

        // A view made again (back from the back stack) needs a new task, as a task runs once.
        if (imageLoadTask == null || imageLoadTask.getStatus() != AsyncTask.Status.PENDING) {

            imageLoadTask = new AsyncTask<String, String, BaseBitmapDrawable>() {

                String src;

                protected BaseBitmapDrawable doInBackground(String... params) {

                    src = params[0];

                    BaseBitmapDrawable drawable = null;

                    // The cache file is looked up by the image address. Only exists() is checked,
                    // so any existing file is used in place of a network fetch.
                    File cacheFile = getImplemetationHolder().getFileFromCache(params[0]);

                    Bitmap bitmap = null;

                    // prefer the cached file, otherwise fetch from the network
                    if (cacheFile.exists()) {
                        bitmap = ImplemetationHolder.loadImageFile(cacheFile,
                                Utils.getWindowSize().x,
                                Utils.getWindowSize().y, true);
                    } else {
                        // The scale argument works out to 1.0: String.valueOf(1) gives "1", which
                        // parses to the double 1.0.
                        bitmap = getImplemetationHolder()
                                .getImageFromNetwork(params[0], null, null,
                                        true, Double.parseDouble(String.valueOf(1)));
                    }

                    // A null bitmap from either source leaves drawable null, which onPostExecute
                    // treats as a failure.
                    if (bitmap != null) {
                        drawable = new BaseBitmapDrawable(
                                Utils.getAppContext().getResources(), bitmap);
                    }

                    return drawable;

                }

                // Shows the spinner and hides the download button while loading, so the button is
                // not offered before an image is shown.
                protected void onPreExecute() {

                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    if (downloadButton != null) {
                        downloadButton.setVisibility(View.GONE);
                    }

                }// onPreExecute

                protected void onPostExecute(BaseBitmapDrawable result) {

                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }

                    if (result != null) {

                        // If this same drawable is already shown, the view is left alone and no
                        // fade replays. The spinner has already been hidden above.
                        if (result.equals(photoView.getDrawable())) {
                            return;
                        }

                        if (photoView.getDrawable() != null) {
                            photoView.setImageDrawable(null); // 把前一個圖片先釋放
                        }

                        // Flags the drawable as displayed before it is attached to the view.
                        result.setIsDisplayed(true);

                        photoView.setImageDrawable(result);

                        // Fades the new image in over 300 ms, overriding whatever duration the
                        // fade_in resource sets.
                        Animation fadeIn = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.fade_in);
                        fadeIn.setDuration(300);

                        photoView.startAnimation(fadeIn);

                        // The button comes back only when content allows saving, the same rule
                        // initViews applies.
                        if (downloadButton != null) {
                            if (content != null && content.getCouldSaveImage() != 0) {
                                downloadButton.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        // Shows a failure toast and then calls onBackStackChanged from the base
                        // class.
                        Utils.toastText("未取得圖片", false);
                        onBackStackChanged();
                    }

                }// onPostExecute

            };
        }

        return imageLoadTask;
    }


    /**
     * Needs getView() to be non-null, so it runs from onViewCreatedBase. photoView is used by the
     * load task without null checks, while the button and spinner are each null-checked.
     */
    protected void initViews() {

        photoView = (PhotoView) getView().findViewById(R.id.pv_expend);

        downloadButton = (Button) getView().findViewById(R.id.btn_download_image);

        loadingView = (ImageView) getView().findViewById(R.id.iv_loading);

        if (downloadButton != null) {

            if (content != null && content.getCouldSaveImage() != 0) {
                downloadButton.setVisibility(View.VISIBLE);
            } else {
                downloadButton.setVisibility(View.GONE);
            }

            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    downloadImage();
                }

            });
        }

        // Runs on the shared thread pool rather than the default serial executor, so this load
        // does not queue behind other AsyncTasks.
        getImageLoadTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, imgSrc);

        if (loadingView != null) {
            // executeOnExecutor calls onPreExecute synchronously, so the spinner is already
            // visible when the rotation starts.
            Animation spinning = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.rotate);
            loadingView.startAnimation(spinning);
        }
    }


    /**
     * Saves an image to public storage off the main thread. params[0] is the title and params[1]
     * the source address. The result is true when a file was written.
     */
    class DownloadImage extends AsyncTask<String, Integer, Boolean>{

        /**
         * The drawable shown when the download began; it is written out in preference to fetching
         * the address again.
         */
        Drawable drawable;

        public DownloadImage(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.toastText(getResources().getString(R.string.image_download), true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean res = false;

            URL url = null;
            String name = null;
            InputStream in = null;
            FileOutputStream out = null;

            // Public pictures directory
            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

            // Sub-folder named after the customer setting
            path  = new File(path, getImplemetationHolder().getVariableStore().getCust());


            // If the sub-folder is missing and mkdir fails, the file goes straight into Pictures.
            // mkdir creates one level only.
            if(!path.exists() && !path.mkdir()){
                path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
            }

            //Create File Name
            String title = params[0] == null ? null
                    : params[0].replace('/', '_').replace('\\', '_');
            // Slashes in the title become underscores, so the name stays one path segment.
            // Examples: "a/b" becomes "a_b.jpg", "cat.png" stays "cat.png", and "myjpg" stays
            // "myjpg" because the suffix test has no dot. An empty or null title gives whole
            // seconds since the epoch plus ".jpg".
            name = (TextUtils.isEmpty(title)
                    ?
                    Integer.toString((int) (new Date().getTime() / 1000)) + ".jpg"
                    :
                    title + (title.endsWith("jpg") || title.endsWith("png") ? "" : ".jpg"));

            // An existing file with the same name is overwritten, because FileOutputStream
            // truncates it.
            File file = new File(path, name);

            if (drawable != null) {

                // Re-encodes the shown bitmap as JPEG at quality 100, whatever the file name's
                // extension.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                if (bitmap != null) {

                    try {

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(
                                Bitmap.CompressFormat.JPEG, 100, bytes);

                        out = new FileOutputStream(file);
                        bytes.writeTo(out);
                        // Returning here skips both the network copy below and the media scan.
                        return true;

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A write error on this path returns false instead of falling back to the
                        // network.
                        return res;
                    }
                    finally {
                        // This finally runs before either return, so the stream is closed on both
                        // paths.
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }

            // Reached only when no bitmap is shown. It copies the raw bytes from params[1]
            // unchanged, so the file keeps the server's format.
            try {

                url = new URL(params[1]);

                in = url.openStream();

                out = new FileOutputStream(file);

                // write to sdcard
                byte[] data = new byte[1024];

                int fileSize;

                // read returns -1 at end of stream. A zero-byte read writes nothing and loops
                // again.
                while ((fileSize = in.read(data, 0, data.length)) >= 0) {
                    out.write(data, 0, fileSize);
                }

                res = true;

                // Asks the media scanner to index the new file, choosing the MIME type from the
                // name's extension.
                Utils.mediaScanExecute(file.toString(), name.endsWith("png") ? "image/png" : "image/jpeg");

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return res;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            final int progress = values[0] * 100 / values[1];

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // Reports success or failure in a toast, taking the message string from the
            // application context.
            Utils.toastText(Utils.getAppContext().getString(aBoolean ?
                    R.string.image_download_success
                    :
                    R.string.image_download_failed), true);

        }
    }

    /**
     * Stores imgSrc and content (as JSON) so a recreated fragment can reload the same image.
     */
    @Override
    public void onSaveInstanceStateBase(Bundle outState)
    {
        super.onSaveInstanceStateBase(outState);
        outState.putString("imgSrc", imgSrc);
        outState.putString("content", Utils.toJson(this.content, true));
    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        super.onCreateViewBase(inflater, container, savedInstanceState);

        // Restored values replace whatever the caller set before recreation.
        if (savedInstanceState != null) {

            imgSrc = savedInstanceState.getString("imgSrc");
            content = Utils.fromJson(savedInstanceState.getString("content"), ROContent.class, true);
        }

        // Inflates through the activity held in activityRef rather than through the given
        // inflater.
        return LayoutInflater.from(activityRef.get()).inflate(
                R.layout.image_zoom, container, false);
    }


    /**
     * Starts the load once the view exists, since initViews finds its views through getView().
     */
    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState)
    {
        super.onViewCreatedBase(view, savedInstanceState);

        initViews();


    }

}
