/*
 * A Robolectric test of the launcher's wallpaper list, plus two package-visible helpers that the
 * category tests reuse. insert writes a row straight into the wallpapers table through the shared
 * helper, and text reads a TextView inside a row. The test inserts one row, starts the activity
 * and idles the looper so the list loads. It then checks the rows, taps one and inspects the
 * preview intent that was started.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.activities.WallpaperBoardActivity;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.PPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpapersFragmentTest {

    @Before
    public void setUp() {
        // Each test starts on a new helper rather than one left over from an earlier test.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).closeDatabase();
    }

    /** Adds a wallpaper row the way the data file's rows are stored. */
    static void insert(String name, String author, String category, String url) {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        // The name is reused as the row's id.
        values.put("id", name);
        values.put("name", name);
        values.put("author", author);
        values.put("category", category);
        values.put("url", url);
        // This goes through getInstance, so the row lands in the database that the activity later
        // reads, provided nothing closes it in between.
        DatabaseHelper.getInstance(app).getWritableDatabase().insert("wallpapers", null, values);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsDatabaseWallpapersAndTapOpensPreview() {
        insert("Sea", "Ann", "Water", "http://127.0.0.1/sea.jpg");
        WallpaperBoardActivity activity = Robolectric.buildActivity(WallpaperBoardActivity.class).setup().get();
        // Idling the main looper lets the posted loading work finish before the list is read.
        shadowOf(getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // There are two rows: the bundled Flower first, then the inserted Sea.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Flower", text(list.getChildAt(0), android.R.id.text1));
        View row = list.getChildAt(1);
        assertEquals("Sea", text(row, android.R.id.text1));
        assertEquals("Ann", text(row, android.R.id.text2));

        row.performClick();
        // getNextStartedActivity takes the earliest recorded activity start. The tap must open
        // PPreviewActivity with the row's URL in the "url" extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/sea.jpg", intent.getStringExtra("url"));
    }
}
