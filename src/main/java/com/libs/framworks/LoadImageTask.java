package com.libs.framworks;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.libs.R;

@SuppressLint("NewApi")
public class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

	String imageKey;
	Bitmap fallbackBitmap;

	View targetView = null;

	public LoadImageTask(View targetView, String imgKey) {

		Boolean validImage = false;

		if (targetView.getTag() != null) {
			if (targetView.getTag() instanceof ImageViewHolder) {
				// imageKey comes from the holder's key at construction time. It stays null when
				// the tag is not an ImageViewHolder.
				imageKey = ((ImageViewHolder)targetView.getTag()).key;
			} else {
				// DEBUG : this task can only accept targetView with a ImageViewHolder as a tag
			}
		}
		this.targetView = targetView;

	}

	public LoadImageTask(View targetView, String imgKey, Double scalingRatio) {

		Boolean validImage = false;

		if (targetView != null) {
			if (targetView.getTag() != null) {
				if (targetView.getTag() instanceof ImageViewHolder) {
					imageKey = ((ImageViewHolder)targetView.getTag()).key;
				} else {
					// DEBUG : this task can only accept targetView with a ImageViewHolder as a tag
				}
			}
		}
		this.targetView = targetView;
	}

	public LoadImageTask(View targetView, String imgKey, Double scalingRatio, Integer dstWidth, Integer dstHeight) {

		Boolean validImage = false;

		if (targetView.getTag() != null) {
			if (targetView.getTag() instanceof ImageViewHolder) {
				imageKey = ((ImageViewHolder)targetView.getTag()).key;
			} else {
				// DEBUG : this task can only accept targetView with a ImageViewHolder as a tag
			}
		}
		this.targetView = targetView;

	}

	public LoadImageTask(View targetView, String imgKey, Double scalingRatio, Integer dstWidth, Integer dstHeight, Bitmap fallbackBitmap) {

		Boolean validImage = false;

		if (targetView.getTag() != null) {
			if (targetView.getTag() instanceof ImageViewHolder) {
				imageKey = ((ImageViewHolder)targetView.getTag()).key;
			} else {
				// DEBUG : this task can only accept targetView with a ImageViewHolder as a tag
			}
		}
		this.targetView = targetView;
		this.fallbackBitmap = fallbackBitmap;

	}

	public LoadImageTask(View targetView, String imgKey, Double scalingRatio, Integer dstWidth, Integer dstHeight, Bitmap fallbackBitmap, Boolean allowStretch) {
		Boolean validImage = false;

		if (targetView.getTag() != null) {
			if (targetView.getTag() instanceof ImageViewHolder) {
				imageKey = ((ImageViewHolder)targetView.getTag()).key;
			} else {
				// DEBUG : this task can only accept targetView with a ImageViewHolder as a tag
			}
		}

		this.targetView = targetView;
		this.fallbackBitmap = fallbackBitmap;
	}

	// Overridden by subclasses to supply the bitmap to display.
	protected Bitmap loadBitmap() {

		// With this default, the task only ever shows fallbackBitmap.
		return null;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		Bitmap loadedBitmap = loadBitmap();

		return loadedBitmap;

	}

	protected void onPostExecute(Bitmap result) {

		ImageViewHolder singleViewcontainer = null;
		ImageView mainImageView;

		if ( this.targetView != null && targetView.getTag() != null &&
				targetView.getTag() instanceof ImageViewHolder ) {
			singleViewcontainer = (ImageViewHolder) this.targetView.getTag();
			mainImageView = ((ImageViewHolder) this.targetView.getTag()).image;
		} else {
			// Without a holder tag the target itself must be an ImageView, or this cast throws
			// ClassCastException.
			mainImageView = (ImageView) this.targetView;
		}

		// Fades in only when the view had no bitmap yet. A drawable that is not a BitmapDrawable
		// counts as no bitmap.
		if(mainImageView.getDrawable() == null ||
				!(mainImageView.getDrawable() instanceof BitmapDrawable) ||
				((BitmapDrawable)mainImageView.getDrawable()).getBitmap() == null){
			Animation animation = AnimationUtils.loadAnimation(mainImageView.getContext(), R.anim.fade_in);
			mainImageView.startAnimation(animation);
		}


		// Rows can be reused and re-tagged with another key while this task runs, so the key is
		// checked only now.
		if ( singleViewcontainer != null ) {

			//  make sure this target's key is corresponding to our loading task and not another's key
			if( !singleViewcontainer.key.equals(this.imageKey) ){

				//  This loadedBitmap was proven to be useless and should be recycled directly.
				if (result!=null)
					result.recycle();

				return;
			}


			// A null result keeps the current image unless a fallback was given. The fallback
			// itself is never recycled here.
			if (result == null) {
				if (fallbackBitmap == null) {
					return;
				}
				result = fallbackBitmap;
			}


			mainImageView.
					setImageBitmap(result);

		} else {
			// work as normal ImageView

			if (result == null) {
				if (fallbackBitmap == null) {
					return;
				}
				result = fallbackBitmap;
			}


			mainImageView.
					setImageBitmap(result);
		}

	}

	/**
	 * Tag object tying a reused view to the key of the image it should currently show.
	 */
	public static class ImageViewHolder {
		public String key;
		public RecyclableImageView image;

		public FrameLayout ll_imageFrame;
		public ImageView iv_backview;
		public ImageView iv_backLoadingAnimation;
		public TextView listTitle;

	}

}
