package app.task.continuation;

/**
 * Told when a task has finished, whatever its outcome.
 */
public interface ResultTask<TResult> {
    void onComplete(Task<TResult> task);
}
