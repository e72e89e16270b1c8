/*
 * Shows a list of image URLs in a swipeable pager, one zoomable view per page filled by Ion, and
 * lets the user save an image to the public Pictures folder. The base lifecycle hooks first
 * restore imgSrc, images and couldSaveImage from saved state and inflate the layout. Then
 * initViews builds the adapter over images and wires the download button and the spinner. The
 * download button hands the current page's drawable to DownloadImage, which writes it as JPEG, or
 * else streams imgSrc from the network, off the main thread. Two static loaders fetch a
 * screen-sized bitmap from cache or network for one ImageView, then swap it in on the UI thread
 * and hide the spinner.
 */
package com.galdador.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdador.custmizeUI.TouchImageView;
import com.galdador.custmizeUI.ViewPagerFixed;
import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.ImplemetationHolder;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.koushikdutta.ion.Ion;
import com.libs.framworks.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.util.TextUtils;

import uk.co.senab.photoview.PhotoView;

public class ImageViewer extends BaseFragment {

    public static final String CONTENT = "CONTENT";
    public static final String SELECTED_IMAGE = "SELECTED_IMAGE";

    /**
     * The download fallback URL, passed as imgs[1] to DownloadImage, and kept across state saves.
     */
    public String imgSrc;
    protected ViewPagerFixed viewPager;

    /**
     * Must be non-null before the view is created, because the adapter constructor sizes from it
     * and onSaveInstanceStateBase copies it.
     */
    public List<String> images;
    ViewPageAdapter pageAdapter;
    /**
     * Decides whether the download button is shown, both in initViews and after a loader has set
     * its image.
     */
    public boolean couldSaveImage;
    protected Button downloadButton;
    protected ImageView loadingView;

    /**
     * 圖片畫面使用之Viewpager Adapter
     */
    public class ViewPageAdapter extends PagerAdapter {
        private SparseArray<View> cacheView;
        private Context context;
        private List<String> images;
        /**
         * Keeps only the first container passed to instantiateItem; later calls leave it
         * unchanged.
         */
        private ViewGroup containerTemp;

        public ViewPageAdapter(Context context, List<String> images) {
            this.context = context;
            this.images = images;
            this.cacheView = new SparseArray<>(images.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Every page removal clears the whole default Ion bitmap cache, so a page swiped back
            // into range loads its bitmap again.
            Ion.getDefault(context).getBitmapCache().clear();
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (this.containerTemp == null) {
                this.containerTemp = container;
            }

            ImageView imageView;
                    // Each page gets a new view; views are not reused between positions.
                    imageView = new TouchImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The boxed position tag lets getCurrentPhotoView find this page with
                // findViewWithTag(getCurrentItem()), which matches by equals.
                imageView.setTag(position);

                String url = images.get(position);
                // The Ion request runs asynchronously, so the view is added and returned before
                // its bitmap arrives.
                Ion.with(context).load(url)
                        .withBitmap().deepZoom()
                        .intoImageView(imageView);

            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, which is why instantiateItem returns the added view
            // and destroyItem casts the key back to View.
            return (view == object);
        }
    }

