package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics, a crash-reporting service that no registry here serves: it logs.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", Log.getStackTraceString(throwable));
    }
}
