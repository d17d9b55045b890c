package com.talmeria.magicwallpaperhd.wallpaper.board.utils.callback;

import com.talmeria.magicwallpaperhd.wallpaper.board.items.WallpaperInfo2;

/**
 * Receives a chosen wallpaper item or a chosen name from a list.
 */
public interface DataCallback {

    void onItemSelected(WallpaperInfo2 item);

    void onNameSelected(String name);
}
