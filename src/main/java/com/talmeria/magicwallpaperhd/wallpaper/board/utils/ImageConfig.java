/*
 * Hands out a fresh Universal Image Loader options builder with nothing set, so each caller
 * configures and builds its own.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageConfig {

    public static DisplayImageOptions.Builder getDefaultOptionsBuilder() {
        return new DisplayImageOptions.Builder();
    }
}
