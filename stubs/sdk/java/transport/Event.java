// Stand-in for the transport runtime's event (outside code): a payload and its extras.
package transport;

import java.util.Map;

public final class Event {
    public final String payload;
    public final Map<String, String> extras;

    public Event(String payload, Map<String, String> extras) {
        this.payload = payload;
        this.extras = extras;
    }
}
