// Stand-in for the push SDK's notification-parameters class, written from its callers here
// (BiasFirebaseMessagingService, push.MessageNotification). A message describes a notification
// through the "notification.title" and "notification.body" keys of its data.
package notifications;

import android.os.Bundle;

public final class NotificationData {
    public final Bundle bundle;

    public NotificationData(Bundle bundle) {
        this.bundle = bundle;
    }

    public static boolean hasNotification(Bundle bundle) {
        return bundle.containsKey("notification.title") || bundle.containsKey("notification.body");
    }
}
