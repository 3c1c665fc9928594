/*
 * Pads a view by fixed side and top/bottom amounts plus the system bar insets, so its content
 * stays clear of the status and navigation bars.
 */
package com.ralritia.app;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final int sidePadding;
    public final int topBottomPadding;

    public InsetsPaddingListener(int sidePadding, int topBottomPadding) {
        this.sidePadding = sidePadding;
        this.topBottomPadding = topBottomPadding;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int top;
        int bottom;
        // API 30 and later read system bar insets through the typed Insets API; older releases use
        // the system window inset getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
            top = systemBars.top;
            bottom = systemBars.bottom;
        } else {
            top = insets.getSystemWindowInsetTop();
            bottom = insets.getSystemWindowInsetBottom();
        }
        view.setPadding(sidePadding, topBottomPadding + top, sidePadding, topBottomPadding + bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
