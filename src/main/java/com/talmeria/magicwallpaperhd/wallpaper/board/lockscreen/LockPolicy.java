/*
 * A process-wide holder over one private preferences file, created by init; getInstance returns
 * null until init has run. Each getter reads the stored value or falls back to its default, so
 * both flags start true and the count starts at 0. Every setter writes with apply, so the new
 * value is visible to later reads in this process at once while the disk write happens later.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the lock screen and the charging screen show, kept in SharedPreferences.
 */
public class LockPolicy {
    private static LockPolicy instance;
    private final SharedPreferences prefs;

    private LockPolicy(Context context) {
        prefs = context.getSharedPreferences("lock_policy", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is used, so the stored instance holds no activity passed in.
        instance = new LockPolicy(context.getApplicationContext());
    }

    public static LockPolicy getInstance() {
        return instance;
    }

    public boolean isShowSp() {
        return prefs.getBoolean("show", true);
    }

    public void setShowSp(boolean show) {
        prefs.edit().putBoolean("show", show).apply();
    }

    public boolean isShowChagSp() {
        return prefs.getBoolean("show_chag", true);
    }

    public void setShowChagSp(boolean show) {
        prefs.edit().putBoolean("show_chag", show).apply();
    }

    public int getChagShowTimes() {
        return prefs.getInt("chag_show_times", 0);
    }

    public void incrementChagShowTimes() {
        // Reads the current count and stores it plus one; with nothing stored the first call
        // stores 1.
        prefs.edit().putInt("chag_show_times", getChagShowTimes() + 1).apply();
    }

    public void recordAdCloseTime() {
        // Stores the wall-clock time in milliseconds at the moment of the call; no method in this
        // class reads it back.
        prefs.edit().putLong("ad_close_time", System.currentTimeMillis()).apply();
    }
}
