// Stand-in for the push SDK's task-completion source, written from its callers here
// (PushRegistry, DispatchTask, push.TokenFetchTask, locale.LanguageUtil).
package tasks;

public final class ResultSource {
    public final PendingResult task = new PendingResult();

    /** Completes the task with a result. */
    public void setResult(Object result) {
        // Unlike TaskCompletionSource, a second completion is not refused but overwrites the
        // first.
        task.finish(result, null);
    }

    /** Completes the task with a failure. */
    public void setException(Exception exception) {
        task.finish(null, exception);
    }
}
