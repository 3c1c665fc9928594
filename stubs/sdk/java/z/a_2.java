// Stand-in for the transport runtime's scheduler (outside code): written from DispatchTask's calls.
package z;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public final class a_2 {
    public static final Logger f = Logger.getLogger("TransportScheduler");
    public final Backends c = new Backends();
    public final Guard e = new Guard();
    /** Events ready to send, by the name of their backend. */
    public final Map<String, List<u.h_2>> d = new HashMap<>();

    /** The registered backends, by name. */
    public static final class Backends {
        public final Map<String, v.e_2> b = new HashMap<>();

        public v.e_2 a(String name) {
            return b.get(name);
        }
    }

    /** Runs scheduled work one task at a time. */
    public static final class Guard {
        public synchronized void f(Runnable task) {
            task.run();
        }
    }
}
