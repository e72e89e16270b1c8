/*
 * Declares a swipe view that adds nothing to BaseSwipeView; each constructor only forwards its
 * arguments. The Context and AttributeSet forms match the signatures Android uses when inflating
 * views from layout XML, and the last one takes a SwipeViewController for creation from code.
 */
package com.galdador.custmizeUI;

import android.content.Context;
import android.util.AttributeSet;

import com.galdador.interfaces.SwipeViewController;
import com.libs.userInterfaces.BaseSwipeView;

public class SectionSwipeView extends BaseSwipeView {

    public SectionSwipeView(Context context) {
        super(context);
    }

    public SectionSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionSwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SectionSwipeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SectionSwipeView(Context context, SwipeViewController controlListener) {
        super(context, controlListener);
    }


}
