package com.talmeria.magicwallpaperhd.wallpaper.board.services;

/*
 * The art source that the host app starts (declared in the manifest)
 */
public class WallpaperSourceService extends WallpaperNotificationService {

    public WallpaperSourceService() {
        super("WallpaperSourceService");
    }
}
