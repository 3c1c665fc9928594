/*
 * Turns incoming push messages into high-priority notifications and forwards new push tokens for
 * registration. onCreate ensures the notification channel exists. onMessageReceived builds and
 * posts an alert only while live notifications are enabled. onNewToken hands the token to
 * PushRegistry, which queues the backend request.
 */
package com.ralritia.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import notifications.NotificationData;
import push.IncomingMessage;
import push.MessageNotification;
import settings.SettingsStore;

import com.google.firebase.messaging.FirebaseMessagingService;

public final class BiasFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * When live notifications are disabled in settings, nothing is posted and the message is
     * dropped.
     */
    @Override
    public final void onMessageReceived(IncomingMessage message) {
        Bundle messageData = message.bundle;
        if (SettingsStore.isLiveNotificationsEnabled(this)) {
            // A message without a notification payload gets one built from its data bundle when
            // that bundle carries notification fields, so the reads below see it.
            if (message.notification == null && NotificationData.hasNotification(messageData)) {
                message.notification = new MessageNotification(new NotificationData(messageData));
            }
            MessageNotification notification = message.notification;
            String notificationTitle = null;
            String title = notification == null ? null : notification.title;
            String body = notification == null ? null : notification.body;
            // Blank or whitespace-only values count as missing and are replaced from the title and
            // body keys of the data map.
            if (title == null || title.trim().isEmpty()) {
                title = message.getData().get("title");
            }
            if (body == null || body.trim().isEmpty()) {
                body = message.getData().get("body");
            }
            // The title falls back to the app name and the body to an empty string, so the builder
            // never gets null text.
            if (title != null && !title.trim().isEmpty()) {
                notificationTitle = title;
            } else {
                notificationTitle = getString(R.string.app_name);
            }
            if (body == null) {
                body = "";
            }
            Intent openIntent = new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A fixed request code with FLAG_UPDATE_CURRENT makes every alert share one
            // PendingIntent, which is updated in place.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 301, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // This channel id must match the one registered in PushRegistry.createChannel.
            Notification alert = new Notification.Builder(this, "bias_radio_live_alerts_v2")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(getColor(R.color.pink))
                    .setContentTitle(notificationTitle)
                    .setContentText(body)
                    .setStyle(new Notification.BigTextStyle().bigText(body))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_EVENT)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build();
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Android identifies a notification by tag and id. With a fixed id, using the
                // message id as the tag keeps separate messages apart. Messages without an id
                // share one tag, so each replaces the previous one.
                String messageId = messageData.getString("google.message_id");
                if (messageId == null) {
                    messageId = messageData.getString("message_id");
                }
                if (messageId == null || messageId.isEmpty()) {
                    messageId = "bias-radio-live";
                }
                notificationManager.notify(messageId, 2001, alert);
            }
        }
    }

    @Override
    public final void onNewToken(String fcmToken) {
        PushRegistry.registerToken(this, fcmToken);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        PushRegistry.createChannel(this);
    }
}
