/*
 * Tests the Muzei art source service, started with the "restart" extra. It reads a wallpaper from
 * the database and publishes it as the current Artwork, whose view intent opens PPreviewActivity
 * with the image url. It also sets an AlarmManager alarm one update interval ahead. A failed
 * lookup still schedules an alarm, while disabled updates publish and schedule nothing. setUp
 * closes the shared database so each test opens it again.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.apps.muzei.api.Artwork;
import com.talmeria.magicwallpaperhd.wallpaper.board.databases.DatabaseHelper;
import com.talmeria.magicwallpaperhd.wallpaper.board.preferences.AppSettings;
import com.talmeria.magicwallpaperhd.wallpaper.board.video.PPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSourceServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DatabaseHelper.getInstance(context).closeDatabase();
    }

    private WallpaperSourceService startAsHost() {
        Intent intent = new Intent(context, WallpaperSourceService.class).putExtra("restart", true);
        // This runs create and then one start command with flags 0 and startId 1.
        return Robolectric.buildService(WallpaperSourceService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void restartPublishesWallpaperAndSchedulesNextUpdate() {
        AppSettings.get(context).setUpdateInterval(2 * 60 * 1000L);
        // The alarm is set during the start, so its expected time is bracketed by the wall clock
        // read before and after.
        long before = System.currentTimeMillis();
        Artwork artwork = startAsHost().getCurrentArtwork();
        long after = System.currentTimeMillis();

        assertEquals("Flower", artwork.getTitle());
        assertEquals("Built-in", artwork.getByline());
        assertEquals(Uri.parse("assets://flower.jpg"), artwork.getImageUri());
        assertEquals(PPreviewActivity.class.getName(), artwork.getViewIntent().getComponent().getClassName());
        assertEquals("assets://flower.jpg", artwork.getViewIntent().getStringExtra("url"));
        long next = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs();
        // 2 × 60 × 1000 = 120,000 ms after the start.
        assertTrue(next >= before + 120000 && next <= after + 120000);
    }

    @Test
    public void failedLookupStillSchedulesNextUpdate() {
        // Dropping the table makes the lookup fail, so no artwork is published but an alarm must
        // still be set.
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL("DROP TABLE wallpapers");
        long before = System.currentTimeMillis();
        assertNull(startAsHost().getCurrentArtwork());
        long next = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getTriggerAtMs();
        // Only a lower bound is checked: at least 3,600,000 ms after the start.
        assertTrue(next >= before + 60 * 60 * 1000); // the one-hour default interval
    }

    @Test
    public void updatesOffPublishesNothing() {
        // Writes the flag straight into the "app_settings" preferences; commit writes
        // synchronously, so the service sees it at once.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("update_enabled", false).commit();
        assertNull(startAsHost().getCurrentArtwork());
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
