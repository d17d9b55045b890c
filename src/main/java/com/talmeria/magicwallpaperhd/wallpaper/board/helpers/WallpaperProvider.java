package com.talmeria.magicwallpaperhd.wallpaper.board.helpers;

import android.content.Context;

import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;
import com.talmeria.magicwallpaperhd.wallpaper.board.items.WallpaperItem;

import java.util.List;
import java.util.Random;

public class WallpaperProvider {

    /**
     * A wallpaper of the database picked at random, or null when it holds none.
     */
    public static WallpaperItem getWallpaper(Context context) {
        List<WallpaperItem> wallpapers = DatabaseHelper.getInstance(context).getWallpapers(null);
        if (wallpapers.isEmpty())
            return null;
        return wallpapers.get(new Random().nextInt(wallpapers.size()));
    }
}
