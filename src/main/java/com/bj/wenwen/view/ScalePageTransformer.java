/*
 * Fades and shrinks ViewPager pages by their distance from the centre: at position 0 a page is
 * full size and opaque, and at ±1 it drops to 0.8 scale and 0.5 alpha. Pages farther out keep
 * those minimum values.
 */
package com.bj.wenwen.view;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static final float MAX_SCALE = 1.0f;
    public static final float MIN_SCALE = 0.8f;
    private float MINALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(MINALPHA);
        } else if (position <= 0) {    // [-1,0]
            // Alpha rises linearly towards the centre; at -0.5 it is 0.5 + 0.5 × 0.5 = 0.75.
            page.setAlpha(MINALPHA + (position + 1) * (1 - MINALPHA));

        } else {
            page.setAlpha(MINALPHA + (1 - position) * (1 - MINALPHA));
        }

        // Clamping keeps pages beyond one page at MIN_SCALE rather than going below it.
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }

        // For example, position 0.25 gives tempScale 0.75 and scale 0.8 + 0.75 × 0.2 = 0.95.
        float tempScale = position < 0 ? 1 + position : 1 - position;

        float slope = (MAX_SCALE - MIN_SCALE) / 1;
        float scaleValue = MIN_SCALE + tempScale * slope;
        page.setScaleX(scaleValue);
        page.setScaleY(scaleValue);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            page.getParent().requestLayout();
        }
    }

}
