// Stand-in for the push SDK's task class, written from its callers here (PushRegistry,
// callbacks.TaskCompleteListener). ResultSource completes it once, with a result or an exception.
package tasks;

import java.util.ArrayList;
import java.util.List;

public final class PendingResult {
    private boolean complete;
    public Object result;
    public Exception exception;
    private final List<ResultListener> listeners = new ArrayList<>();

    /**
     * A listener added before completion runs when the result is set, on the completing thread;
     * one added after completion runs at once.
     */
    public void addListener(ResultListener listener) {
        // A real Task runs listeners added without an executor on the main thread; here the
        // completing or adding thread runs them.
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.onComplete(this);
    }

    void finish(Object result, Exception exception) {
        synchronized (this) {
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        for (ResultListener listener : listeners) listener.onComplete(this);
        listeners.clear();
    }
}
