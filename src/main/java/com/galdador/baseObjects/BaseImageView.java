/*
 * An `ImageView` that can recycle its own bitmaps. With `autoRecycle` on, replacing the bitmap
 * through `setImageBitmap`, or detaching from the window, frees the old bitmap. `getCurrentBitmap`
 * reads the bitmap from the current drawable, so any drawable set on this view must be a
 * `BitmapDrawable`. `requestLayout` passes through the `makeRequest` switch, which
 * `setImageBitmap` sets around its superclass call.
 */
package com.galdador.baseObjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaseImageView extends ImageView {
    /**
     * Switch checked by `requestLayout` before passing the request on.
     */
    private boolean makeRequest = true;
    /**
     * Off by default. When on, bitmaps that are replaced or still held at detach are recycled, so
     * they must not be shared with other views.
     */
    Boolean autoRecycle = false;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with no default style.
        this(context, attrs, 0);
        makeRequest = true;
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Boolean getAutoRecycle() {
        return autoRecycle;
    }

    public Bitmap getCurrentBitmap() {
        Drawable currentDrawable = this.getDrawable();
        if (currentDrawable != null) {
            // An unchecked cast, so a drawable that is not a `BitmapDrawable` throws
            // `ClassCastException`.
            Bitmap currentBitmap = ((BitmapDrawable) currentDrawable)
                    .getBitmap();
            if (currentBitmap != null)
                return currentBitmap;
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoRecycle) {
            recycleImage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void recycleImage() {
        // Captures the bitmap first, then clears every image source through `super`, so this
        // class's `setImageBitmap` does not run its own recycling. The bitmap is recycled only
        // after the view no longer refers to it.
        Bitmap currentBitmap = getCurrentBitmap();

        int resource = 0;
        if (getDrawable() != null) {

            // Unhooks the drawable's callback so the drawable keeps no reference to this view.
            getDrawable().setCallback(null);
            super.setImageDrawable(null);
        }
        super.setImageResource(resource);
        super.setImageBitmap(null);
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
    }

    @Override
    public void requestLayout() {
        if (this.makeRequest) {
            super.requestLayout();
        }
    }

    public void setAutoRecycle(Boolean autoRecycle) {
        this.autoRecycle = autoRecycle;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Bitmap currentBitmap = getCurrentBitmap();
        Drawable currentDrawable = this.getDrawable();
        makeRequest = true;
        super.setImageBitmap(bm);
        makeRequest = true;
        if (autoRecycle) {
            // The old bitmap is freed unless the same bitmap is set again, since recycling it then
            // would break the new image.
            if (currentBitmap != null && currentBitmap != bm)
                currentBitmap.recycle();
            if (currentDrawable != null) {
                currentDrawable.setCallback(null);
            }

        }

    }

}
