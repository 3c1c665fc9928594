// Stand-in for the push SDK's incoming-message class, written from its callers here
// (BiasFirebaseMessagingService, FirebaseMessagingService).
package push;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class IncomingMessage {
    public final Bundle bundle;
    /** Left null here; the receiver builds it from the data when they describe a notification. */
    public MessageNotification notification;

    public IncomingMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The message's data keys with their string values. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            data.put(key, bundle.getString(key));
        }
        return data;
    }
}
