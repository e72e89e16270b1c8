package com.libs.utils;

import com.galdador.logger.Utils.MD5;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BaseAppUtils {

    private static final String TAG = "BaseAppUtils";
    
	/** Check whether sdcard is mounted or not */
    public static boolean hasSDCard() {
        try {
        	// Any failure while reading the storage state counts as not mounted.
        	final String state = Environment.getExternalStorageState();
        	return Environment.MEDIA_MOUNTED.equals(state);
        }
        catch (Exception ex) {
            return false;
        }
    }

    /** Re-encode an image file in place as PNG */
	public static void cacheImageFile(File f) {
		// A missing file is left untouched, and nothing is reported.
		if (f.exists() == false)
			return;

		try {
			Bitmap bitmap = null;
			FileInputStream is = new FileInputStream(new File(f.getAbsolutePath()));

			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			if (bitmap == null)
				return;

			FileOutputStream fOut = null;
			try {
				// Opening the output stream truncates the file. The decode above must finish
				// before this line, because input and output are the same file.
				fOut = new FileOutputStream(f);
				
				BaseAppUtils.debug(TAG, "cache image to "+ f.getName());
				// PNG is lossless, so the quality value 80 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			finally {
				try { fOut.close(); } catch(Exception ex1) {}
			}

			bitmap.recycle();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/** Load image file and zoom to area param */
	/**
	 * @param srcFile
	 * @param widthParam
	 * @param heightParam
	 * @param keepRatio
	 * @param scalePercentage factor applied to the computed sample size
	 * @return Bitmap
	 */
	public static Bitmap loadImageFile(File srcFile, final Integer widthParam, final Integer heightParam, final Boolean keepRatio, final Double scalePercentage) {
		Bitmap bitmap = null;
		FileInputStream is = null;
		Integer width = widthParam;
		Integer height = heightParam;

		try {
			// A null limit is treated as 0, meaning that side is unconstrained.
			if (width == null)
				width = 0;
	
			if (height == null)
				height = 0;
	
			is = new FileInputStream(new File(srcFile.getAbsolutePath()));
	
			BaseAppUtils.debug(TAG, "f.getAbsolutePath()="+ srcFile.getAbsolutePath());
			
			/** Decode at native size when no limits are given */
			if (width == 0 && height == 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// With no limits, the image decodes at full size.
				opts.inSampleSize = 1;
				opts.inPurgeable = true;
				if(com.galdador.logger.Utils.Utils.checkApiLevel(11))
					opts.inMutable = true;

				bitmap = BitmapFactory.decodeStream(is, null, opts);
			}
			else {
				try {
					/** Step 1 : Decode image size only */
					BitmapFactory.Options opts = new BitmapFactory.Options();
		
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, opts);
		
					/** Step 2 : Calculate in_sample_size, a missing limit is set to 1 so the other side sets the sample size */
					int limitHeight = height != 0 ? height : 1;
					int limitWidth = width != 0 ? width : 1;
					
					int inSampleSize = calculateInSampleSize(opts, limitWidth, limitHeight);
					// The product is truncated toward zero. For example, 4 * 0.5 gives 2 and 3 *
					// 0.5 gives 1.
					inSampleSize = (int) (inSampleSize * scalePercentage);
					/** Step 3 : Decode and resize to desired dimension */
					opts = new BitmapFactory.Options();

					opts.inSampleSize = inSampleSize;
					opts.inPurgeable = true;
					if(com.galdador.logger.Utils.Utils.checkApiLevel(11))
						opts.inMutable = true;

					// The bounds-only decode consumed the stream. Rewinding the channel lets the
					// second decode start at byte 0 of the same file instead of reading past the
					// end.
					is.getChannel().position(0);
					bitmap = BitmapFactory.decodeStream(is, null, opts);
					
					/** Remove a file that can not be decoded */
					if(bitmap==null && srcFile.exists()) {
						srcFile.delete();
						return null;
					}
					
					if (keepRatio) {
						double ratio = 0;
						/** Set width ratio */
						if (width != 0 && height == 0)
							ratio = (double)(double) width / opts.outWidth;
						/** Set height ratio */
						else if (height != 0 && width == 0)
							ratio = (double)(double) height / opts.outHeight;
						/** Use the larger of both ratios */
						else if (width != 0 && height != 0) {
							ratio = (double) width / opts.outWidth;
							double ratio2 = (double) height / opts.outHeight;
							// Taking the larger ratio makes the result cover the requested box.
							// For a 400x400 image into 200x100, the ratios are 0.5 and 0.25, so
							// the result is 200x200.
							if (!(ratio > ratio2))
								ratio = ratio2;
						}
		
						// These are the sampled sizes from the second decode. With outWidth 1000
						// and width 500, the ratio is 0.5, and the height scales by the same
						// factor.
						width = (int)(Double.valueOf(ratio * opts.outWidth).intValue()); 
						height = (int)(Double.valueOf(ratio * opts.outHeight).intValue());
					}
	
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
					// The intermediate decode is freed here, and only the scaled copy is returned.
					bitmap.recycle();
					bitmap = scaled;

				} catch (Exception ex1) {
					ex1.printStackTrace();
					// This returns whatever was decoded before the failure, possibly unscaled or
					// null. The outer finally still closes the stream.
					return bitmap;
				}
			}

			BaseAppUtils.debug(TAG, "width = "+ bitmap.getWidth() +" | height="+ bitmap.getHeight());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if(is!=null) {
				try {
					is.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
		/** Raw height and width of image */
		final int height = options.outHeight;
		final int width = options.outWidth;
		final int limitHeight = reqHeight;
		final int limitWidth = reqWidth;

		// When the image already fits within both limits, the sample size stays 1.
		int sampleSize = 1;
		if (height > limitHeight || width > limitWidth) {
			/** Calculate ratios of height and width to requested height and width */
			final int heightRatio = Math.round((float) height / (float) limitHeight);
			// Ratios are rounded, not floored. A 4000x3000 image with limits 1000x1000 gives a
			// width ratio of 4 and a height ratio of 3, so the sample size is 3.
			final int widthRatio = Math.round((float) width / (float) limitWidth);

			/** Choose the smallest ratio as inSampleSize value, this will guarantee a final image with both dimensions larger than or equal to the requested height and width */
			sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return sampleSize;
	}

	/** Fix image with limt rect */
	public static Bitmap fitImageWithRect(Bitmap bmp, Integer _width, Integer _height, Boolean keepRatio) {
		Bitmap bitmap = null;

		Integer width = _width == null ? 0 : _width;
		Integer height = _height == null ? 0 : _height;

		if (keepRatio) {
			Double ratio = 0.0;
			/** Set width ratio */
			if (width != 0 && height == 0)
				ratio = (double)(double) width / bmp.getWidth();
			/** Set height ratio */
			else if (height != 0 && width == 0)
				ratio = (double)(double) height / bmp.getHeight();
			/** Use the larger of both ratios */
			else if (width != 0 && height != 0) {
				ratio = (double) width / bmp.getWidth();
				double ratio2 = (double) height / bmp.getHeight();
				if (!(ratio > ratio2))
					ratio = ratio2;
			}

			width = (int)(Double.valueOf(ratio * bmp.getWidth()).intValue()); 
			height = (int)(Double.valueOf(ratio * bmp.getHeight()).intValue());
		}

		bitmap = Bitmap.createScaledBitmap(bmp, width, height, true);
		// The caller's bitmap is recycled. It must not be drawn or read after this call.
		bmp.recycle();
	
		return bitmap;
	}

	/** Get rounded corner bitmap */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 20;

		paint.setAntiAlias(true);
		// Start from fully transparent pixels so the area outside the rounded rectangle stays
		// clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the bitmap's pixels only where the opaque rounded rectangle was drawn. The
		// mask colour's RGB never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);	
		// The input bitmap is recycled. Callers keep only the returned copy.
		bitmap.recycle();

		return output;
	}
	
	/** Utilities function -------------------------------------- */
	/** Debug mode; logging is disabled in this build */
 	public static void debug(String tag, String content) {
 	}
 	
	/** Formate date time */
	public static String formateDateTime(String date) {
		String myDate = "";
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
			Date d = sdf.parse(date);
			sdf = new SimpleDateFormat("yyyy-mm-dd");
			myDate = sdf.format(d);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return myDate;
	}
	
	/** Check whether program is running or not */
    @SuppressLint("NewApi")
	public static boolean isAppExisted(Context context, String packageName) {
    	BaseAppUtils.debug(TAG, "isAppExisted -----");
    	
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(android.app.Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
	
		if (appList.size() > 0) {
			for (int i = 0; i < appList.size(); i++) {
				ActivityManager.RunningAppProcessInfo myApp = appList.get(i);
	
				if(com.galdador.logger.Utils.Utils.checkApiLevel(3) && myApp.processName.equals(packageName)) {
					result = true;
					break;
				}
			}
		}
	
		return result;
	}
    
    /** Check if this device has specify app or not */
 	public static boolean isPackageExisted(Context context, String packageName) {
 		BaseAppUtils.debug(TAG, "isPackageExisted -----");
 		
		boolean result = false;
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packList = packageManager.getInstalledPackages(0);
	
		if (packList.size() > 0) {
			for (int i = 0; i < packList.size(); i++) {
				if (packageName.equals(packList.get(i).packageName)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}
 	
 	/** Check if service app is existed or not */
 	public static ComponentName isServiceExisted(Context context, String packageName) {
 		BaseAppUtils.debug(TAG, "isServiceExisted -----");
 		
 		ComponentName result = null;
		ActivityManager serviceManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service without a count cap.
		List<ActivityManager.RunningServiceInfo> serviceList = serviceManager.getRunningServices(Integer.MAX_VALUE);

		if (serviceList.size() > 0) {
			for (int i = 0; i < serviceList.size(); i++) {
				ComponentName component = serviceList.get(i).service;
				String str= component.getClassName();
				
				// The argument is compared with the service class name, and the first match is
				// returned.
				if (str.equals(packageName)) {
					result = component;
					break;
				}
			}
		}

		return result;
	}
 	
 	/** Convert List to String instead of TextUtils.join */
	public static String Join(List<String> list, String delimiter, String replacement) {
		if (list.size() == 0)
            return "";
		
		StringBuilder sb = new StringBuilder();
 
		for (String v : list) {
			if (v.indexOf(delimiter) < 0) {
				sb.append(v).append(delimiter);
			}
			else {
				// replace matches the delimiter literally, as indexOf above does.
				v = v.replace(delimiter, replacement);
				sb.append(v).append(delimiter);
			}
		}
		
		// The list is non-empty, so at least one trailing delimiter was appended. This removes
		// exactly that one.
		sb.delete(sb.length()-delimiter.length(), sb.length());

		return sb.toString();
	}

	/** Convert String[] to String instead of TextUtils.join */
	public static String Join(String[] listStr, String delimiter, String replacement) {
		if (listStr.length == 0)
            return "";
		
		StringBuilder sb = new StringBuilder();
		
		for (String v : listStr) {
			if (v.indexOf(delimiter) < 0) {
				sb.append(v).append(delimiter);
			}
			else {
				v = v.replace(delimiter, replacement);
				sb.append(v).append(delimiter);
			}
		}
		
		sb.delete(sb.length()-delimiter.length(), sb.length());

		return sb.toString();
	}
	

	/** Md5 algorithm */
 	public static String md5(String input){ 
		byte[] bytes = MD5.getHash(input);
		StringBuilder sb = new StringBuilder(); 
		for (int i = 0; i < bytes.length; ++i) 
		{ 
			// Adding 0x100 and dropping the first digit zero-pads each byte to two hex digits. For
			// example, 0x0A becomes "10a" and then "0a".
			sb.append(Integer.toHexString((bytes[i] & 0xFF) + 0x100).substring(1)); 
		}  
		
		return sb.toString(); 
	}

	/** Get right;left;top;bottom position of a view */
	public static int getRelativeLeft(View myView) {
	    // This sums the left offsets up the parent chain until the parent is the root view, giving
	    // the position relative to the root.
	    if (myView.getParent() == myView.getRootView())
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	public static int getRelativeTop(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
}
