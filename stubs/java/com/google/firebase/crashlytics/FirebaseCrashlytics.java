// Stand-in for Firebase Crashlytics: the real service reports to the maker's Firebase project,
// which can't be had here. Messages go to the device log instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    /** The app passes exception messages, which may be null. */
    public void log(String message) {
        // Only written to the device log at info level, with null as "null"; Crashlytics adds it
        // to the next crash report.
        Log.i(TAG, String.valueOf(message));
    }
}
