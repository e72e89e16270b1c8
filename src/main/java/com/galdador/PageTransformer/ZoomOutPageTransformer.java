package com.galdador.PageTransformer;

import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.viewpager.widget.ViewPager;

import com.galdador.logger.Utils.Utils;

/**
 * Every page within one width of the centre shrinks toward MIN_SCALE and fades toward MIN_ALPHA as
 * it moves away.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer  {
    private static float MIN_SCALE = 0.85f;
    private static float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            if(!Utils.checkApiLevel(11)){
                // Same zero-length hiding animation as in DepthPageTransformer; when the check
                // passes, execution falls through to setAlpha(0).
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(0);
                animation.setFillAfter(true);
                view.startAnimation(animation);
                return;
            }
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Scale stops at MIN_SCALE once |position| reaches 0.15. Example: a 1080x1920 page at
            // scale 0.9 gives horzMargin 54 and vertMargin 96.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // The sign pulls the shrunk page back toward the centre. For the page above at
            // position 0.1 the shift is -54 + 48 = -6.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            // Alpha below follows scale linearly: scale 0.9 gives 0.5 + (0.05 / 0.15) * 0.5, about
            // 0.67, and any page at MIN_SCALE sits at MIN_ALPHA.
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            return;
        }
        // This page is off-screen.
        view.setAlpha(0);
    }
}
