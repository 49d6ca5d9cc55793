package com.google.android.gms.tasks;

import java.util.concurrent.CompletionException;

/**
 * Runs the continuation on the finished task and reports the outcome of the task it returns back
 * to the TaskContinuation.
 */
final class ContinuationRunnable<TResult, TContinuationResult> implements Runnable {
    private final TaskContinuation<TResult, TContinuationResult> taskContinuation;
    private final Task<TResult> task;

    ContinuationRunnable(TaskContinuation<TResult, TContinuationResult> taskContinuation, Task<TResult> task) {
        this.taskContinuation = taskContinuation;
        this.task = task;
    }

    @Override
    public void run() {
        Task<TContinuationResult> next;
        try {
            next = taskContinuation.continuation.then(task);
        } catch (CompletionException e) {
            // getResult of a failed task wraps its exception; the original is reported
            taskContinuation.onFailure(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
            return;
        } catch (Exception e) {
            taskContinuation.onFailure(e);
            return;
        }
        // A continuation must hand back a task. Null fails the derived task here instead of
        // throwing on the executor thread.
        if (next == null) {
            taskContinuation.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // All three outcomes of the returned task are forwarded, so the derived task settles
        // however next ends.
        next.addOnSuccessListener(taskContinuation);
        next.addOnFailureListener(taskContinuation);
        next.addOnCanceledListener(taskContinuation);
    }
}
