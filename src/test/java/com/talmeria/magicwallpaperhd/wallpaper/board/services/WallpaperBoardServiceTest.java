/*
 * Checks that starting WallpaperBoardActivity starts WallpaperBoardService. It then checks that
 * removing the task makes the service close the shared database and stop itself.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.talmeria.magicwallpaperhd.wallpaper.board.activities.WallpaperBoardActivity;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperBoardServiceTest {

    @Test
    public void taskRemovalClosesDatabaseAndStops() {
        // Closes any database an earlier test left open, so the handle below is opened in this
        // test.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).closeDatabase();
        WallpaperBoardActivity activity = Robolectric.buildActivity(WallpaperBoardActivity.class).setup().get();
        // The service is built from the exact intent the activity started.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(WallpaperBoardService.class.getName(), started.getComponent().getClassName());

        WallpaperBoardService service = Robolectric.buildService(WallpaperBoardService.class, started)
                .create().startCommand(0, 1).get();
        // Opening the database here gives a handle whose isOpen can be checked after task removal.
        SQLiteDatabase db = DatabaseHelper.getInstance(service).getReadableDatabase();
        // The removed task's intent is passed as null.
        service.onTaskRemoved(null);

        assertFalse(db.isOpen());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
