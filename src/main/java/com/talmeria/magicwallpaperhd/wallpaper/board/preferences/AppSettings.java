/*
 * A thin wrapper over one private preferences file. get builds a new wrapper on each call, so
 * instances keep no state of their own and all of them read the same stored values. When nothing
 * is stored, reads fall back to defaults: updates on and the language code "en". Writes use apply,
 * so callers never wait for the disk.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the art source's updates and the chosen language.
 */
public class AppSettings {

    private static final String PREFERENCES_NAME = "app_settings";
    private static final String KEY_UPDATE_ENABLED = "update_enabled";
    private static final String KEY_UPDATE_INTERVAL = "update_interval";
    private static final String KEY_LANGUAGE = "language";

    private final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static AppSettings get(Context context) {
        // There is no singleton here: each call makes a small new object over the same file. Using
        // the application context keeps the caller's context out of it.
        return new AppSettings(context.getApplicationContext());
    }

    public boolean isUpdateEnabled() {
        return preferences.getBoolean(KEY_UPDATE_ENABLED, true);
    }

    /**
     * In milliseconds; one hour until the user picks another.
     */
    public long getUpdateInterval() {
        return preferences.getLong(KEY_UPDATE_INTERVAL, 60 * 60 * 1000L);
    }

    public void setUpdateInterval(long interval) {
        // The interval is stored exactly as given, with no range check.
        preferences.edit().putLong(KEY_UPDATE_INTERVAL, interval).apply();
    }

    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, "en");
    }

    public void setLanguage(String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply();
    }
}
