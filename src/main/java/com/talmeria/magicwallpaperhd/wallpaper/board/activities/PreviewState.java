/*
 * Holds one process-wide static flag, false until some code sets it.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.activities;

public class PreviewState {
    public static boolean isClosed;
}
