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
            public boolean isComplete() {
                return true;
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public Exception getException() {
                return null;
            }

            @Override
            public TResult getResult() {
                return result;
            }

            @Override
            public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
                return this;
            }

            // A task that succeeded never fails and is never canceled.
            @Override
            public Task<TResult> addOnFailureListener(OnFailureListener listener) {
                return this;
            }

            @Override
            public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
                return this;
            }
        };
    }
}
