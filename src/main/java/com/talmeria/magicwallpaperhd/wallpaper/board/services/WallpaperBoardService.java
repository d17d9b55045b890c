/*
 * Runs as a started service, never bound, that closes the shared database when the user removes
 * the app's task and then stops itself.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.helpers.android.core.utils.logging.LogUtil;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;

/*
 * Service for closing database connection when app is removed from recent tasks
 */
public class WallpaperBoardService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtil.debug("App removed from recent task, database connection closed");
        DatabaseHelper.getInstance(this).closeDatabase();
        stopSelf();
    }
}
