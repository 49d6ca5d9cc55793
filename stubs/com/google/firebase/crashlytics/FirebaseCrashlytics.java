// Stand-in for Firebase Crashlytics (library and server not to be had): the user id is kept and
// logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null)
            instance = new FirebaseCrashlytics();
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
        // Crashlytics attaches the id to later crash reports.
        Log.i("FirebaseCrashlytics", "User id: " + userId);
    }
}
