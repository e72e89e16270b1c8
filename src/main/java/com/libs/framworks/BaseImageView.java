/*
 * A thin subclass of the library BaseImageView that passes each constructor through; the
 * two-argument form uses default style 0.
 */
package com.libs.framworks;

import android.content.Context;
import android.util.AttributeSet;

public class BaseImageView extends com.galdador.logger.Utils.BaseImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

}
