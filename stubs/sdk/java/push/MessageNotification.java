// Stand-in for the push SDK's message-notification class, written from its callers here
// (BiasFirebaseMessagingService).
package push;

import notifications.NotificationData;

public final class MessageNotification {
    public final String title;
    public final String body;

    public MessageNotification(NotificationData data) {
        this.title = data.bundle.getString("notification.title");
        this.body = data.bundle.getString("notification.body");
    }
}
