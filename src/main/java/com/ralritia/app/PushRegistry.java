/*
 * Coordinates push registration between Firebase Messaging, local settings and the backend.
 * enablePush and disablePush switch Firebase auto-init and start token work, and registerToken
 * screens new tokens. Each backend call is queued as a DeviceTokenTask on one shared background
 * thread, which uses sendDeviceRequest for the HTTP exchange. A generation number in the runtime
 * preferences decides whether enablePush first deletes the current token or just fetches it.
 */
package com.ralritia.app;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import callbacks.ActionRunnable;
import callbacks.TaskCompleteListener;
import locale.LanguageUtil;
import push.TokenFetchTask;
import settings.SettingsStore;
import tasks.PendingResult;
import tasks.ResultSource;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class PushRegistry {
    /**
     * One thread runs the queued tasks one at a time in submission order, so a DELETE and a later
     * POST never overlap.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * compareAndSet lets only one enablePush call attach the deleteToken listener at a time.
     */
    public static final AtomicBoolean registering = new AtomicBoolean(false);

    /**
     * Any RuntimeException from setAutoInitEnabled(false) is ignored so unregistering still runs;
     * with no stored token nothing is queued.
     */
    public static void disablePush(Context context) {
        // Only the application context reaches the queued task.
        Context appCtx = context.getApplicationContext();
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        } catch (RuntimeException ignored) {
        }
        String token = SettingsStore.getRegisteredToken(appCtx);
        if (token.isEmpty()) return;
        executor.execute(new DeviceTokenTask(0, appCtx, token));
    }

    public static void enablePush(Context context) {
        Context appCtx = context.getApplicationContext();
        // Without the setting or the permission, the call returns at once and leaves Firebase
        // state as it was.
        if (!SettingsStore.isLiveNotificationsEnabled(appCtx) || !hasNotificationPermission(appCtx)) return;
        createChannel(appCtx);
        try {
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            messaging.setAutoInitEnabled(true);
            SharedPreferences p = appCtx.getSharedPreferences("bias_radio_push_runtime", Context.MODE_PRIVATE);
            // Below generation 2 the deleteToken path runs, otherwise fetchTokenThen;
            // RuntimeExceptions are swallowed so enablePush never throws to the caller.
            if (p.getInt("android_push_token_generation", 0) < 2) {
                // If the flag is already set, this call does nothing.
                if (registering.compareAndSet(false, true)) {
                    messaging.deleteToken().addListener(new TaskCompleteListener(3, appCtx, messaging));
                }
            } else {
                fetchTokenThen(appCtx, messaging, new ActionRunnable(1));
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Builds the high-importance channel that BiasFirebaseMessagingService posts to. Creating it
     * again with the same id is accepted, so several start-up paths call this.
     */
    public static void createChannel(Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) return;
        NotificationChannel channel = new NotificationChannel(
                "bias_radio_live_alerts_v2",
                context.getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(context.getString(R.string.push_channel_description));
        channel.enableVibration(true);
        channel.enableLights(true);
        channel.setLightColor(context.getColor(R.color.pink));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(true);
        notificationManager.createNotificationChannel(channel);
    }

    public static boolean hasNotificationPermission(Context context) {
        // Before API 33 notifications need no runtime permission, so the check passes.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Trims the token and ignores null tokens and any shorter than 32 characters; a blank string
     * trims to length 0 and is dropped. A valid token is queued as action 2, which is the register
     * path of DeviceTokenTask.
     */
    public static void registerToken(Context context, String token) {
        Context appCtx = context.getApplicationContext();
        String normalized = token == null ? "" : token.trim();
        if (normalized.length() < 32) return;
        if (!SettingsStore.isLiveNotificationsEnabled(appCtx) || !hasNotificationPermission(appCtx)) return;
        executor.execute(new DeviceTokenTask(2, appCtx, normalized));
    }

    public static void fetchTokenThen(Context context, FirebaseMessaging messaging, Runnable runnable) {
        PendingResult result;
        // While the token API is disabled the listener gets a failed result instead of a token;
        // either way runnable goes to listener 4.
        if (messaging.tokenApi.isDisabled()) {
            result = LanguageUtil.failedResult(new IllegalStateException("API disabled. Please use {@link #register()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
        } else {
            // The fetch runs on messaging.tokenExecutor and reports through source.task.
            ResultSource source = new ResultSource();
            messaging.tokenExecutor.execute(new TokenFetchTask(messaging, source, 1));
            result = source.task;
        }
        result.addListener(new TaskCompleteListener(4, context, runnable));
    }

    // Registers (POST) or unregisters (DELETE) the push token with the backend; true on a 2xx response.
    public static boolean sendDeviceRequest(Context context, String method, String token) {
        HttpURLConnection connection = null;
        try {
            // DELETE sends only the token. POST also sends a language of hu or en and preferences
            // in which only live is true.
            JSONObject payload = new JSONObject().put("token", token);
            if ("POST".equals(method)) {
                String language = LanguageUtil.isHungarian(context) ? "hu" : "en";
                payload.put("language", language);
                JSONObject preferences = new JSONObject()
                        .put("manual", false)
                        .put("nowPlaying", false)
                        .put("live", true);
                payload.put("preferences", preferences);
            }
            byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
            URL url = new URL("https://push.station.example/v1/devices/android");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            // Connecting and reading each time out after 8 seconds. A timeout, like any other
            // exception, yields false.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", "StationApp-Android/1.2.3");
            connection.setDoOutput(true);
            // The body length is known up front, so fixed-length streaming sends the body without
            // buffering the whole request.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception ignored) {
            return false;
        } finally {
            // The connection is closed on every path, including failures after it was opened.
            if (connection != null) connection.disconnect();
        }
    }
}
