/*
 * ContentBT variant whose swipe handlers return false without calling super, so swiping never
 * switches articles.
 */
package com.galdador.linking.businesstoday.main.ui.phone;

public class ContentBTNoSwipe extends ContentBT{

    @Override
    protected Boolean onSwipeLeft() {
        return false;
    }

    @Override
    protected Boolean onSwipeRight() {
        return false;
    }
}
