// Stand-in for Firebase Crashlytics: only the members this app calls. There is no crash reporting
// here; the user id is kept and goes nowhere.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static FirebaseCrashlytics sInstance;
    private String mUserId;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public void setUserId(String identifier) {
        mUserId = identifier;
    }
}
