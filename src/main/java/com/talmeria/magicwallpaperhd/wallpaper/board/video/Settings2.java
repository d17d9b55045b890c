/*
 * A process-wide settings holder that init creates from the application context; getInstance
 * returns null before that. One private preferences file holds the parallax strength (default
 * 100), two rate-prompt flags, three wallpaper layer paths and a premium flag. Every write uses
 * apply.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The live wallpaper's settings, kept in SharedPreferences. The rate dialog is due once a live
 * wallpaper has been set, and never again once the user has answered it.
 */
public class Settings2 {

    private static final String KEY_PARALLAX_STRENGTH = "parallax_strength";
    /**
     * Due means the prompt may show now. Answered is permanent and stops due from ever being set
     * true again.
     */
    private static final String KEY_RATE_DUE = "rate_due";
    private static final String KEY_RATE_ANSWERED = "rate_answered";
    private static final String KEY_MAIN_PATH = "main_path";
    private static final String KEY_SECOND_PATH = "second_path";
    private static final String KEY_THIRD_PATH = "third_path";
    private static final String KEY_PREMIUM = "premium";

    private static Settings2 instance;

    private final SharedPreferences prefs;

    private Settings2(Context context) {
        prefs = context.getSharedPreferences("settings2", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new Settings2(context.getApplicationContext());
    }

    public static Settings2 getInstance() {
        return instance;
    }

    public int getParallaxStrength() {
        return prefs.getInt(KEY_PARALLAX_STRENGTH, 100);
    }

    public void setParallaxStrength(int strength) {
        prefs.edit().putInt(KEY_PARALLAX_STRENGTH, strength).apply();
    }

    public boolean shouldShowRateDialog() {
        return prefs.getBoolean(KEY_RATE_DUE, false);
    }

    public void setRateDialogShown(boolean due) {
        // This writes the due flag, and true is kept only while answered is false; e.g. once
        // answered is true, setRateDialogShown(true) stores false.
        prefs.edit().putBoolean(KEY_RATE_DUE, due && !prefs.getBoolean(KEY_RATE_ANSWERED, false)).apply();
    }

    public void setRateAnswered() {
        // Both flags change in one edit: answered becomes true and due is cleared, so
        // shouldShowRateDialog returns false from then on.
        prefs.edit().putBoolean(KEY_RATE_ANSWERED, true).putBoolean(KEY_RATE_DUE, false).apply();
    }

    public void setLiveWallpaperSet(boolean set) {
        // Only true has an effect; passing false leaves the due flag as it was.
        if (set) setRateDialogShown(true);
    }

    public void setWallpaperPaths(String main, String second, String third) {
        // All three paths go into one edit, so a reader never sees a mix of old and new paths. A
        // null value removes that key, so its getter returns null again.
        prefs.edit().putString(KEY_MAIN_PATH, main).putString(KEY_SECOND_PATH, second)
                .putString(KEY_THIRD_PATH, third).apply();
    }

    public String getMainPath() {
        // null when no main path has been stored; the second and third getters behave the same
        // way.
        return prefs.getString(KEY_MAIN_PATH, null);
    }

    public String getSecondPath() {
        return prefs.getString(KEY_SECOND_PATH, null);
    }

    public String getThirdPath() {
        return prefs.getString(KEY_THIRD_PATH, null);
    }

    public boolean isPremium() {
        // This flag lives in this file only; CoinStore keeps its own premium key in a different
        // preferences file.
        return prefs.getBoolean(KEY_PREMIUM, false);
    }

    public void setPremium(boolean premium) {
        prefs.edit().putBoolean(KEY_PREMIUM, premium).apply();
    }
}
