/*
 * Robolectric tests of the stream buttons, the settings dialog and the app language, checked
 * through the bias_radio preferences. Each test builds MainActivity with PlaybackService
 * unbindable and opens the settings AlertDialog through its button. Widgets are found by walking
 * the dialog's view tree with find() and are then picked by position. The tests rely on that
 * order: the first EditText is the name, the first Switch is live notifications, and the
 * BufferSelectors come as high, mobile, flac.
 */
package com.ralritia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import locale.LanguageUtil;
import settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("bias_radio", 0);

    @Before
    public void startWithoutTheService() {
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), PlaybackService.class));
    }

    /**
     * Depth-first and pre-order: a group is added before its children, so results follow the tree
     * order the tests index into.
     */
    private static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static AlertDialog openSettings(MainActivity activity) {
        activity.findViewById(R.id.settingsButton).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View content(AlertDialog dialog) {
        return shadowOf(dialog).getView();
    }

    private static void click(Button button, int times) {
        for (int i = 0; i < times; i++) button.performClick();
    }

    private static List<BufferSelector> fill(AlertDialog dialog) {
        List<BufferSelector> selectors = find(content(dialog), BufferSelector.class, new ArrayList<>());
        // Padded name with an accented letter, a symbol and doubled spaces. Saved, " Zoé ❤
        // B_Smith-Jones. " becomes "Zoe B_Smith-Jones.": trimmed, accent removed, symbol and extra
        // space dropped, with underscore, hyphen and period kept.
        find(content(dialog), EditText.class, new ArrayList<>()).get(0).setText(" Zoé \u2764  B_Smith-Jones. ");
        // Twenty increases take high to its top of 15 and disable the button. Twenty decreases
        // take flac to its floor of 2 and disable decrease.
        click(selectors.get(0).increaseButton, 20);
        click(selectors.get(1).decreaseButton, 2);
        click(selectors.get(2).decreaseButton, 20);
        return selectors;
    }

    @Test
    public void aQualityButtonSavesAndSelectsItsStream() {
        // An unknown saved stream ("ultra") is shown as high.
        prefs.edit().putString("selected_stream", "ultra").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.highButton.isSelected());

        // Tapping a quality button saves its stream name and moves the selection to it alone.
        activity.mobileButton.performClick();
        assertEquals("mobile", prefs.getString("selected_stream", ""));
        assertTrue(activity.mobileButton.isSelected());
        assertFalse(activity.highButton.isSelected() || activity.flacButton.isSelected());
    }

    @Test
    public void saveStoresTheCleanedSettingsAndCancelStoresNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openSettings(activity);
        List<BufferSelector> selectors = fill(dialog);
        assertEquals("15 seconds", selectors.get(0).label.getText().toString());
        assertFalse(selectors.get(0).increaseButton.isEnabled());
        assertFalse(selectors.get(2).decreaseButton.isEnabled());
        // Cancel writes nothing: afterwards neither the name key nor a buffer key exists.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(prefs.contains("listener_name") || prefs.contains("buffer_seconds_high"));

        dialog = openSettings(activity);
        fill(dialog);
        // Turning the first Switch on and saving asks for the notification permission with request
        // code 42.
        find(content(dialog), Switch.class, new ArrayList<>()).get(0).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that saving posts to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Zoe B_Smith-Jones.", prefs.getString("listener_name", ""));
        assertEquals(15, prefs.getInt("buffer_seconds_high", 0));
        assertEquals(6, prefs.getInt("buffer_seconds_mobile", 0));
        assertEquals(2, prefs.getInt("buffer_seconds_flac", 0));
        assertTrue(prefs.getBoolean("live_dj_notifications_enabled", false));
        assertEquals(activity.getString(R.string.settings_saved_with_name, "Zoe B_Smith-Jones."),
                ShadowToast.getTextOfLatestToast());
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);

        dialog = openSettings(activity);
        // Reopening shows the saved values: the cleaned name and 15 s for high.
        selectors = find(content(dialog), BufferSelector.class, new ArrayList<>());
        assertEquals("Zoe B_Smith-Jones.", find(content(dialog), EditText.class, new ArrayList<>()).get(0).getText().toString());
        assertEquals(15, selectors.get(0).seconds);
        // The restore button is found by its text. It resets high to 5 and flac to 10 on the same
        // selector objects that were read before the click.
        find(content(dialog), Button.class, new ArrayList<>()).stream()
                .filter(b -> activity.getString(R.string.restore_recommended_values).contentEquals(b.getText()))
                .findFirst().get().performClick();
        assertEquals(5, selectors.get(0).seconds);
        assertEquals(10, selectors.get(2).seconds);
    }

    @Test
    public void choosingHungarianRecreatesTheScreenInHungarianWithHungarianLinks() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = openSettings(controller.get());
        // Spinner position 1 is Hungarian, and saving stores "hu" as app_language.
        find(content(dialog), Spinner.class, new ArrayList<>()).get(0).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hu", prefs.getString("app_language", ""));

        // recreate() rebuilds the activity, so the saved language applies to its strings and to
        // the settings button text.
        MainActivity activity = controller.recreate().get();
        assertEquals("Beállítások", activity.getString(R.string.settings));
        assertEquals("Beállítások", ((Button) activity.findViewById(R.id.settingsButton)).getText().toString());
        dialog = openSettings(activity);
        // The support button is found by its Hungarian label, and its link uses the hu path.
        find(content(dialog), Button.class, new ArrayList<>()).stream()
                .filter(b -> activity.getString(R.string.support).contentEquals(b.getText()))
                .findFirst().get().performClick();
        assertEquals("https://app.stream-station.example/hu/android/support/",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "hu")
    public void withNoSavedLanguageTheDevicesLanguageHolds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(LanguageUtil.isHungarian(activity));
        assertEquals("Beállítások", activity.getString(R.string.settings));
        // A saved app_language takes effect for isHungarian at once, without recreating the
        // activity.
        prefs.edit().putString("app_language", "en").commit();
        assertFalse(LanguageUtil.isHungarian(activity));
        // normalizeStream maps null to the default high stream.
        assertEquals("high", SettingsStore.normalizeStream(null));
    }
}
