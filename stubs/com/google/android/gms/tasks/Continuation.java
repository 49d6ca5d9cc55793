// Stand-in for the Google Play services task continuation (library not served).
package com.google.android.gms.tasks;

/**
 * Work that follows a finished task and yields a task of its own.
 */
public interface Continuation<TResult, TContinuationResult> {
    Task<TContinuationResult> then(Task<TResult> task) throws Exception;
}
