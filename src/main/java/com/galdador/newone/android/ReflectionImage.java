package com.galdador.newone.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * An image standing on its own mirror image, which fades out downwards. The drawable it shows is
 * a BitmapDrawable.
 */
public class ReflectionImage extends ImageView {
	private static final int GAP = 4;

	public ReflectionImage(Context context) {
		super(context);
	}

	public void setMyImageBitmap(Bitmap image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int reflectionHeight = height / 2;
		Matrix flip = new Matrix();
		flip.preScale(1f, -1f);
		Bitmap reflection = Bitmap.createBitmap(image, 0, height - reflectionHeight, width, reflectionHeight, flip, false);

		Bitmap result = Bitmap.createBitmap(width, height + GAP + reflectionHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(image, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height + GAP, null);
		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, height + GAP, 0, result.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + GAP, width, result.getHeight(), fade);
		reflection.recycle();

		setImageDrawable(new BitmapDrawable(getResources(), result));
	}
}
