package com.galdador.baseObjects;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.libs.framworks.BaseActivity;
import com.libs.userInterfaces.BaseViewHolder;

import org.pribeno.rodata.ROContent;

/**
 * Shows the image at a url in a view: the holder of the screen in front fetches it through its
 * image cache, scaled by the given ratio.
 */
public class LoadImageTask extends com.libs.framworks.LoadImageTask {
	final String url;
	final Double scalingRatio;

	/** The views of one article row whose image a task loads. */
	public static class ImageViewHolder extends BaseViewHolder<ROContent> {
		public TextView listTitle;
	}

	public LoadImageTask(View targetView, String url, Double scalingRatio) {
		super(targetView, url, scalingRatio);
		this.url = url;
		this.scalingRatio = scalingRatio;
	}

	@Override
	protected Bitmap loadBitmap() {
		BaseActivity activity = com.libs.utils.Utils.getCurrentActivityWkRef() == null ? null
				: com.libs.utils.Utils.getCurrentActivityWkRef().get();
		if (activity == null || url == null)
			return null;
		return activity.getImplemetationHolder().getImageFromNetwork(url, null, null, false, scalingRatio);
	}
}
