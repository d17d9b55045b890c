package com.talmeria.magicwallpaperhd.wallpaper.board.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Text rendering helpers.
 */
public class WallpaperRenderer {

    // The typeface the app's text views draw in
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
