package com.libs.framworks;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view that calls clearBitmap whenever it is detached from the window, unless autoRecycle is
 * turned off.
 */
public class RecyclableImageView extends com.galdador.logger.Utils.BaseImageView {

	/**
	 * Defaults to true, so each detach clears the bitmap until setAutoRecycle(false) is called.
	 */
	Boolean	autoRecycle = true;

	public RecyclableImageView(Context context){
		super(context);
	}

	public RecyclableImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public RecyclableImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	/**
	 *   It helps developers to recycle all image automatically.
	 *
	 *   Do not set this var to true if this ImageView was working as image cache. The image cache
	 *   will corrupt if the bitmap was recycle. ( that wrong, but we can not control that. )
	 */
	public Boolean getAutoRecycle() {
		return autoRecycle;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unboxed here: after setAutoRecycle(null), detaching throws NullPointerException.
		if ( autoRecycle ) {
			clearBitmap();
		}

	}

	/**
	 *   It helps developers to recycle all image automatically.
	 *
	 *   Do not set this var to true if this ImageView was working as image cache. The image cache
	 *   will corrupt if the bitmap was recycle. ( that wrong, but we can not control that. )
	 */
	public void setAutoRecycle(Boolean autoRecycle) {
		this.autoRecycle = autoRecycle;
	}
}
