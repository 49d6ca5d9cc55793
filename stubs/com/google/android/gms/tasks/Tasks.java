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
        return new Task<TResult>() {
            @Override
            public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
                return this;
            }

            // A task that succeeded never fails.
            @Override
            public Task<TResult> addOnFailureListener(OnFailureListener listener) {
                return this;
            }
        };
    }
}
