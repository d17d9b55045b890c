package com.helpers.android.core.utils.logging;

import android.util.Log;

/**
 * Stand-in for the android-helpers library's logger, which no registry here serves.
 */
public class LogUtil {
    private static final String TAG = "WallpaperBoard";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
