package com.helpers.android.core;

import android.content.Context;
import android.util.TypedValue;

/**
 * Stand-in for the android-helpers library's colour helper, which no registry here serves.
 */
public class ColorHelper {

    /** The colour that the context's theme gives the attribute. */
    public static int getAttributeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }
}
