// Stand-in for the Google Play services task completion source (library not served).
package com.google.android.gms.tasks;

/**
 * Finishes its task once, with a result, an exception or a cancellation.
 */
public class TaskCompletionSource<TResult> {
    private final SourceTask<TResult> task = new SourceTask<>();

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
