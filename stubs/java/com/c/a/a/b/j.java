package com.c.a.a.b;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.WindowManager;

/**
 * Stand-in for the android-helpers library's window helper, which no registry here serves:
 * navigation bar translucency and the system bar heights.
 */
public class j {

    public enum a_2 {
        PORTRAIT_ONLY, ALL
    }

    public static void a(Activity activity, a_2 mode) {
        boolean portrait = activity.getResources().getConfiguration().orientation == 1;
        if (mode == a_2.ALL || portrait) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static int b(Context context) {
        return dimen(context, "status_bar_height");
    }

    public static int c(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
