/*
 * Handles taps from the main screen's menu and controls, chosen by the action code given at
 * construction. Action 0 builds and shows the settings dialog: a listener name field, three buffer
 * selectors, a restore button, a notification switch, a language picker, link buttons and a
 * version line. Its Save button hands all those views to SaveSettingsListener. Actions 1 to 3
 * switch the stream, 4 shows the artwork full screen, and 5 to 9 open social channels. Any other
 * code toggles playback, or shows a connecting status when no service is bound.
 */
package com.ralritia.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import locale.LanguageSettings;
import settings.StreamSettings;

public final class MenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int action;

    public MenuClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // 0: settings dialog, 1-3: stream choice, 4: artwork, 5-9: social links, otherwise play/pause
        switch (action) {
            case 0: {
        int horizontal = activity.dp(20);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(horizontal, activity.dp(4), horizontal, activity.dp(8));
        // The dialog body is one vertical column; each later section adds full-width views with a
        // top margin to separate it from the group above.
        content.addView(activity.createHeading(R.string.listener_name));
        EditText nameInput = new EditText(activity);
        nameInput.setSingleLine(true);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Input is capped at 32 characters, the same limit SaveSettingsListener applies after it
        // strips characters.
        nameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
        nameInput.setHint(R.string.listener_name_hint);
        // Prefilled from the same preference file and key that SaveSettingsListener writes.
        String savedName = activity.getSharedPreferences("bias_radio", Context.MODE_PRIVATE)
                .getString("listener_name", "");
        nameInput.setText(savedName == null ? "" : savedName.trim());
        // Puts the cursor after the last character of the prefilled name.
        nameInput.setSelection(nameInput.length());
        content.addView(nameInput, MainActivity.createFullWidthParams());
        content.addView(activity.createCaption(R.string.listener_name_help), MainActivity.createFullWidthParams());

        TextView bufferHeading = activity.createHeading(R.string.buffer_settings);
        LinearLayout.LayoutParams headingParams = MainActivity.createFullWidthParams();
        headingParams.topMargin = activity.dp(16);
        content.addView(bufferHeading, headingParams);

        // Each selector loads its own stored value; the values are persisted only when Save is
        // pressed.
        BufferSelector highStream = new BufferSelector(activity, R.string.buffer_high, "high");
        BufferSelector mobileStream = new BufferSelector(activity, R.string.buffer_mobile, "mobile");
        BufferSelector flacStream = new BufferSelector(activity, R.string.buffer_flac, "flac");
        content.addView(highStream, MainActivity.createFullWidthParams());
        content.addView(mobileStream, MainActivity.createFullWidthParams());
        content.addView(flacStream, MainActivity.createFullWidthParams());
        content.addView(activity.createCaption(R.string.buffer_help), MainActivity.createFullWidthParams());

        Button restore = new Button(activity);
        restore.setText(R.string.restore_recommended_values);
        restore.setTextColor(activity.getColor(R.color.pink));
        restore.setTextSize(14);
        restore.setAllCaps(false);
        restore.setBackgroundResource(R.drawable.bg_stepper_button);
        // Restore only resets the three selectors in this dialog; nothing is stored until Save.
        restore.setOnClickListener(new RestoreBuffersListener(highStream, mobileStream, flacStream));
        LinearLayout.LayoutParams restoreParams = MainActivity.createFullWidthParams();
        restoreParams.topMargin = activity.dp(5);
        content.addView(restore, restoreParams);

        Switch pushSwitch = new Switch(activity);
        pushSwitch.setText(R.string.live_dj_notifications);
        // The switch starts from the stored setting; SaveSettingsListener reads that stored value
        // again before overwriting it.
        pushSwitch.setChecked(StreamSettings.isLiveDjNotificationsEnabled(activity));
        LinearLayout.LayoutParams pushParams = MainActivity.createFullWidthParams();
        pushParams.topMargin = activity.dp(14);
        content.addView(pushSwitch, pushParams);
        content.addView(activity.createCaption(R.string.live_dj_notifications_help), MainActivity.createFullWidthParams());

        TextView languageHeading = activity.createHeading(R.string.language);
        LinearLayout.LayoutParams languageHeadingParams = MainActivity.createFullWidthParams();
        languageHeadingParams.topMargin = activity.dp(14);
        content.addView(languageHeading, languageHeadingParams);

        Spinner languageSpinner = new Spinner(activity);
        // The label order fixes the positions: 0 automatic, 1 Hungarian, 2 English.
        // SaveSettingsListener maps positions back in the same order.
        String[] languageLabels = new String[] {
                activity.getString(R.string.language_automatic),
                activity.getString(R.string.language_hungarian),
                activity.getString(R.string.language_english)
        };
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(
                activity, android.R.layout.simple_spinner_item, languageLabels
        );
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        String savedLanguage = LanguageSettings.getLanguagePreference(activity);
        // Any stored value other than hu or en, including empty, selects the automatic entry.
        languageSpinner.setSelection("hu".equals(savedLanguage) ? 1
                : "en".equals(savedLanguage) ? 2 : 0);
        content.addView(languageSpinner, MainActivity.createFullWidthParams());

        LinearLayout links = new LinearLayout(activity);
        links.setOrientation(LinearLayout.HORIZONTAL);
        links.setGravity(Gravity.CENTER);
        // The support and privacy pages add a hu/ path segment when the app language is Hungarian.
        links.addView(activity.createLinkButton(
                R.string.support, "https://app.stream-station.example/"
                        + (LanguageSettings.isHungarian(activity) ? "hu/" : "") + "android/support/"
        ), activity.createWeightedParams());
        links.addView(activity.createLinkButton(
                R.string.privacy, "https://app.stream-station.example/"
                        + (LanguageSettings.isHungarian(activity) ? "hu/" : "") + "android/privacy/"
        ), activity.createWeightedParams());
        links.addView(activity.createLinkButton(R.string.contact, "mailto:mail@stream-station.example"),
                activity.createWeightedParams());
        LinearLayout.LayoutParams linkParams = MainActivity.createFullWidthParams();
        linkParams.topMargin = activity.dp(12);
        content.addView(links, linkParams);

        TextView version = activity.createCaption(R.string.version_format);
        // The caption's format text is replaced by the format filled with the version string.
        version.setText(activity.getString(R.string.version_format, "1.2.3"));
        version.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams versionParams = MainActivity.createFullWidthParams();
        versionParams.topMargin = activity.dp(8);
        content.addView(version, versionParams);

        // Wrapping the column in a ScrollView keeps the whole form reachable on short screens.
        ScrollView panel = new ScrollView(activity);
        panel.addView(content);

        // Cancel has no listener, so it only closes the dialog and drops any changes made in the
        // controls.
        new AlertDialog.Builder(activity)
            .setTitle(R.string.settings)
            .setView(panel)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(
                R.string.save,
                new SaveSettingsListener(
                    activity, nameInput, highStream, mobileStream, flacStream,
                    pushSwitch, languageSpinner
                )
            )
            .show();
                break;
            }
            case 1:
                // Stream keys match those the buffer selectors and StreamSettings use.
                activity.selectStream("high");
                break;
            case 2:
                activity.selectStream("mobile");
                break;
            case 3:
                activity.selectStream("flac");
                break;
            case 4:
                Bitmap bitmap = activity.artworkBitmap;
                // With no artwork or a recycled bitmap there is nothing to show, so the tap is
                // ignored.
                if (bitmap == null || bitmap.isRecycled()) {
                    break;
                }
                // A full-screen dialog with no title bar holds only the image.
                final Dialog imageDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView expanded = new ImageView(activity);
                expanded.setImageBitmap(activity.artworkBitmap);
                // FIT_CENTER scales the whole image to fit the screen while keeping its aspect
                // ratio.
                expanded.setScaleType(ImageView.ScaleType.FIT_CENTER);
                expanded.setPadding(activity.dp(12), activity.dp(12), activity.dp(12), activity.dp(12));
                // Tapping the image dismisses the dialog through StepperClickListener's default
                // action.
                expanded.setOnClickListener(new StepperClickListener(imageDialog, 2));
                imageDialog.setContentView(expanded);
                imageDialog.show();
                break;
            case 5:
                activity.openLink("https://www.facebook.com/streamstation");
                break;
            case 6:
                activity.openLink("https://www.instagram.com/streamstation");
                break;
            case 7:
                activity.openLink("https://x.com/Stream_Station");
                break;
            case 8:
                activity.openLink("https://www.m.me/streamstation");
                break;
            case 9:
                // Tries the Viber app scheme first; if no app handles it,
                // ActivityNotFoundException falls back to opening the Viber website.
                try {
                    activity.startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("viber://chat?number=+36301234567")
                    ));
                } catch (ActivityNotFoundException error) {
                    activity.openLink("https://www.viber.com/");
                }
                break;
            default:
                // Without a bound service the tap only shows the connecting status; playback
                // toggles once PlaybackServiceConnection has set playbackService.
                if (activity.playbackService == null) {
                    activity.statusText.setText(R.string.connecting);
                } else {
                    activity.playbackService.togglePlayback();
                }
        }
    }
}
