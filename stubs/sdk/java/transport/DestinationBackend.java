// Stand-in for the transport runtime's backend (outside code): it readies an event for sending by
// adding its destination to the event's extras.
package transport;

import java.util.HashMap;
import java.util.Map;

public final class DestinationBackend implements Backend {
    public final String destination;

    public DestinationBackend(String destination) {
        this.destination = destination;
    }

    @Override
    public Event decorate(Event event) {
        Map<String, String> extras = new HashMap<>(event.extras);
        extras.put("destination", destination);
        return new Event(event.payload, extras);
    }
}
