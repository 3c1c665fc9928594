// Stand-in for the transport runtime's backend (outside code): it readies an event for sending by
// adding its destination to the event's extras.
package s;

import java.util.HashMap;
import java.util.Map;

public final class c_2 implements v.e_2 {
    public final String b;

    public c_2(String destination) {
        this.b = destination;
    }

    public u.h_2 a(u.h_2 event) {
        Map<String, String> extras = new HashMap<>(event.b);
        extras.put("destination", b);
        return new u.h_2(event.a, extras);
    }
}
