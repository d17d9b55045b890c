/*
 * Tests the charging screen. After a battery broadcast sent through
 * BatteryMonitorTest.sendBattery, the activity's text views show the level, time to full, health
 * and temperature. A full battery replaces the time text and shows the full background, and
 * unknown health codes fall back to a fixed string. The turn-off menu path clears the
 * charging-screen flag in LockPolicy. formatTemperature is checked directly for its unit and
 * decimal options.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen.BatteryMonitorTest.sendBattery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.AnimatorSet;
import android.view.View;
import android.widget.TextView;

import com.talmeria.magicwallpaperhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChargingActivityTest {
    private ChargingActivity activity;

    @Before
    public void setUp() {
        // Each test gets a new activity that is already resumed before any broadcast arrives.
        activity = Robolectric.buildActivity(ChargingActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLevelTimeToFullHealthAndTemperature() {
        sendBattery(57, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD, 315);
        assertEquals("57", text(R.id.chag_locker_battery_str));
        // 100 − 57 = 43 steps; 43 × 108 s = 4,644 s = 77.4 min, shown as 1 h 17 min.
        assertEquals("1 h 17 min", text(R.id.chag_remain_time)); // 43 steps of the 108 s AC default
        assertEquals("Good", text(R.id.chag_battery_health));
        // 315 tenths of a degree is 31.5 °C.
        assertEquals("31.5 °C", text(R.id.chag_battery_temperature));
    }

    @Test
    public void fullShowsFullyChargedAndUnknownHealthFallsBack() {
        // Health 0 and, below, 8 lie outside the BatteryManager health constants, which run from 1
        // to 7.
        sendBattery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC, 0, 315);
        assertEquals(activity.getString(R.string.status_fully_charged), text(R.id.chag_remain_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chag_full_bg).getVisibility());
        assertEquals(activity.getString(R.string.health_unknown), text(R.id.chag_battery_health));
        sendBattery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC, 8, 315);
        assertEquals(activity.getString(R.string.health_unknown), text(R.id.chag_battery_health));

        // Below full again, the wave shows and moves again (checked before the looper runs, as
        // animations end at once here).
        WaveAnimator waves = ReflectionHelpers.getField(activity, "waveAnimator");
        waves.updateWaterLevel(0.57f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chag_bg_wave).getVisibility());
        assertTrue(((AnimatorSet) ReflectionHelpers.getField(waves, "animatorSet")).isStarted());
    }

    @Test
    public void menuTurnOffTurnsChargingScreenOffAndFinishes() {
        // Building the activity in setUp already counts as one showing.
        assertEquals(1, LockPolicy.getInstance().getChagShowTimes());
        // This opens the settings menu, taps turn off, and confirms in the dialog that then
        // appears.
        activity.findViewById(R.id.chag_lock_setting).performClick();
        activity.findViewById(R.id.chag_turn_off_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.turn_off_turn_off_btn).performClick();
        assertFalse(LockPolicy.getInstance().isShowChagSp());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formatTemperatureInCelsiusAndFahrenheit() {
        // 315 tenths is 31.5 °C; 31.5 × 9 / 5 + 32 = 88.7 °F; with the last argument false, the
        // decimal is dropped and 88.7 rounds to 89.
        assertEquals("31.5 °C", ChargingActivity.formatTemperature(315, true, true));
        assertEquals("88.7 °F", ChargingActivity.formatTemperature(315, false, true));
        assertEquals("89 °F", ChargingActivity.formatTemperature(315, false, false));
    }
}
