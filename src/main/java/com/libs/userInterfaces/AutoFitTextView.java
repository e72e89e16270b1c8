package com.libs.userInterfaces;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.galdador.logger.Utils.Utils;

/**
 * Text view that scales its text size so the text fits the measured width.
 */
public class AutoFitTextView extends BaseTextView {
	/**
	 * Shrink mode only lets the text get smaller, expand mode only larger, and both modes allow
	 * either; the default 0 also allows either.
	 */
	public final static int C_SIZE_MODE_SHRINK = 1;
	public final static int C_SIZE_MODE_EXPAND = 2;
	public final static int C_SIZE_MODE_BOTH = 3;
	public int sizeMode=0;
	public static final String TAG = "AutoFitTextView";
	/**
	 * Fraction of the full measured width, with padding not subtracted, e.g. 0.5 of 600 px gives a
	 * 300 px target. When null, the target is the width minus left and right padding.
	 */
	public Float targetWidthPercentage;
	// Minimum text size for this text view
	public Integer minSizeSp;
	// Maximum text size for this text view
	public Integer maxSizeSp;

	// Text size at construction, in pixels
	float originalTextSize = 0;

	public AutoFitTextView(Context context) {
		super(context);
		xCtor();
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		xCtor();
	}

	public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		xCtor();
	}

	private void xCtor() {
		// Taken once, so every resize scales from this size and not from the previous result.
		originalTextSize = getTextSize();
	}

	private int measure(int spec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(spec);
		int specSize = MeasureSpec.getSize(spec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// Check against our minimum width
			result = Math.min(0, specSize);

		} else {
			// Be whatever you want
			result = 0;
		}

		return result;
	}

	private void resizeOnMeasure(int width)
	{
		// A zero width leaves the text size unchanged.
		if (width == 0) {

			return;
		}
		int finalTargetWidth = 0;
		if(targetWidthPercentage==null)
		{
			finalTargetWidth = width-getPaddingLeft()-getPaddingRight();
		}else
			finalTargetWidth = (int) (targetWidthPercentage * width);

		// START resize original font size
		TextPaint myNewPaint = getPaint();
		Rect bounds = new Rect();
		String text = (String) getText();
		// setTextSize(float) takes sp, so the pixel size is divided by the device density first.
		float myDeviceTextSize = originalTextSize / Utils.getDeviceDensity();

		setTextSize(myDeviceTextSize);
		myNewPaint.getTextBounds(text, 0, text.length(), bounds);
		// Width of the text at its original size. It is measured before the max and min checks
		// change the paint's size.
		int textWidth = bounds.width();
		// END resize original font size

		// START check max font size
		if (maxSizeSp != null) {

			setTextSize(maxSizeSp);
			myNewPaint.getTextBounds(text, 0, text.length(), bounds);

			int textMaxWidth = bounds.width();
			if(finalTargetWidth > textMaxWidth)
				finalTargetWidth = textMaxWidth;
		}
		// END check max font size

		// START check min font size
		if (minSizeSp != null) {

			// Runs after the max check, so the minimum wins when the two conflict.
			setTextSize(minSizeSp);
			myNewPaint.getTextBounds(text, 0, text.length(), bounds);

			int textMinWidth = bounds.width();
			if(finalTargetWidth < textMinWidth)
				finalTargetWidth = textMinWidth;
		}
		// END check min font size

		// START caculate font size
		float rateBetweenOriAndNow = (float) finalTargetWidth / textWidth;

		if (rateBetweenOriAndNow > 1 && this.sizeMode ==C_SIZE_MODE_SHRINK)
			rateBetweenOriAndNow = 1;
		else if (rateBetweenOriAndNow < 1 && this.sizeMode ==C_SIZE_MODE_EXPAND)
			rateBetweenOriAndNow = 1;

		float rawTextSize = originalTextSize * rateBetweenOriAndNow;
		float engineFixedTextSize = (float) Math.floor(rawTextSize);
		float realSettingFontSize = (float) Math.floor(engineFixedTextSize / Utils.getDeviceDensity());

		// Overwrites the trial sizes set by the max and min checks.
		setTextSize((float) (realSettingFontSize * 0.9));
		// END caculate font size
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Uses the spec sizes as given, replacing the size TextView measured for itself.
		setMeasuredDimension(width, height);
		resizeOnMeasure(width);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
	}
}
