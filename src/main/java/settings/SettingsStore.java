/*
 * Each value is read fresh from SharedPreferences on every call, with defaults in place of missing
 * keys. The stream name goes through the same normalization as StreamSettings.
 */
package settings;

import android.content.Context;

/**
 * Reads the "bias_radio" preferences that the screen and the settings dialog write, and the push
 * token that DeviceTokenTask keeps in "bias_radio_push_runtime".
 */
public abstract class SettingsStore {
    public static boolean isLiveNotificationsEnabled(Context context) {
        // Defaults to false, so live notifications stay off until they are turned on.
        return context.getSharedPreferences("bias_radio", Context.MODE_PRIVATE)
                .getBoolean("live_dj_notifications_enabled", false);
    }

    /**
     * The token that the push backend last accepted, or "" when none is registered.
     */
    public static String getRegisteredToken(Context context) {
        String token = context.getSharedPreferences("bias_radio_push_runtime", Context.MODE_PRIVATE)
                .getString("registered_android_push_token", "");
        return token == null ? "" : token;
    }

    /**
     * Removes the stored token only while it is still the given one, so a newer registration that
     * replaced it in the meantime is kept.
     */
    public static void clearRegisteredToken(Context context, String token) {
        // For example, if "A" is stored and "B" is passed, "A" stays.
        if (getRegisteredToken(context).equals(token)) {
            context.getSharedPreferences("bias_radio_push_runtime", Context.MODE_PRIVATE).edit()
                    .remove("registered_android_push_token")
                    .apply();
        }
    }

    public static String getSelectedStream(Context context) {
        // Defaults to "high"; a stored "FLAC" comes back as "flac".
        return normalizeStream(context.getSharedPreferences("bias_radio", Context.MODE_PRIVATE)
                .getString("selected_stream", "high"));
    }

    public static String normalizeStream(String stream) {
        return StreamSettings.normalizeStream(stream);
    }
}
