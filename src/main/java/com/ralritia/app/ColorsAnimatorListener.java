/*
 * When a gradient animation ends, stores a copy of the target colors as the activity's current
 * gradientColors, so later writes to the passed array cannot change the recorded state.
 */
package com.ralritia.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ColorsAnimatorListener extends AnimatorListenerAdapter {
    public final MainActivity activity;
    public final int[] colors;

    public ColorsAnimatorListener(MainActivity activity, int[] colors) {
        this.activity = activity;
        this.colors = colors;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        int[] renderedColors = colors.clone();
        activity.gradientColors = renderedColors;
    }
}
