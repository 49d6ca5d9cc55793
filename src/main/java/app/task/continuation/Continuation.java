package app.task.continuation;

/**
 * Work that follows a finished task and yields a task of its own.
 */
public interface Continuation<TResult, TContinuationResult> {
    Task<TContinuationResult> then(Task<TResult> task) throws Exception;
}
