// Stand-in for the Google Play services task that a TaskCompletionSource finishes (library not served).
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;

/**
 * The outcome of some work, finished once by its TaskCompletionSource. Listeners added before the
 * end are called on the finishing thread, later ones at once.
 */
class SourceTask<TResult> extends Task<TResult> {
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private final List<Runnable> listeners = new ArrayList<>();

    @Override
    public synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public synchronized boolean isCanceled() {
        return canceled;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    /**
     * A failure is thrown wrapped in a CompletionException, a cancellation as a
     * CancellationException.
     */
    @Override
    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (canceled) throw new CancellationException("Task is already canceled");
        // Play services throws RuntimeExecutionException for a failed task instead.
        if (exception != null) throw new CompletionException(exception);
        return result;
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (!canceled && exception == null) listener.onSuccess(result);
        });
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (!canceled && exception != null) listener.onFailure(exception);
        });
    }

    @Override
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return whenComplete(() -> {
            if (canceled) listener.onCanceled();
        });
    }

    private Task<TResult> whenComplete(Runnable listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        // Listeners run here on the finishing or calling thread, while Play services runs
        // listeners added without an executor on the main thread.
        listener.run();
        return this;
    }

    void finish(TResult result, Exception exception, boolean canceled) {
        List<Runnable> pending;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            this.complete = true;
            this.result = result;
            this.exception = exception;
            this.canceled = canceled;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : pending) listener.run();
    }
}
