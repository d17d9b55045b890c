/*
 * Tests the broadcast-driven lock screen flow. Broadcasts go to the application context, and the
 * main looper is idled so the receiver runs; the next started activity then shows which screen
 * opened. LockPolicy flags decide whether screen-off or power-connected opens the lock screen, the
 * charging screen, or nothing. ChargeTimeEstimator is checked for its time-to-full text from
 * default and measured pace. IntervalScheduler is checked for the time of the task it posts on the
 * main looper. setUp resets the shared BatteryMonitor listeners and sends an unplugged battery
 * state before each test.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    private Application app;

    /** Sends a broadcast to the application context, where the Application registered BatteryMonitor. */
    static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Delivery is queued on the main looper, so without idling no receiver would have run when
        // the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    static void sendBattery(int level, int status, int plugged, int health, int temperature) {
        // The level is doubled against a scale of 200, so the shown percent is right only if level
        // is divided by scale: 57 gives 114 / 200 = 57%. Temperature is in tenths of a degree
        // Celsius.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level * 2)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
    }

    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Each call consumes one started intent and returns null once none is left, so consecutive
        // calls see successive launches.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The monitor is a static singleton: drop listeners of earlier tests' activities and unplug.
        BatteryMonitor.getInstance().clearChargeListener();
        BatteryMonitor.getInstance().clearBatteryListener();
        // Every test begins unplugged and discharging at 57%.
        sendBattery(57, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD, 315);
    }

    @Test
    public void screenOffOpensLockScreenOrChargingScreenWhilePlugged() {
        // Unplugged, screen-off opens the lock screen.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(LockerActivity2.class.getName(), nextStarted());
        // At the same level but charging on AC, the same screen-off opens the charging screen
        // instead.
        sendBattery(57, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD, 315);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(ChargingActivity.class.getName(), nextStarted());
    }

    @Test
    public void powerConnectedOpensChargingScreen() {
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(ChargingActivity.class.getName(), nextStarted());
    }

    @Test
    public void flagsOffOpenNothing() {
        // With the charging-screen flag off, power-connected starts nothing, yet screen-off still
        // opens the lock screen while plugged. Turning off the lock-screen flag as well leaves
        // screen-off starting nothing.
        LockPolicy.getInstance().setShowChagSp(false);
        sendBattery(57, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD, 315);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(nextStarted());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(LockerActivity2.class.getName(), nextStarted());
        LockPolicy.getInstance().setShowSp(false);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextStarted());
    }

    @Test
    public void timeToFullFollowsMeasuredPace() {
        ChargeTimeEstimator usb = new ChargeTimeEstimator();
        // From 10% there are 90 steps to 100; 90 × 216 s = 19,440 s, shown in whole hours and
        // minutes.
        usb.update(10, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB);
        assertEquals("5 h 24 min", usb.getRemainStr()); // 90 steps of the 216 s USB default
        ChargeTimeEstimator ac = new ChargeTimeEstimator();
        ac.update(10, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
        // 90 × 108 s = 9,720 s.
        assertEquals("2 h 42 min", ac.getRemainStr()); // 90 steps of the 108 s AC default
        for (int level = 11; level <= 90; level++) {
            // Advances the simulated clock by 30 s before each update, so the estimator measures
            // every step at 30 s.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
            ac.update(level, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC);
        }
        // Each measured 30 s step pulls the step time down: the last 10 take about 16 min, not 18.
        assertEquals("0 h 16 min", ac.getRemainStr());
    }

    @Test
    public void averageSinceStartTimesChargingSteps() {
        ChargeTimeEstimator ce = new ChargeTimeEstimator();
        // Fields are set directly (2 is BATTERY_STATUS_CHARGING); the scheduler receives the
        // explicit times below.
        ce.status = 2;
        ce.mode = BATTERY_PLUGGED_AC;
        IntervalScheduler scheduler = new IntervalScheduler(-1, -1, -1, -1);
        scheduler.setMode(-1);
        long now = SystemClock.elapsedRealtime();
        for (int level = 10; level <= 12; level++) {
            ce.position = level;
            // Updates at now, now + 30 s and now + 60 s give two measured steps of 30 s each.
            scheduler.update(ce, now + (level - 10) * 30000L);
        }
        // The alarm comes after 101 - 12 more steps of the measured 30 s, not of the 108 s default.
        assertEquals(Duration.ofMillis(now + 60000 + 89 * 30000), shadowOf(getMainLooper()).getLastScheduledTaskTime());
    }
}
