/*
 * Sets WallpaperBoardActivity up through its full start, taps parallax_setting_btn and checks that
 * the next intent Robolectric recorded as started targets ParallaxSettingActivity, compared by
 * class name because the intent's component holds only the name.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.activities.WallpaperBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParallaxSettingActivityTest {

    @Test
    public void settingsButtonOpensParallaxSettings() {
        Activity activity = Robolectric.buildActivity(WallpaperBoardActivity.class).setup().get();
        activity.findViewById(R.id.parallax_setting_btn).performClick();
        assertEquals(ParallaxSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
