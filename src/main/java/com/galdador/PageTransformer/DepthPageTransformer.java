package com.galdador.PageTransformer;

import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.viewpager.widget.ViewPager;

import com.galdador.logger.Utils.Utils;

/**
 * Pages to the left keep the plain slide. The page leaving to the right fades and shrinks in
 * place, which gives the depth effect.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            if(!Utils.checkApiLevel(11)){
                // When the check fails, a zero-length animation with fillAfter keeps the page
                // hidden. Otherwise execution falls through to the setAlpha(0) at the end.
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
                return;
            }
        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1);
            // Reset is needed because the same view may still carry translation and scale from
            // when it sat on the right.
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

            return;
        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // Example: at position 0.5, alpha is 0.5, translationX is half the width to the left
            // (cancelling the slide), and scale is 0.75 + 0.25 * 0.5 = 0.875.
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            return;
        }

        // This page is off-screen.
        view.setAlpha(0);
    }
}
