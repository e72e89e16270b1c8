/*
 * Declares a TextView that, when fitTextToBox is on, steps its text size down before each measure
 * until the baseline of the last line no longer falls below the view's height.
 */
package com.galdador.custmizeUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextFitTextView extends TextView {
    /**
     * Off by default, so the view measures like a plain TextView until setFitTextToBox(true) is
     * called.
     */
    boolean fitTextToBox = false;

    public TextFitTextView(Context context) {
        super(context);
    }

    public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void shrinkTextToFit() {
        // Despite its name, maxLines holds the view's height in pixels from the last layout.
        // getLineBounds returns the baseline y of a line, so measureHeight is the baseline of the
        // last line.
        int maxLines = getHeight();
        int linesCount = getLineCount();
        Rect lastLineBonds = new Rect();
        getLineBounds(0, lastLineBonds);
        int measureHeight = getLineBounds(linesCount - 1, lastLineBonds);
        float currentTextSize = getTextSize();
        // Each pass removes 2 px and recurses while the size is still at least 8 px, so the size
        // can end at 6 or 7 px. Example: 12 px goes to 10, then 8, then 6, and stops.
        if (measureHeight > maxLines && currentTextSize >= 8f) {
            // getTextSize() is in pixels, so shrink in pixels as well
            setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize - 2f);
            shrinkTextToFit();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shrinking runs only when neither dimension is UNSPECIFIED and both sizes are positive.
        if (fitTextToBox && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED &&
                MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            float viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            float viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (viewWidth > 0.0f && viewHeight > 0.0f)
                shrinkTextToFit();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setFitTextToBox(Boolean fttb) {
        fitTextToBox = fttb;
    }

}
