/*
 * Html.ImageGetter for HTML in an EditText: getDrawable tries a shared memory cache, then a file
 * cache, and otherwise returns a placeholder while a background task fetches the image over the
 * network. Loaded images are put into the memory cache, the EditText is invalidated, and a
 * callback fires after each load. The size fields set both the requested network size and the
 * minimum size a cached image must reach.
 */
package com.libs.framworks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.EditText;

import com.galdador.interfaces.I_URLImageGetterCallbacks;
import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.Utils;
import com.libs.R;
import com.libs.utils.ImplemetationHolder;

import java.io.File;

public class URLImageGetter implements Html.ImageGetter {
	Context c;
	EditText container;
	BaseBitmapDrawable loadedDrawable;
	/**
	 * imageSize sets the bounds of every returned drawable; minImageSize is the smallest width and
	 * height a memory-cached image may have.
	 */
	int imageSize = 10;
	int minImageSize = 10;

	ImplemetationHolder implementationHolder;
	I_URLImageGetterCallbacks callbacks;

	/**
	 * Passed to the network loader as a Double: 1 becomes 1.0 through String.valueOf and then
	 * parseDouble.
	 */
	int scale = 1;

	/***
	 * HTML image getter that serves images from the memory cache or the file cache
	 * and loads missing ones from the network in the background.
	 */
	public URLImageGetter(Context context, EditText etInput, String htmlContent, int txtSize,
	                      I_URLImageGetterCallbacks onCompleteCallback,
	                      ImplemetationHolder implementationHolder) {

		this.implementationHolder = implementationHolder;

		c = context;
		container = etInput;
		imageSize = (int) txtSize;
		minImageSize = (int) txtSize;
		callbacks = onCompleteCallback;

	}

	private void asyncLoadImage(String url) {
		new AsyncTask<String, Void, BaseBitmapDrawable>() {
			String imgUrl;

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected BaseBitmapDrawable doInBackground(String... params) {

				imgUrl = params[0];
				BaseBitmapDrawable loadedImage = reLoadImage(imgUrl);

				return loadedImage;
			}

			@Override
			protected void onPostExecute(BaseBitmapDrawable result) {

				// A failed load leaves the sizes as they are, for the images that come after it.
				if (result != null) {
					loadedDrawable = result;
					container.invalidate();
				}

				// Runs on the UI thread, once for every load.
				if (callbacks != null) {
					callbacks.onComplete();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url==null?null:url.toString());
	}

	private BaseBitmapDrawable reLoadImage(String url) {
		Bitmap loadedImage = null;
		BaseBitmapDrawable gotDrawable = null;

		int targetWidth = imageSize;
		int targetHeigth = minImageSize;

		if (url != null) {
			// Requests the image at imageSize by minImageSize; after the constructor both equal
			// the text size, for example 14 by 14.
			loadedImage = implementationHolder.getImageFromNetwork(url, targetWidth,
					targetHeigth, true,
					Double.parseDouble(String.valueOf(scale)));
		}

		if (loadedImage != null) {
			gotDrawable = new BaseBitmapDrawable(null, loadedImage);

			try {
				gotDrawable.setIsCached(true);
				Utils.putImgCache(url.toString(), gotDrawable);
			} catch (Exception e) {
			}

		}

		return gotDrawable;
	}

	public void clearImage() {
		// Zeroing the sizes makes getDrawable set 0 by 0 bounds and lets memory-cached images of
		// any real size pass the minimum size check.
		minImageSize = 0;
		imageSize = 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Drawable getDrawable(String source) {

		// strip stray "$", "[" and "]" characters from the source
		source = source.replace("$", "");
		source = source.replace("[", "");
		source = source.replace("]", "");

		// Only a cache miss starts a network load, and each call that misses, even for the same
		// source, launches its own task.
		Drawable d = loadImageFromCacheFile(source);

		if (d == null) {
			asyncLoadImage(source);
			d = c.getResources().getDrawable(R.drawable.bg_text_03);
		}

		// Bounds are square at imageSize whatever the image's own ratio, so a 200 by 100 image is
		// drawn at 14 by 14.
		d.setBounds(0, 0, imageSize, imageSize);
		return d;
	}

	public BaseBitmapDrawable loadImageFromCacheFile(String url) {
		File cacheFile;
		BaseBitmapDrawable gotDrawable = null;
		BaseBitmapDrawable result = null;
		Bitmap b = null;

		gotDrawable = Utils.getImgCache(url);

		if (gotDrawable != null) {
			int width = gotDrawable.getIntrinsicWidth();
			int heigth = gotDrawable.getIntrinsicHeight();

			// Both dimensions must reach minImageSize: with 14, a 20 by 10 cached image fails and
			// falls through to the file cache.
			if (minImageSize <= width && minImageSize <= heigth) {
				result = gotDrawable;
			} else {
				// do not load low quality image in cache to memory

				gotDrawable = null;
			}
		}

		if (result == null) {
			cacheFile = implementationHolder.getFileFromCache(url);

			if (cacheFile != null && cacheFile.exists()) {
				b = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
				result = new BaseBitmapDrawable(null, b);

				try {
					result.setIsCached(true);
					Utils.putImgCache(url, result);
				} catch (Exception e) {
				}
			}
		}

		return result;
	}
}
