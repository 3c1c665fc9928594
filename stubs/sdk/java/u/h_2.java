// Stand-in for the transport runtime's event (outside code): a payload and its extras.
package u;

import java.util.Map;

public final class h_2 {
    public final String a;
    public final Map<String, String> b;

    public h_2(String payload, Map<String, String> extras) {
        this.a = payload;
        this.b = extras;
    }
}
