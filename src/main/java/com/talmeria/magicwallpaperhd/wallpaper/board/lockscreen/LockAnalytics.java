/*
 * Static helpers that each send one fixed event name to Flurry; only the close event adds a
 * parameter map.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry events of the lock and charging screens, in EventLogger's form.
 */
public class LockAnalytics {
    public static void logLockShow() {
        FlurryAgent.logEvent("lock_show");
    }

    public static void logChagLockShow() {
        FlurryAgent.logEvent("chag_lock_show");
    }

    public static void logChagLockClose(int times) {
        Map<String, String> map = new HashMap<>();
        // The count goes in as its decimal text under the key "times", e.g. 3 is sent as "3".
        map.put("times", String.valueOf(times));
        FlurryAgent.logEvent("chag_lock_close", map);
    }
}
