/*
 * Callback delivering either a selected wallpaper item or a selected name string.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.utils.callback;

import com.talmeria.magicwallpaperhd.wallpaper.board.items.WallpaperItem;

public interface DataCallback {

    void onItemSelected(WallpaperItem item);

    void onNameSelected(String name);
}
