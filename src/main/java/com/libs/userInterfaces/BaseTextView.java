/*
 * A TextView that renders HTML passed to setText(String, ...) through Html.fromHtml, acting as its
 * own image getter, which turns img sources written as decimal numbers into resource drawables. It
 * can also keep a marquee running by answering isFocused from a flag instead of from real focus.
 */
package com.libs.userInterfaces;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galdador.logger.Utils.Utils;
import com.libs.utils.ImplemetationHolder;

public class BaseTextView extends TextView implements Html.ImageGetter {

    String html;
    Boolean alwaysMarquee = false;

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseTextView(Context context) {
        super(context);

    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;

        // Sources not starting with http, in any case, are read as decimal resource ids;
        // anything else, http sources and missing sources get no drawable.
        if (source != null && source.toLowerCase().indexOf("http") != 0) {
            int drawableId;
            try {
                drawableId = Integer.parseInt(source);
            } catch (NumberFormatException e) {
                return null;
            }

            // On API 21 and up the overload that takes a theme is used, with null; older levels
            // only offer the one-argument form.
            if(Utils.checkApiLevel(21)){
                drawable = getResources().getDrawable(drawableId,null);
            }else{
                drawable = getResources().getDrawable(drawableId);
            }

        }

        if (drawable != null) {
            // Html needs bounds to lay out an image, and the intrinsic size draws it unscaled.
            drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public Boolean getIsAlwaysMarquee() {
        return this.alwaysMarquee;
    }

    @Override
    public boolean isFocused() {
        // Marquee text scrolls only while focused, so a non-null flag replaces real focus; the
        // default false reports the view as unfocused, and only null falls back to the platform.
        return this.alwaysMarquee != null ? this.alwaysMarquee : super.isFocused();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setIsAlwaysMarquee(Boolean isAlwaysMarquee) {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        setEnabled(true);
        setHorizontallyScrolling(true);
        this.alwaysMarquee = isAlwaysMarquee;

    }

    public void setText(String sourceString, ImplemetationHolder holder){
        html = sourceString;
        // The raw markup is kept in html; with no tag handler, unknown tags get Html's default
        // treatment.
        setText(Html.fromHtml(this.html, this,null));
    }

}
