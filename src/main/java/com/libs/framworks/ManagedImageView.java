/*
 * Image view that supplies the library's loading_bitmap resource as its loading drawable, filling
 * the inherited field lazily and then leaving the result to the parent's getLoadingDrawable.
 */
package com.libs.framworks;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.libs.R;

public class ManagedImageView extends com.galdador.logger.Utils.ManagedImageView {
	public ManagedImageView(Context context) {
		super(context);
	}

	public ManagedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ManagedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public Drawable getLoadingDrawable() {
		// Only the first call reads the resource; later calls reuse the stored drawable.
		if (loadingDrawable == null) {
			loadingDrawable = getResources().getDrawable(
					R.drawable.loading_bitmap);
		}

		return super.getLoadingDrawable();
	}
}
