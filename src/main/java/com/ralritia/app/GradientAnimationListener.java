/*
 * On each animation frame, blends every start color toward its matching target color by the
 * animated fraction. The blended colors are set as a top-to-bottom gradient on the activity's
 * background view, so the backdrop fades smoothly between palettes.
 */
package com.ralritia.app;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

public final class GradientAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;
    public final int[] targetColors;
    public final ArgbEvaluator evaluator;
    public final int[] startColors;

    public GradientAnimationListener(MainActivity activity, int[] targetColors, ArgbEvaluator evaluator,
            int[] startColors) {
        this.activity = activity;
        this.targetColors = targetColors;
        this.evaluator = evaluator;
        this.startColors = startColors;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values; ArgbEvaluator returns the start color at 0 and
        // the target color at 1.
        float transitionProgress = (Float) animation.getAnimatedValue();
        // The array length follows targetColors, so startColors needs at least as many entries or
        // indexing throws.
        int[] currentColors = new int[targetColors.length];
        for (int colorIndex = 0; colorIndex < targetColors.length; ++colorIndex) {
            currentColors[colorIndex] = (Integer) evaluator.evaluate(
                    transitionProgress, startColors[colorIndex], targetColors[colorIndex]
            );
        }
        GradientDrawable backdrop = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, currentColors
        );
        activity.backgroundGradientView.setBackground(backdrop);
    }
}
