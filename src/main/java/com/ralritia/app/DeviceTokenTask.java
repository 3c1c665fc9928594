/*
 * Performs one backend step for a push token on a background thread, with action choosing the
 * step. Action 0 unregisters the token and, only if that succeeds, clears the stored token and
 * deletes the Firebase token. Action 1 only unregisters. Any other value registers the token,
 * first unregistering a different previously stored one.
 */
package com.ralritia.app;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import settings.SettingsStore;

public final class DeviceTokenTask implements Runnable {
    public final int action;
    public final Context context;
    public final String token;

    public DeviceTokenTask(int action, Context context, String token) {
        this.action = action;
        this.context = context;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                if (PushRegistry.sendDeviceRequest(context, "DELETE", token)) {
                    SettingsStore.clearRegisteredToken(context, token);
                    try {
                        FirebaseMessaging.getInstance().deleteToken();
                        return;
                    } catch (RuntimeException ignored) {
                        return;
                    }
                }
                return;
            case 1:
                PushRegistry.sendDeviceRequest(this.context, "DELETE", this.token);
                return;
            default:
                Context appContext = this.context;
                String previousToken = SettingsStore.getRegisteredToken(appContext);
                String newToken = this.token;
                // An empty stored token means nothing to remove, and an equal token is simply
                // posted again.
                if (!previousToken.isEmpty() && !previousToken.equals(newToken)) {
                    PushRegistry.sendDeviceRequest(appContext, "DELETE", previousToken);
                }
                if (PushRegistry.sendDeviceRequest(appContext, "POST", newToken)) {
                    // Settings and permission are checked again after the POST. If either was
                    // switched off during the request, the registration is undone instead of
                    // recorded.
                    if (!SettingsStore.isLiveNotificationsEnabled(appContext) || !PushRegistry.hasNotificationPermission(appContext)) {
                        PushRegistry.sendDeviceRequest(appContext, "DELETE", newToken);
                        return;
                    } else {
                        appContext.getSharedPreferences("bias_radio_push_runtime", Context.MODE_PRIVATE).edit().putString("registered_android_push_token", newToken.trim()).apply();
                        return;
                    }
                }
                return;
        }
    }
}
