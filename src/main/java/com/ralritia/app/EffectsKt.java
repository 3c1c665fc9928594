/*
 * Two small API helpers: a 48-pixel blur that clamps at the edges, and clearing the authentication
 * requirement on a notification action.
 */
package com.ralritia.app;

import android.app.Notification;
import android.graphics.RenderEffect;
import android.graphics.Shader;

public abstract class EffectsKt {
    public static RenderEffect createBlurEffect() {
        return RenderEffect.createBlurEffect(48f, 48f, Shader.TileMode.CLAMP);
    }

    public static void disableAuthentication(Notification.Action.Builder builder) {
        builder.setAuthenticationRequired(false);
    }
}
