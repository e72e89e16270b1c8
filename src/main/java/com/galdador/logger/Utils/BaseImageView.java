/*
 * An ImageView that recycles its current bitmap before another one is set, and passes layout
 * requests on only while its makeRequest flag is set.
 */
package com.galdador.logger.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseImageView extends ImageView {
	private boolean makeRequest = true;

	public BaseImageView(Context context) {
		super(context);
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		makeRequest = true;
	}

	public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Assumes any drawable is a BitmapDrawable. The old bitmap is recycled before the view is
	 * cleared, so it must not be shared with another view.
	 */
	protected void clearBitmap() {
		Drawable p = getDrawable();
		if (p != null) {
			Bitmap b = ((BitmapDrawable) p).getBitmap();
			if (b != null)
				b.recycle();
		}
		super.setImageResource(0);
		super.setImageBitmap(null);
		super.setImageDrawable(null);
	}

	/**
	 * True only when a drawable is present, has a bitmap, and that bitmap has been recycled.
	 */
	public boolean isDrawableRecycled() {
		boolean b = getDrawable() != null
				&& ((BitmapDrawable) this.getDrawable()).getBitmap() != null
				&& ((BitmapDrawable) this.getDrawable()).getBitmap()
						.isRecycled();
		return b;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void requestLayout() {
		if (makeRequest)
			super.requestLayout();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The current bitmap is recycled first, unless it is the bitmap being set again.
		if (getDrawable() == null || ((BitmapDrawable) getDrawable()).getBitmap() != bm)
			clearBitmap();

		makeRequest = true;
		super.setImageBitmap(bm);
		makeRequest = true;
	}
}
