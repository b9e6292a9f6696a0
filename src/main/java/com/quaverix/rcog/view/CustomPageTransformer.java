/*
 * Fades each page in from fully transparent to opaque over the platform's short animation time,
 * whatever its position in the pager.
 */
package com.quaverix.rcog.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CustomPageTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View view, float position) {
        // The pager calls this on each scroll step, so every call resets alpha to zero and
        // restarts the fade.
        int mShortAnimationDuration = view.getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Start invisible
        view.setAlpha(0f);

        // Start fade to visible
        view.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);


    }
}
