/*
 * Checks that a CustomDigitalClock built off-window has empty text. Once it becomes the activity's
 * content, it shows today's date in the "EEE, MMMM d" pattern.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CustomDigitalClockTest {

    @Test
    public void showsDateOnceAttached() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CustomDigitalClock clock = new CustomDigitalClock(activity);
        // The text stays empty until the view is attached.
        assertEquals("", clock.getText().toString());
        activity.setContentView(clock);
        assertEquals(new SimpleDateFormat("EEE, MMMM d").format(new Date()), clock.getText().toString());
    }
}
