// Stand-in for the transport runtime's scheduler (outside code): written from DispatchTask's calls.
package transport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public final class Scheduler {
    public static final Logger LOGGER = Logger.getLogger("TransportScheduler");
    public final Backends backends = new Backends();
    public final Guard guard = new Guard();
    /** Events ready to send, by the name of their backend. */
    public final Map<String, List<Event>> pending = new HashMap<>();

    /** The registered backends, by name. */
    public static final class Backends {
        public final Map<String, Backend> byName = new HashMap<>();

        public Backend get(String name) {
            return byName.get(name);
        }
    }

    /** Runs scheduled work one task at a time. */
    public static final class Guard {
        public synchronized void runExclusively(Runnable task) {
            task.run();
        }
    }
}
