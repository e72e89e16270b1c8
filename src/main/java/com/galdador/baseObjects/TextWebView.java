/*
 * Declares a WebView that each of its four constructors sets up as a passive display: not
 * clickable, not long-clickable, not focusable, with a transparent background so the parent shows
 * through. The same five calls are repeated in every constructor, so a change to this setup must
 * be made in all four to keep views created from code and from layout XML alike.
 */
package com.galdador.baseObjects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

class TextWebView extends WebView {

    /**
     * SuppressLint only silences lint's API-level check on the constructor that takes
     * privateBrowsing.
     */
    @SuppressLint("NewApi")
    public TextWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);

        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public TextWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public TextWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public TextWebView(Context context) {
        super(context);

        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setBackgroundColor(Color.TRANSPARENT);
    }
}
