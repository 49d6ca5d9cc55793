package app.task.continuation;

/**
 * Finishes its task once, with a result, an exception or a cancellation.
 */
public class CompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.finish(result, null, false);
    }

    public void setException(Exception ex) {
        task.finish(null, ex, false);
    }

    public void setCanceled() {
        task.finish(null, null, true);
    }
}
