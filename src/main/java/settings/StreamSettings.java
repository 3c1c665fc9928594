/*
 * Buffer settings are stored under "buffer_seconds_" plus the normalized stream name. Each stream
 * keeps its own value, and unknown names share the "high" entry.
 */
package settings;

import android.content.Context;

import java.util.Locale;

/**
 * Per-stream buffer seconds in the "bias_radio" preferences. The streams are "high", "mobile" and
 * "flac"; anything else counts as "high".
 */
public abstract class StreamSettings {
    public static String normalizeStream(String stream) {
        // Trims and lowercases with Locale.ROOT, so the result does not depend on the device's
        // language. For example, " Mobile " becomes "mobile", and null becomes "high".
        String key = stream == null ? "" : stream.trim().toLowerCase(Locale.ROOT);
        return "mobile".equals(key) || "flac".equals(key) ? key : "high";
    }

    /**
     * The recommended buffer, inside BufferSelector's range for the stream (1–15 s, flac 2–20 s).
     */
    public static int getDefaultBufferSeconds(String stream) {
        switch (normalizeStream(stream)) {
            case "mobile":
                return 8;
            case "flac":
                return 10;
            default:
                return 5;
        }
    }

    public static int getBufferSeconds(Context context, String stream) {
        return context.getSharedPreferences("bias_radio", Context.MODE_PRIVATE)
                .getInt("buffer_seconds_" + normalizeStream(stream), getDefaultBufferSeconds(stream));
    }

    public static void saveBufferSeconds(int seconds, Context context, String stream) {
        context.getSharedPreferences("bias_radio", Context.MODE_PRIVATE).edit()
                .putInt("buffer_seconds_" + normalizeStream(stream), seconds)
                .apply();
    }

    public static boolean isLiveDjNotificationsEnabled(Context context) {
        return SettingsStore.isLiveNotificationsEnabled(context);
    }
}
