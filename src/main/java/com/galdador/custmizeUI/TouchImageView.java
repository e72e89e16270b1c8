package com.galdador.custmizeUI;

import android.content.Context;

import uk.co.senab.photoview.PhotoView;

/** An image page of the image viewer that zooms with a pinch or a double tap. */
public class TouchImageView extends PhotoView {

	public TouchImageView(Context context) {
		super(context);
	}
}
