/*
 * Tests the lock screen activity. Battery broadcasts update the percent text and the charging flag
 * of the battery icon, and the date clock shows today's date. The settings button opens a turn-off
 * dialog that clears the lock-screen flag and finishes the activity. A vertical drag finishes the
 * activity only once it passes a threshold distance.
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

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeria.magicwallpaperhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockerActivity2Test {
    private LockerActivity2 activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LockerActivity2.class).setup().get();
    }

    private boolean iconCharging() {
        // Reads the icon view's private "charging" field by reflection.
        return ReflectionHelpers.getField(activity.findViewById(R.id.c_locker_battery_icon), "charging");
    }

    @Test
    public void showsBatteryPercentAndChargingIcon() {
        sendBattery(57, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD, 315);
        TextView text = activity.findViewById(R.id.c_locker_battery_str);
        assertEquals("57%", text.getText().toString());
        // The date clock is looked up as the second child of the top layer, so reordering that
        // layout breaks the lookup.
        CustomDigitalClock date = (CustomDigitalClock) ((ViewGroup) activity.findViewById(R.id.c_top_layer)).getChildAt(1);
        assertEquals(new SimpleDateFormat("EEE, MMMM d").format(new Date()), date.getText().toString());
        assertTrue(iconCharging());
        // A full battery clears the charging icon even while still plugged into AC.
        sendBattery(100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD, 315);
        assertEquals("100%", text.getText().toString());
        assertFalse(iconCharging());
    }

    @Test
    public void settingsTurnOffConfirmedTurnsLockScreenOffAndFinishes() {
        activity.findViewById(R.id.c_lock_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must show the lock-screen variant of the description.
        assertEquals(activity.getString(R.string.turn_off_desc2),
                ((TextView) dialog.findViewById(R.id.turn_off_desc)).getText().toString());
        dialog.findViewById(R.id.turn_off_turn_off_btn).performClick();
        assertFalse(LockPolicy.getInstance().isShowSp());
        assertTrue(activity.isFinishing());
    }

    private void drag(float distance) {
        // All three events share one timestamp; only the positions make up the drag.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100 + distance, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
    }

    @Test
    public void dragPastDistanceFinishes() {
        // Half of 90 dp leaves the activity running, while 1.2 times 90 dp finishes it, so the
        // threshold lies between the two.
        drag(DeviceUtils.dpToPx(90) / 2);
        assertFalse(activity.isFinishing());
        drag(DeviceUtils.dpToPx(90) * 1.2f);
        assertTrue(activity.isFinishing());
    }
}
