/*
 * Declares a swipe view that always starts on its first page, because computeInitViewIndex returns
 * 0.
 */
package com.galdador.custmizeUI;

import android.app.Activity;

import com.galdador.interfaces.SwipeViewController;
import com.libs.userInterfaces.BaseSwipeView;

public class ContentSwipeView extends BaseSwipeView {


    /**
     * Passes the activity and controller straight to BaseSwipeView.
     */
    public ContentSwipeView(Activity context, SwipeViewController controlListener) {
        super(context, controlListener);
    }

    @Override
    protected int computeInitViewIndex() {
        return 0;
    }
}
