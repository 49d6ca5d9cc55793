// Stand-in for the Google Play services task listener (library not served).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