    /**
     * Needs getView() to be non-null, so it may only run after the layout is inflated, as
     * onViewCreatedBase does.
     */
    protected void initViews() {

        viewPager = (ViewPagerFixed) getView().findViewById(R.id.viewPager);
        pageAdapter = new ViewPageAdapter(getActivity(), images);
        viewPager.setAdapter(pageAdapter);
        // All three callbacks are empty, so changing page triggers nothing here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        downloadButton = (Button) getView().findViewById(R.id.btn_download_image);
        loadingView = (ImageView) getView().findViewById(R.id.iv_loading);
        // Both lookups are null-checked so the same code works with a layout that lacks the button
        // or the spinner.
        if(downloadButton != null){
        	downloadButton.setVisibility(couldSaveImage ? View.VISIBLE : View.GONE);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadCurrentImage();
                }
            });
        }
        
        if(loadingView != null)
        {   
            Animation rotateAnimation;
            // The spinner rotates from view creation until a loader sets it to GONE.
            rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
            loadingView.startAnimation(rotateAnimation); 
        }
    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateViewBase(inflater, container, savedInstanceState);
        // imgSrc, images and couldSaveImage come back from saved state.
        if(savedInstanceState != null)
        {
            imgSrc = savedInstanceState.getString("imgSrc");
            images = savedInstanceState.getStringArrayList("images");
            couldSaveImage = savedInstanceState.getBoolean("couldSaveImage");
        }
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return LayoutInflater.from(this.activityRef.get()).inflate(R.layout.image_viewer, container, false);
    }
    
    @Override
    public void onSaveInstanceStateBase(Bundle outState) {
    	super.onSaveInstanceStateBase(outState);
    	outState.putString("imgSrc", imgSrc);
    	// Bundle needs an ArrayList, so the list is copied; a null images list throws here.
    	outState.putStringArrayList("images", new ArrayList<String>(images));
    	outState.putBoolean("couldSaveImage", couldSaveImage);
    }

    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState) {
        super.onViewCreatedBase(view, savedInstanceState);
        // Runs here rather than in onCreateViewBase because getView() only returns the layout once
        // that method has returned.
        initViews();
    }

    protected void downloadCurrentImage() {
        ImageView imageView = getCurrentPhotoView();
        Drawable drawable = null;
        if (imageView != null) {
            drawable = imageView.getDrawable();
        }
        // The empty first argument makes doInBackground name the file by timestamp; imgSrc is used
        // only when the shown drawable gives no bitmap.
        new DownloadImage(drawable).execute("", imgSrc);
    }
    
    PhotoView getCurrentPhotoView() {
        // Returns null when no child carries the current position as its tag, and
        // downloadCurrentImage then passes a null drawable.
        return (PhotoView)viewPager.findViewWithTag(viewPager.getCurrentItem());
    }

    class DownloadImage extends AsyncTask<String, Integer, Boolean> {

        Drawable drawable;

        public DownloadImage(Drawable drawable) {
            this.drawable = drawable;
        }

        /**
         * imgs[0] is the file name (a timestamp is used when empty), imgs[1] the image URL.
         * The shown drawable is saved directly when available; otherwise the URL is downloaded.
         */
        @Override
        protected Boolean doInBackground(String... imgs) {
            int count;

            // Examples: "photo" becomes "photo.jpg", "photo.png" stays as is, and "xjpg" also
            // stays as is, because the suffix check has no dot; an empty name becomes the epoch
            // seconds, cut to int, plus ".jpg".
            String fileName = TextUtils.isEmpty(imgs[0]) ? Integer.toString((int) (new Date().getTime() / 1000)) + ".jpg" : imgs[0] + (imgs[0].endsWith("jpg") || imgs[0].endsWith("png") ? "" : ".jpg");

            InputStream inputStream = null;
            try {
                // Saves into a subfolder of public Pictures named by getCust() from the variable
                // store.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getImplemetationHolder().getVariableStore().getCust());
                // mkdir creates one level only; if that fails, for example because Pictures itself
                // is missing, the file goes into the Pictures root.
                if (!dir.exists() && !dir.mkdir()) {
                    dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                }
                File file = new File(dir, fileName);

                if (drawable != null) {
                    // The drawable is cast to BitmapDrawable; a null bitmap falls through to the
                    // network download below.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        // Always JPEG at quality 100, whatever extension the name has, and this
                        // path returns before the media scan done for downloads.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        FileOutputStream fileOutput = new FileOutputStream(file);
                        try {
                            bytes.writeTo(fileOutput);
                        } finally {
                            fileOutput.close();
                        }
                        return true;
                    }
                }

                URL url = new URL(imgs[1]);
                inputStream = url.openStream();
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    byte[] data = new byte[1024];
                    // Copies in 1 KiB chunks until read returns -1; a zero-length read just writes
                    // nothing and loops again.
                    while ((count = inputStream.read(data, 0, data.length)) >= 0) {
                        outputStream.write(data, 0, count);
                    }
                } finally {
                    outputStream.close();
                }
                // The scan reports image/png for a .png name and image/jpeg otherwise.
                Utils.mediaScanExecute(file.toString(), fileName.endsWith("png") ? "image/png" : "image/jpeg");
                return true;

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                // The input stream is closed here on every path, while each output stream has its
                // own finally block above.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int total = values[0];
            int totalNum = values[1];
            // values[0] is the amount done and values[1] the total, e.g. 512 of 2048 gives 25;
            // values[1] must be nonzero or the division throws.
            int percentNum = total * 100 / totalNum;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The app's resources, as the fragment may be gone when the task ends.
            Utils.toastText(Utils.getAppContext().getString(result ? R.string.image_download_success : R.string.image_download_failed), true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread while the fragment is still attached, so the
            // fragment's own resources are used.
            Utils.toastText(getResources().getString(R.string.image_download), true);
        }
    }

    /**
     * The caller must set imageUrl, viewer and imageView before run; results are posted back
     * through runOnUiThread, so run itself may execute on a worker thread.
     */
    static class ScaledImageLoader implements Runnable {
        String imageUrl;
        ImageViewer viewer;
        ImageView imageView;

        public void run() {
            float ratio;
            // The ratio scales the target bitmap size: 0.8 on phones and 1.5 on other devices.
            if (com.galdador.logger.Utils.Utils.isDevicePhone()) {
                ratio = 0.8f;
            } else {
                ratio = 1.5f;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(this.imageUrl);
            // Picks the query separator: "a.jpg" gives "a.jpg?zoomExtraKey=x0.8", and "a.jpg?w=1"
            // on a tablet gives "a.jpg?w=1&zoomExtraKey=x1.5".
            sb.append(this.imageUrl.indexOf("?") != -1 ? "&" : "?");
            sb.append("zoomExtraKey=x");
            sb.append(ratio);
            String zoomImageUrl = sb.toString();
            Bitmap bitmap;
                ImplemetationHolder holder = this.viewer.getImplemetationHolder();
                File file = holder.getFileFromCache(this.imageUrl);
                if (file.exists()) {
                    // Target size is density times window size times ratio, e.g. 2.0 × 1080 × 0.8
                    // = 1728 pixels wide, truncated to int.
                    bitmap = ImplemetationHolder.loadImageFile(file, (int) (Utils.getDeviceDensity() * Utils.getWindowSize().x * ratio), (int) (Utils.getDeviceDensity() * Utils.getWindowSize().y * ratio), true);
                } else {
                    int x = (int) (Utils.getDeviceDensity() * Utils.getWindowSize().x * ratio);
                    int y = (int) (Utils.getDeviceDensity() * Utils.getWindowSize().y * ratio);
                    bitmap = holder.getImageFromNetwork(this.imageUrl, x, y, true, 1.0);
                }
            // Called whether or not a bitmap was obtained.
            Utils.resumeDownloadContent();
            {
                // If the fragment is detached, nothing is posted and the spinner
                // stays visible.
                if (viewer.isAdded()) {
                    // The drawable is built here, while isAdded() holds, so that
                    // viewer.getResources() is available.
                    final BaseBitmapDrawable bitmapDrawable = bitmap != null ? new BaseBitmapDrawable(viewer.getResources(), bitmap) : null;
                    this.viewer.getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            if(ScaledImageLoader.this.viewer.loadingView != null)
                            {
                                ScaledImageLoader.this.viewer.loadingView.setVisibility(View.GONE);
                            }

                            if (bitmapDrawable != null) {
                                // When the same drawable is already shown, nothing is changed;
                                // otherwise the old drawable is cleared first, the new one is
                                // marked displayed, and it fades in over 300 ms.
                                if (!bitmapDrawable.equals(ScaledImageLoader.this.imageView.getDrawable())) {
                                    if (ScaledImageLoader.this.imageView.getDrawable() != null) {
                                        ScaledImageLoader.this.imageView.setImageDrawable(null);
                                    }
                                    bitmapDrawable.setIsDisplayed(true);
                                    ScaledImageLoader.this.imageView.setImageDrawable(bitmapDrawable);
                                    Animation fade = AnimationUtils.loadAnimation(ScaledImageLoader.this.viewer.getActivity(), R.anim.fade_in);
                                    fade.setDuration(300);
                                    ScaledImageLoader.this.imageView.startAnimation(fade);

                                   // The button reappears only after a successful load and only
                                   // when saving is allowed.
                                   if(ScaledImageLoader.this.viewer.downloadButton != null && viewer.couldSaveImage)
                                   {
                                	   ScaledImageLoader.this.viewer.downloadButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // On a null bitmap, shows a short toast saying the image was not
                                // obtained, then calls the viewer's onBackStackChanged.
                                Utils.toastText("未取得圖片", false);
                                ScaledImageLoader.this.viewer.onBackStackChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The caller must fill imageUrl, viewer and imageView before execute; onPreExecute shows the
     * spinner and hides the download button until a bitmap is set.
     */
    static class ImageLoadTask extends AsyncTask<String, String, BaseBitmapDrawable> {
        String imageUrl;
        ImageViewer viewer;
        ImageView imageView;

        protected void onPreExecute() {

            if(ImageLoadTask.this.viewer.loadingView != null)
            {
                ImageLoadTask.this.viewer.loadingView.setVisibility(View.VISIBLE);
            }
            if(ImageLoadTask.this.viewer.downloadButton != null)
            {
                ImageLoadTask.this.viewer.downloadButton.setVisibility(View.GONE);
            }
        }

        protected BaseBitmapDrawable loadBitmap() {
            Bitmap bitmap;
                ImplemetationHolder holder = this.viewer.getImplemetationHolder();
                File file = holder.getFileFromCache(this.imageUrl);
                if (file.exists()) {
                    // Target size is window size times density, with no device ratio, e.g. 1080 ×
                    // 2.0 = 2160 wide.
                    bitmap = ImplemetationHolder.loadImageFile(file, (int) (Utils.getWindowSize().x * Utils.getDeviceDensity()), (int) (Utils.getWindowSize().y * Utils.getDeviceDensity()), true);
                } else {
                    int x = (int) (Utils.getWindowSize().x * Utils.getDeviceDensity());
                    int y = (int) (Utils.getWindowSize().y * Utils.getDeviceDensity());
                    bitmap = holder.getImageFromNetwork(this.imageUrl, x, y, true, 1.0);

                }
            Utils.resumeDownloadContent();
            // A detached fragment also yields null, which onPostExecute handles the same way as a
            // failed load.
            if (bitmap == null || !this.viewer.isAdded()) {
                return null;
            }
            return new BaseBitmapDrawable(this.viewer.getResources(), bitmap);
        }

        protected void onPostExecute(BaseBitmapDrawable bitmapDrawable) {
            if(ImageLoadTask.this.viewer.loadingView != null)
            {
                ImageLoadTask.this.viewer.loadingView.setVisibility(View.GONE);
            }
            if (bitmapDrawable != null) {
                if (!bitmapDrawable.equals(this.imageView.getDrawable())) {
                    if (this.imageView.getDrawable() != null) {
                        this.imageView.setImageDrawable(null);
                    }
                    bitmapDrawable.setIsDisplayed(true);
                    this.imageView.setImageDrawable(bitmapDrawable);
                    Animation fade = AnimationUtils.loadAnimation(this.viewer.getActivity(), R.anim.fade_in);
                    fade.setDuration(300);
                    this.imageView.startAnimation(fade);
                    if(this.viewer.downloadButton != null && viewer.couldSaveImage)
                    {
                        this.viewer.downloadButton.setVisibility(View.VISIBLE);
                    }
                }
                // Returning here skips the failure toast and the back-stack call below.
                return;
            }
            Utils.toastText("未取得圖片", false);
            this.viewer.onBackStackChanged();
        }

        /**
         * The URL comes from the imageUrl field, not from params.
         */
        protected BaseBitmapDrawable doInBackground(String... params) {
            return loadBitmap();
        }
    }
}
