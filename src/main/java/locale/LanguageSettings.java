/*
 * Reads the saved app language from the "bias_radio" preferences and passes the Hungarian check on
 * to LanguageUtil.
 */
package locale;

import android.content.Context;

public abstract class LanguageSettings {
    /**
     * The stored app_language: "hu", "en", or "" for the device's language.
     */
    public static String getLanguagePreference(Context context) {
        String language = context.getSharedPreferences("bias_radio", Context.MODE_PRIVATE)
                .getString("app_language", "");
        // Null becomes "", the value that means no saved choice.
        return language == null ? "" : language;
    }

    public static boolean isHungarian(Context context) {
        return LanguageUtil.isHungarian(context);
    }
}
