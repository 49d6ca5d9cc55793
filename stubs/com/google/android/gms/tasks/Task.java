// Stand-in for the Google Play services Task (library not served): the outcome of an asynchronous
// call, handed to listeners on the main thread.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
