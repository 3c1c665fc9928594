// Stand-in for the push SDK's task-completion listener interface, written from its callers here
// (PendingResult.addListener, callbacks.TaskCompleteListener).
package tasks;

public interface ResultListener {
    void onComplete(PendingResult result);
}
