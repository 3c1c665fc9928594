/*
 * Applies the saved app language to a Context, tells whether the effective language is Hungarian,
 * and builds a PendingResult that has already failed. Only "hu" and "en" count as saved choices.
 * Any other stored value, "" included, falls back to the device's locale.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import tasks.PendingResult;
import tasks.ResultSource;

public abstract class LanguageUtil {
    /**
     * A saved "hu" or "en" gives a context whose resources use that language; otherwise the
     * device's language stays.
     */
    public static Context wrap(Context base) {
        String language = LanguageSettings.getLanguagePreference(base);
        // For example, a stored "" or "de" returns base itself, unchanged.
        if (!"hu".equals(language) && !"en".equals(language)) return base;
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        // A copy of the configuration is changed, so base's own resources keep their locale.
        configuration.setLocale(new Locale(language));
        return base.createConfigurationContext(configuration);
    }

    /**
     * The saved language when there is one, else the device's, is Hungarian.
     */
    public static boolean isHungarian(Context context) {
        String language = LanguageSettings.getLanguagePreference(context);
        if ("hu".equals(language) || "en".equals(language)) return "hu".equals(language);
        // Uses the first locale in the device's list.
        return "hu".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * A PendingResult that has already failed with the given exception.
     */
    public static PendingResult failedResult(Exception exception) {
        ResultSource source = new ResultSource();
        source.setException(exception);
        // Returns the task that the exception has already completed.
        return source.task;
    }
}
