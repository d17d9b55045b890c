package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.activities.WallpaperBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParallaxSettingActivityTest {

    @Test
    public void settingsButtonOpensParallaxSettings() {
        Activity activity = Robolectric.buildActivity(WallpaperBoardActivity.class).setup().get();
        activity.findViewById(R.id.parallax_setting_btn).performClick();
        assertEquals(ParallaxSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheSettingsDialogs() {
        ParallaxSettingActivity activity = Robolectric.buildActivity(ParallaxSettingActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        int[] buttons = {R.id.setting_languages, R.id.setting_licenses, R.id.setting_refresh_duration};
        String[] tags = {"languages", "licenses", "refresh_duration"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            fragments.executePendingTransactions();
            assertNotNull(tags[i], fragments.findFragmentByTag(tags[i]));
        }
        activity.findViewById(R.id.setting_feedback).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
    }
}
