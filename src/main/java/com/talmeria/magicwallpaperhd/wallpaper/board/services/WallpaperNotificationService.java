/*
 * Publishes one wallpaper to Muzei on each update request and reschedules the next update, whether
 * publishing succeeds or throws. Each update reads the enabled flag and the interval from
 * AppSettings. onStartCommand can also force an immediate update.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.services;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.apps.muzei.api.Artwork;
import com.google.android.apps.muzei.api.MuzeiArtSource;
import com.helpers.android.core.utils.logging.LogUtil;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;
import com.talmeria.magicwallpaperhd.wallpaper.board.helpers.WallpaperProvider;
import com.talmeria.magicwallpaperhd.wallpaper.board.items.WallpaperItem;
import com.talmeria.magicwallpaperhd.wallpaper.board.preferences.AppSettings;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.PPreviewActivity;

/*
 * Remote source that publishes a wallpaper and schedules the next update
 */
public abstract class WallpaperNotificationService extends MuzeiArtSource {

    public WallpaperNotificationService(String name) {
        super(name);
    }

    @Override
    protected void onTryUpdate(int reason) {
        try {
            // With updates disabled nothing is published or rescheduled, so updates stop until a
            // later request.
            if (AppSettings.get(this).isUpdateEnabled()) {
                WallpaperItem wallpaperItem = WallpaperProvider.getWallpaper(this);
                // A null wallpaper publishes nothing and books no next update, though the database
                // is still closed.
                if (wallpaperItem != null) {
                    Uri imageUri = Uri.parse(wallpaperItem.getMainUrl());
                    Intent intent = new Intent(this, PPreviewActivity.class);
                    intent.putExtra("url", wallpaperItem.getMainUrl());
                    // SINGLE_TOP with CLEAR_TOP reuses an existing preview activity on top of the
                    // stack and clears the activities above one lower in the stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Artwork artwork = new Artwork.Builder()
                            .title(wallpaperItem.getName())
                            .byline(wallpaperItem.getAuthor())
                            .imageUri(imageUri)
                            .viewIntent(intent)
                            .build();
                    publishArtwork(artwork);
                    scheduleUpdate(System.currentTimeMillis() + AppSettings.get(this).getUpdateInterval());
                }
                // The connection is closed after each enabled update.
                DatabaseHelper.getInstance(this).closeDatabase();
            }
        } catch (Exception e) {
            LogUtil.error(Log.getStackTraceString(e));
            // A failed update still schedules the next one.
            scheduleUpdate(System.currentTimeMillis() + AppSettings.get(this).getUpdateInterval());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers custom command 1001 with Muzei alongside its built-in commands.
        setUserCommands(new int[]{1001});
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs onTryUpdate(2) immediately only when the intent carries "restart" set to true.
        if (intent.getExtras() != null && intent.getBooleanExtra("restart", false)) {
            onTryUpdate(2);
        }
        // The superclass still handles every intent, including one that already triggered the
        // update above.
        return super.onStartCommand(intent, flags, startId);
    }
}
