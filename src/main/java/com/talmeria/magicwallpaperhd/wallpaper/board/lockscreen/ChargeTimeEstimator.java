package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Feeds each battery change to an IntervalScheduler and tells the time left to a full charge.
 * Times are SystemClock.elapsedRealtime(), which keeps counting while the device sleeps.
 */
class ChargeTimeEstimator {
    /**
     * Read by IntervalScheduler: level 0..100, its status (2 charging, 0 discharging, 5 full, 1
     * unknown) and the plugged type.
     */
    int position;
    int status;
    int mode;
    final Alarm alarm = new Alarm();
    private final IntervalScheduler scheduler = new IntervalScheduler(-1, -1, -1, -1);
    private final Handler handler = new Handler(Looper.getMainLooper());

    void update(int level, int batteryStatus, int plugged) {
        position = level;
        switch (batteryStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                status = 2;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                status = 5;
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                status = 1;
                break;
            default:
                status = 0;
        }
        mode = plugged;
        scheduler.update(this, SystemClock.elapsedRealtime());
    }

    /**
     * (100 - level) steps at the scheduler's interval, for example 43 steps of 108 s: "1 h 17 min".
     */
    String getRemainStr() {
        long minutes = (long) ((100 - position) * scheduler.getInterval() / 60000);
        return String.format(Locale.US, "%d h %d min", minutes / 60, minutes % 60);
    }

    /**
     * Re-estimates at the time IntervalScheduler asks for.
     */
    class Alarm implements Runnable {
        void schedule(long time) {
            handler.removeCallbacks(this);
            handler.postDelayed(this, time - SystemClock.elapsedRealtime());
        }

        @Override
        public void run() {
            scheduler.update(ChargeTimeEstimator.this, SystemClock.elapsedRealtime());
        }
    }
}
