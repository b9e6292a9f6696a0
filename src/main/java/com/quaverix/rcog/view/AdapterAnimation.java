/*
 * Plays the platform's fade-in on the given view, loading a new Animation on each call.
 */
package com.quaverix.rcog.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * The entry animation of list cards.
 */
public class AdapterAnimation {

    public static void setAnimationIn(View view, Context context) {
        view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
    }
}
