// Stand-in for the Google Play services task listener (library not served).
package com.google.android.gms.tasks;

/**
 * Told when a task has finished, whatever its outcome.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
