/*
 * Adds translucent navigation in portrait, or always with ALL, and reads status and navigation bar
 * heights from platform dimensions, giving 0 when a dimension is absent.
 */
package com.helpers.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.WindowManager;

/**
 * Stand-in for the android-helpers library's window helper, which no registry here serves:
 * navigation bar translucency and the system bar heights.
 */
public class WindowHelper {

    public enum NavigationBarTranslucent {
        PORTRAIT_ONLY, ALL
    }

    public static void setNavigationBarTranslucent(Activity activity, NavigationBarTranslucent mode) {
        boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (mode == NavigationBarTranslucent.ALL || portrait) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
