/*
 * Robolectric tests of the database helper's cached instance and of its stored rows. Every test
 * first closes the database so that getInstance builds a new helper. The tests check a lookup by
 * URL, that an unlock survives reopening, and that bundled rows are not loaded again once the
 * database exists.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private static final String W0_URL = "assets://flower.jpg";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests below show that closeDatabase also drops the cached helper, because the next
        // getInstance returns a different object.
        DatabaseHelper.getInstance(app).closeDatabase();
    }

    @Test
    public void unknownUrlGivesNull() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertEquals("w0", db.getWallpaper(W0_URL).getId());
        // A URL that is not in the table gives null, not an exception.
        assertNull(db.getWallpaper("http://127.0.0.1/none.jpg"));
    }

    @Test
    public void unlockIsKeptAcrossNewHelper() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        db.setWallpaperUnlocked(W0_URL, true);
        db.closeDatabase();

        DatabaseHelper reopened = DatabaseHelper.getInstance(app);
        // Because this is a new object, the unlocked state must come from the stored row and not
        // from memory.
        assertNotSame(db, reopened);
        assertTrue(reopened.getWallpaper(W0_URL).isUnlocked());
    }

    @Test
    public void dataFileIsReadOnlyWhenDatabaseIsCreated() {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // A fresh database holds exactly one row. After deleting every row and reopening, the list
        // is empty, so the rows are not imported again when the database already exists.
        assertEquals(1, db.getWallpapers(null).size());
        db.getWritableDatabase().delete("wallpapers", null, null);
        db.closeDatabase();

        assertTrue(DatabaseHelper.getInstance(app).getWallpapers(null).isEmpty());
    }
}
