// Stand-in for the transport runtime's store task (outside code): keeps the prepared event for its
// context with the scheduler.
package transport;

import java.util.ArrayList;

public final class StoreTask implements Runnable {
    public final Scheduler scheduler;
    public final TransportContext context;
    public final Event event;

    public StoreTask(Scheduler scheduler, TransportContext context, Event event) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
    }

    @Override
    public void run() {
        scheduler.pending.computeIfAbsent(context.backendName, name -> new ArrayList<>()).add(event);
    }
}
