package com.talmeria.magicwallpaperhd.wallpaper.board.services;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.a.a.a.c_2;
import com.helpers.android.core.utils.logging.LogUtil;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;
import com.talmeria.magicwallpaperhd.wallpaper.board.helpers.WallpaperProvider;
import com.talmeria.magicwallpaperhd.wallpaper.board.items.WallpaperItem;
import com.talmeria.magicwallpaperhd.wallpaper.board.preferences.AppSettings;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.PPreviewActivity;

/*
 * Remote source that publishes a wallpaper and schedules the next update
 */
public abstract class WallpaperNotificationService extends c_2 {

    public WallpaperNotificationService(String name) {
        super(name);
    }

    @Override
    protected void c(int id) {
        try {
            if (AppSettings.get(this).isUpdateEnabled()) {
                WallpaperItem wallpaperItem = WallpaperProvider.getWallpaper(this);
                if (wallpaperItem != null) {
                    Uri imageUri = Uri.parse(wallpaperItem.getMainUrl());
                    Intent intent = new Intent(this, PPreviewActivity.class);
                    intent.putExtra("url", wallpaperItem.getMainUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    com.google.android.a.a.a.a_2 alarm = new com.google.android.a.a.a.a_2.a_3()
                            .a(wallpaperItem.getName())
                            .b(wallpaperItem.getAuthor())
                            .a(imageUri)
                            .a(intent)
                            .a();
                    a(alarm);
                    // The next run is scheduled the configured update interval after this moment.
                    a(System.currentTimeMillis() + AppSettings.get(this).getUpdateInterval());
                }
                // Runs whether or not an item was found, but only while updates are enabled.
                DatabaseHelper.getInstance(this).closeDatabase();
            }
        } catch (Exception e) {
            LogUtil.error(Log.getStackTraceString(e));
            // A failed update still schedules the next one.
            a(System.currentTimeMillis() + AppSettings.get(this).getUpdateInterval());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a(new int[]{1001});
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs c(2) immediately only when the intent carries "restart" set to true.
        if (intent.getExtras() != null && intent.getBooleanExtra("restart", false)) {
            try {
                if (false) {
                    throw (c_2.a_2) null;
                }
                c(2);
            } catch (c_2.a_2 retryException) {
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
