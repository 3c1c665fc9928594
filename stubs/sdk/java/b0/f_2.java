// Stand-in for the transport runtime's store task (outside code): keeps the prepared event for its
// context with the scheduler.
package b0;

import java.util.ArrayList;

public final class f_2 implements Runnable {
    public final z.a_2 a;
    public final u.i_2 b;
    public final u.h_2 c;

    public f_2(z.a_2 scheduler, u.i_2 context, u.h_2 event) {
        this.a = scheduler;
        this.b = context;
        this.c = event;
    }

    @Override
    public void run() {
        a.d.computeIfAbsent(b.a, name -> new ArrayList<>()).add(c);
    }
}
