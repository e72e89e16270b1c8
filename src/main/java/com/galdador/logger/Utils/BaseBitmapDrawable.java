package com.galdador.logger.Utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** A bitmap drawable that knows whether the image cache holds it and whether a view shows it. */
public class BaseBitmapDrawable extends BitmapDrawable {
	private boolean cached;
	private boolean displayed;

	public BaseBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	public void setIsCached(boolean isCached) {
		cached = isCached;
	}

	public void setIsDisplayed(boolean isDisplayed) {
		displayed = isDisplayed;
	}

	public boolean isCached() {
		return cached;
	}

	public boolean isDisplayed() {
		return displayed;
	}
}
