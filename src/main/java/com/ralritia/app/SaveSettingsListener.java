/*
 * Applies the settings dialog when Save is pressed. It cleans and stores the listener name, then
 * stores the three buffer values, the notification switch and the language choice, and tells a
 * running playback service to reload its settings. It then enables or disables push, asking for
 * notification permission on Android 13+ when needed. Finally it shows a confirmation toast and
 * recreates the activity if the language changed.
 */
package com.ralritia.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import locale.LanguageSettings;
import settings.StreamSettings;

import java.text.Normalizer;

public final class SaveSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText nameField;
    public final BufferSelector highControl;
    public final BufferSelector mobileControl;
    public final BufferSelector flacControl;
    public final Switch notificationsSwitch;
    public final Spinner languageSpinner;

    public SaveSettingsListener(MainActivity activity, EditText nameField,
            BufferSelector highControl, BufferSelector mobileControl, BufferSelector flacControl,
            Switch notificationsSwitch, Spinner languageSpinner) {
        this.activity = activity;
        this.nameField = nameField;
        this.highControl = highControl;
        this.mobileControl = mobileControl;
        this.flacControl = flacControl;
        this.notificationsSwitch = notificationsSwitch;
        this.languageSpinner = languageSpinner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // Read before the new switch value is written below, so it holds the setting as stored
        // before this save.
        boolean hadLivePushPreference = StreamSettings.isLiveDjNotificationsEnabled(activity);
        String rawName = nameField.getText().toString();
        rawName = rawName == null ? "" : rawName;
        // NFD splits accented letters into a base letter plus combining marks, which the next line
        // drops; "Zoé" becomes "Zoe".
        rawName = Normalizer.normalize(rawName, Normalizer.Form.NFD);
        String name = rawName.replaceAll("\\p{M}+", "");
        // Keeps only ASCII letters, digits, space, dot, underscore and hyphen, then collapses runs
        // of whitespace and trims; "  Anna!!  K. " becomes "Anna K.".
        name = name.replaceAll("[^A-Za-z0-9 ._-]", "").replaceAll("\\s+", " ").trim();
        // Cuts to 32 characters and trims again in case the cut leaves a trailing space.
        if (name.length() > 32) {
            name = name.substring(0, 32).trim();
        }
        activity.getSharedPreferences("bias_radio", Context.MODE_PRIVATE)
                .edit()
                .putString("listener_name", name)
                .apply();

        StreamSettings.saveBufferSeconds(highControl.seconds, activity, "high");
        StreamSettings.saveBufferSeconds(mobileControl.seconds, activity, "mobile");
        StreamSettings.saveBufferSeconds(flacControl.seconds, activity, "flac");

        boolean liveDjNotifications = notificationsSwitch.isChecked();
        activity.getSharedPreferences("bias_radio", Context.MODE_PRIVATE).edit()
                .putBoolean("live_dj_notifications_enabled", liveDjNotifications)
                .apply();

        int languageChoice = languageSpinner.getSelectedItemPosition();
        // Positions match the spinner labels built in MenuClickListener: 1 is Hungarian, 2 is
        // English, and anything else is automatic, stored as an empty string.
        String newPreference = languageChoice == 1 ? "hu"
                : languageChoice == 2 ? "en" : "";
        if (!"hu".equals(newPreference) && !"en".equals(newPreference)) {
            newPreference = "";
        }
        // Read before the new value is written, so the comparison below sees the old choice.
        String previousPreference = LanguageSettings.getLanguagePreference(activity);
        activity.getSharedPreferences("bias_radio", Context.MODE_PRIVATE).edit()
                .putString("app_language", newPreference)
                .apply();
        boolean languageChanged = !previousPreference.equals(newPreference);

        if (activity.playbackService != null) {
            activity.playbackService.settingsChanged();
        }
        if (notificationsSwitch.isChecked()) {
            // If notifications were already on and permission is held, push is enabled directly.
            // Otherwise, Android 13+ without POST_NOTIFICATIONS asks for it with request code 42,
            // and all other cases enable push at once.
            if (hadLivePushPreference
                    && PushRegistry.hasNotificationPermission(activity)) {
                PushRegistry.enablePush(activity);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(
                        new String[] {Manifest.permission.POST_NOTIFICATIONS},
                        42
                );
            } else {
                PushRegistry.enablePush(activity);
            }
        } else {
            PushRegistry.disablePush(activity);
        }
        // The toast names the listener only when a cleaned name remains.
        int message = name.isEmpty() ? R.string.settings_saved : R.string.settings_saved_with_name;
        String feedback = name.isEmpty()
                ? activity.getString(message)
                : activity.getString(message, name);
        Toast.makeText(activity, feedback, Toast.LENGTH_SHORT).show();
        // Recreating runs last, after the toast and all saved values are in place, so the activity
        // reloads in the new language.
        if (languageChanged) {
            activity.recreate();
        }
    }
}
