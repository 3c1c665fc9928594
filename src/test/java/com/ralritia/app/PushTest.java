/*
 * Robolectric tests of push registration and of showing push messages. Registration work runs on
 * PushRegistry.executor and reaches StandInServer, whose devices map holds the body registered per
 * token. Its pushLog records each POST and DELETE with the token. SettingsStore keeps the
 * registered token on the device. Preferences are written directly or through the settings dialog,
 * and each test syncs with drain() before checking the server and the stored token.
 */
package com.ralritia.app;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import settings.SettingsStore;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // PlaybackService is unbindable, so the activity runs here without playback.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlaybackService.class));
        // The notification permission is granted up front, so starting the activity follows the
        // allowed path.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs pending main-looper work, then blocks until a no-op task submitted to
     * PushRegistry.executor has run, failing after 20 seconds.
     */
    private void drain() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        PushRegistry.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    private void setLive(boolean on) {
        // Writes the live-DJ notification preference with commit, so it is stored before the
        // activity or service reads it.
        app.getSharedPreferences("bias_radio", 0).edit().putBoolean("live_dj_notifications_enabled", on).commit();
    }

    /**
     * Live notifications are switched on before the activity is built, so start-up registers a
     * token, and drain() lets that registration reach the server.
     */
    private MainActivity start() throws Exception {
        setLive(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
        return activity;
    }

    /**
     * Opens settings through a MenuClickListener built with 0, sets every Switch directly under
     * the dialog content's first child to live, then saves and drains.
     */
    private void saveSettings(MainActivity activity, boolean live) throws Exception {
        new MenuClickListener(activity, 0).onClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Switch) ((Switch) content.getChildAt(i)).setChecked(live);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
    }

    private String token() {
        return SettingsStore.getRegisteredToken(app);
    }

    private String lastPush() {
        return server.pushLog.get(server.pushLog.size() - 1);
    }

    private static Intent message(String... keyValues) {
        Intent intent = new Intent();
        // Arguments alternate key and value, so an odd count would index past the end.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    @Test
    public void startRegistersANewTokenReplacesTheOldOneAndSettingsSwitchOffAndOn() throws Exception {
        MainActivity activity = start();
        String first = token();
        // The first token is at least 32 characters, and the server holds exactly one device,
        // under that token.
        assertTrue(first.length() >= 32);
        assertEquals(Set.of(first), server.devices.keySet());
        // The registered body carries the language and the preferences: live on, manual and
        // nowPlaying off.
        JSONObject body = new JSONObject(server.devices.get(first));
        assertEquals("en", body.getString("language"));
        JSONObject preferences = body.getJSONObject("preferences");
        assertTrue(preferences.getBoolean("live"));
        assertFalse(preferences.getBoolean("manual") || preferences.getBoolean("nowPlaying"));

        String second = "replacement-token-0123456789abcdef";
        BiasFirebaseMessagingService service = Robolectric.buildService(BiasFirebaseMessagingService.class).create().get();
        // An intent with the NEW_TOKEN action and a token extra, passed to onStartCommand, reaches
        // the service's new-token handling.
        service.onStartCommand(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", second), 0, 1);
        drain();
        int n = server.pushLog.size();
        // The old token is deleted before the new one is posted, as the last two log entries show
        // in order.
        assertEquals(List.of("DELETE " + first, "POST " + second), server.pushLog.subList(n - 2, n));
        assertEquals(second, token());
        assertEquals(Set.of(second), server.devices.keySet());

        // Switching live off in settings deletes the device on the server and clears the stored
        // token to an empty string.
        saveSettings(activity, false);
        assertEquals("DELETE " + second, lastPush());
        assertTrue(server.devices.isEmpty());
        assertEquals("", token());

        // Switching it back on registers a fresh token that differs from the first.
        saveSettings(activity, true);
        String third = token();
        assertTrue(third.length() >= 32);
        assertNotEquals(first, third);
        assertEquals(Set.of(third), server.devices.keySet());
    }

    @Test
    public void deniedPermissionSwitchesOffAndARefusedDeleteKeepsTheToken() throws Exception {
        MainActivity activity = start();
        String registered = token();
        // With the server refusing (503), a denied result for request 42 turns the setting off and
        // shows the toast. The failed DELETE leaves the token in place both on the device and on
        // the server.
        server.pushStatus = 503;
        activity.onRequestPermissionsResult(42, new String[] {POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_DENIED});
        drain();
        assertFalse(SettingsStore.isLiveNotificationsEnabled(app));
        assertEquals(activity.getString(R.string.notification_permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(registered, token());
        assertTrue(server.devices.containsKey(registered));

        server.pushStatus = 200;
        // A second result for request 42 with empty arrays, now that the server answers 200, sends
        // the DELETE and clears the token.
        activity.onRequestPermissionsResult(42, new String[0], new int[0]);
        drain();
        assertEquals("DELETE " + registered, lastPush());
        assertEquals("", token());
    }

    @Test
    public void pushMessagesOfBothStylesShowOnlyWhileTheSettingIsOn() throws Exception {
        setLive(true);
        BiasFirebaseMessagingService service = Robolectric.buildService(BiasFirebaseMessagingService.class).create().get();
        // Two message shapes: notification.* keys with google.message_id, and plain title and body
        // with message_id. The id becomes the notification's tag.
        service.onStartCommand(message("notification.title", "DJ Anna is live", "notification.body", "Tune in", "google.message_id", "m1"), 0, 1);
        service.onStartCommand(message("title", "Night Shift", "body", "From the studio", "message_id", "m2"), 0, 2);
        // A blank title falls back to the app name, and with no id the tag is bias-radio-live.
        service.onStartCommand(message("notification.title", " ", "notification.body", "On air"), 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertShown("m1", "DJ Anna is live", "Tune in");
        assertShown("m2", "Night Shift", "From the studio");
        assertShown("bias-radio-live", app.getString(R.string.app_name), "On air");

        // With the setting off, the fourth message is dropped and the count stays at three.
        setLive(false);
        service.onStartCommand(message("title", "Quiet", "body", "Hidden", "message_id", "m4"), 0, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    private void assertShown(String tag, String title, String text) {
        // Every push notification uses id 2001 on the same channel, so the tag is what tells them
        // apart.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(tag, 2001);
        assertEquals("bias_radio_live_alerts_v2", notification.getChannelId());
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        // String.valueOf turns the CharSequence text into a String for the comparison.
        assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
