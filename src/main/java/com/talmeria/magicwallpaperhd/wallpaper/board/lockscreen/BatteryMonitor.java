/*
 * A single receiver, registered once on the application context, tracks battery state and opens
 * the charging or locker screen on screen-off or power-connected broadcasts depending on
 * LockPolicy flags. Each battery change updates the stored values, feeds the charge-time estimator
 * and pushes the result to both static listeners. Each listener slot holds one listener; setting
 * one replaces the previous one, and clearing leaves it empty.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Receives battery changes for the two screens, and opens them when the screen turns off or power
 * is connected. A listener set later is called at once with the last change (level 0 before any).
 */
public class BatteryMonitor extends BroadcastReceiver {
    /**
     * Created lazily by getInstance; the listener setters create it too if they run first.
     */
    private static BatteryMonitor instance;
    private static ChargeInfoListener chargeListener;
    private static BatteryInfoListener batteryListener;
    /**
     * Receives each battery change before remainStr is read, so the remaining-time text follows
     * the latest level.
     */
    private final ChargeTimeEstimator estimator = new ChargeTimeEstimator();
    /**
     * Percent from 0 to 100, worked out in onReceive.
     */
    private int level;
    private int status;
    private int plugged;
    private int health;
    private int temperature;
    private String remainStr;

    public static BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    public static void setChargeListener(ChargeInfoListener listener) {
        chargeListener = listener;
        // Gives the new listener the current state at once instead of waiting for the next battery
        // broadcast.
        getInstance().notifyCharge();
    }

    public static void setBatteryListener(BatteryInfoListener listener) {
        batteryListener = listener;
        getInstance().notifyBattery();
    }

    public void clearChargeListener() {
        chargeListener = null;
    }

    public void clearBatteryListener() {
        batteryListener = null;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        // ACTION_BATTERY_CHANGED is sticky, so registering also delivers the last battery intent
        // to onReceive at once; the application context keeps the registration for the life of the
        // process.
        context.getApplicationContext().registerReceiver(this, filter);
    }

    /**
     * Plugged in with the charging screen's flag on.
     */
    private boolean suggestOpen() {
        // Any nonzero plugged value counts, whatever the power source.
        return plugged != 0 && LockPolicy.getInstance().isShowChagSp();
    }

    private void notifyCharge() {
        if (chargeListener != null) {
            chargeListener.onChargeInfo(level, suggestOpen(), status);
        }
    }

    private void notifyBattery() {
        if (batteryListener != null) {
            // Only BATTERY_STATUS_CHARGING counts as charging, so a full battery still on power
            // reports false.
            batteryListener.onBatteryInfo(level, status == BatteryManager.BATTERY_STATUS_CHARGING,
                    health, remainStr, temperature);
        }
    }

    private void open(Context context, Class<?> activity) {
        // The receiver's context is not an activity, so starting one needs a new task.
        context.startActivity(new Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Integer percent: 215 of a scale of 500 gives 43; without the extras it is 0 out of
            // 100.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            estimator.update(level, status, plugged);
            // Read after update so the text uses the change just received.
            remainStr = estimator.getRemainStr();
            notifyCharge();
            notifyBattery();
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Plugged in with the charging flag on shows the charging screen; otherwise the locker
            // opens only when its own flag is set.
            if (suggestOpen()) {
                open(context, ChargingActivity.class);
            } else if (LockPolicy.getInstance().isShowSp()) {
                open(context, LockerActivity2.class);
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            // Checks only the flag, since plugged may still hold the value from before this power
            // was connected.
            if (LockPolicy.getInstance().isShowChagSp()) {
                open(context, ChargingActivity.class);
            }
        }
    }

    public interface ChargeInfoListener {
        void onChargeInfo(int batteryPercent, boolean suggestOpen, int status);
    }

    public interface BatteryInfoListener {
        void onBatteryInfo(int level, boolean charging, int health, String remainStr, int temperature);
    }
}
