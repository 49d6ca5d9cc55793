// Stand-in for the Google Play services Tasks helpers (library not served): tasks already done.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    private Tasks() {
    }

    /**
     * A task that has already succeeded with the given result.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        // Finished like any source's task; only success listeners are posted to the main thread.
        SourceTask<TResult> task = new SourceTask<TResult>() {
            @Override
            public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
                return this;
            }
        };
        task.finish(result, null, false);
        return task;
    }
}
