package com.ralreren.albatross.custom.viewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The centred page at full size, its neighbours shrunk to 80% and faded a little.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - 0.4f * distance);
    }
}
