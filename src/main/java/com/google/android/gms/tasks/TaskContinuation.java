/*
 * Connects one Continuation to task callbacks: onComplete passes itself and the finished task to a
 * ContinuationRunnable run on the stored executor, while onCanceled, onFailure and onSuccess
 * settle completionSource by marking it canceled, failing it with the exception, or resolving it
 * with the result.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class TaskContinuation<TResult, TContinuationResult> implements OnCanceledListener, OnFailureListener, OnSuccessListener<TContinuationResult>, OnCompleteListener<TResult> {
    private final Executor executor;
    final Continuation<TResult, TContinuationResult> continuation;
    private final TaskCompletionSource<TContinuationResult> completionSource;

    public TaskContinuation(Executor executor, Continuation<TResult, TContinuationResult> continuation, TaskCompletionSource<TContinuationResult> completionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    @Override
    public final void onCanceled() {
        this.completionSource.setCanceled();
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        this.completionSource.setResult(result);
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // The work is handed to the executor rather than done inline, so it runs on whatever
        // thread that executor chooses.
        this.executor.execute(new ContinuationRunnable(this, task));
    }

    @Override
    public final void onFailure(Exception ex) {
        this.completionSource.setException(ex);
    }
}
