package com.helpers.android.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the android-helpers library's drawable helper, which no registry here serves.
 */
public class DrawableHelper {

    /** The drawable resource, tinted with the colour. */
    public static Drawable getTintedDrawable(Context context, int res, int color) {
        Drawable drawable = context.getResources().getDrawable(res, context.getTheme()).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
