// Stand-in for Ion (com.koushikdutta.ion); not the real library; loads an image from a URL or file into an ImageView in the background, keeping decoded bitmaps in a memory cache.
package com.koushikdutta.ion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One instance per application. A request decodes its image on a loader thread and sets it on the
 * ImageView on the main thread, unless a later request for the same view came first. Without
 * deepZoom the image is decoded at most about screen size; with it, at full size.
 */
public class Ion {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "ion-loader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static Ion instance;

	private final Context context;
	private final BitmapCache bitmapCache = new BitmapCache();
	private final Handler main = new Handler(Looper.getMainLooper());
	// The latest request of each view, touched on the main thread only.
	private final Map<ImageView, String> latest = new WeakHashMap<ImageView, String>();

	private Ion(Context context) {
		this.context = context;
	}

	public static synchronized Ion getDefault(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application)
			instance = new Ion(application);
		return instance;
	}

	public static Request with(Context context) {
		return new Request(getDefault(context));
	}

	public BitmapCache getBitmapCache() {
		return bitmapCache;
	}

	/** Decoded bitmaps by request, up to an eighth of the heap. */
	public static class BitmapCache {
		private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};

		public void clear() {
			bitmaps.evictAll();
		}
	}

	public static class Request {
		private final Ion ion;
		private String url;
		private boolean deepZoom;

		Request(Ion ion) {
			this.ion = ion;
		}

		public Request load(String url) {
			this.url = url;
			return this;
		}

		public Request withBitmap() {
			return this;
		}

		/** Keeps the full resolution, so that a zoomed image stays sharp. */
		public Request deepZoom() {
			deepZoom = true;
			return this;
		}

		public void intoImageView(final ImageView imageView) {
			final String key = (deepZoom ? "full:" : "screen:") + url;
			ion.latest.put(imageView, key);
			Bitmap cached = ion.bitmapCache.bitmaps.get(key);
			if (cached != null) {
				imageView.setImageBitmap(cached);
				return;
			}
			final String source = url;
			final int maxSide = deepZoom ? 0 : Math.max(ion.context.getResources().getDisplayMetrics().widthPixels,
					ion.context.getResources().getDisplayMetrics().heightPixels);
			LOADER.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = decode(ion.context, source, maxSide);
					ion.main.post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null)
								ion.bitmapCache.bitmaps.put(key, bitmap);
							if (key.equals(ion.latest.get(imageView))) {
								ion.latest.remove(imageView);
								if (bitmap != null)
									imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
	}

	/** Null when the source cannot be read or is not an image. */
	static Bitmap decode(Context context, String source, int maxSide) {
		byte[] data;
		try (InputStream in = open(context, source)) {
			data = in.readAllBytes();
		} catch (IOException | RuntimeException e) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (maxSide > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int side = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			while (side / (options.inSampleSize * 2) >= maxSide)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static InputStream open(Context context, String source) throws IOException {
		String scheme = Uri.parse(source).getScheme();
		if (scheme == null)
			return new FileInputStream(source);
		if (scheme.equals("http") || scheme.equals("https"))
			return new URL(source).openStream();
		InputStream in = context.getContentResolver().openInputStream(Uri.parse(source));
		if (in == null)
			throw new IOException("cannot open " + source);
		return in;
	}
}
