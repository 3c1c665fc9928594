/*
 * Window set-up for drawing behind transparent system bars: layout flags that extend the content
 * under both bars, and light icons drawn over them without the system's contrast scrim.
 */
package com.ralritia.app;

import android.view.View;
import android.view.Window;

/**
 * Window set-up that needs API 29: the content is laid out behind the status and navigation bars
 * (InsetsPaddingListener pads it back), with light bar icons on the dark bars.
 */
public abstract class Api29Helper {
    public static void configureWindow(Window window) {
        // Sets the whole flag set at once, dropping any visibility flags set earlier.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static void configureSystemBars(Window window) {
        // Both calls turn off the scrim the system would add behind the bars.
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(false);
        View decor = window.getDecorView();
        // Reads the current flags and clears only the two light-bar bits, so the layout flags stay
        // in place.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
