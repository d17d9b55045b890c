/*
 * Static helpers that send named analytics events through FlurryAgent, some bare and some with one
 * string parameter. Each parameterised method builds a new one-entry map from its argument,
 * turning numbers into decimal text with String.valueOf, and sends it with the event name. The
 * class holds no state, so the methods can be called in any order and from any caller.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.video;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {
    public static void logSetOpen() {
        FlurryAgent.logEvent("open_set");
    }

    /**
     * The count goes out as text under the key "times", so a value of 3 is sent as "3".
     */
    public static void logAppOpen(int times) {
        Map<String, String> map = new HashMap<>();
        map.put("times", String.valueOf(times));
        FlurryAgent.logEvent("app_open", map);
    }

    /**
     * The time is sent as its decimal text under "time". Its unit is whatever the caller measured,
     * because nothing here converts it.
     */
    public static void logDownSuccessTime(long time) {
        Map<String, String> map = new HashMap<>();
        map.put("time", String.valueOf(time));
        FlurryAgent.logEvent("down_succ_time", map);
    }


    /**
     * The name is put into the map as given. Unlike logBadReason, this method has no null check.
     */
    public static void logBug(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        FlurryAgent.logEvent("bug", map);
    }

    public static void logRateDialogPop() {
        FlurryAgent.logEvent("rate_dialog_pop");
    }

    public static void logDownFailTime(long time) {
        Map<String, String> map = new HashMap<>();
        map.put("time", String.valueOf(time));
        FlurryAgent.logEvent("down_fail_time", map);
    }

    public static void logApplyClick(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        FlurryAgent.logEvent("apply_cli", map);
    }

    public static void logRateDialogOk() {
        FlurryAgent.logEvent("rate_dialog_ok");
    }

    public static void logDownCancelTime(long time) {
        Map<String, String> map = new HashMap<>();
        map.put("time", String.valueOf(time));
        FlurryAgent.logEvent("down_cancel_time", map);
    }

    public static void logBuyClick(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        FlurryAgent.logEvent("buy_cli", map);
    }

    public static void logRateDialogNever() {
        FlurryAgent.logEvent("rate_dialog_never");
    }

    /**
     * This follows the same single "time" parameter pattern as the download timing events, under
     * its own event name.
     */
    public static void logCopyVTime(long time) {
        Map<String, String> map = new HashMap<>();
        map.put("time", String.valueOf(time));
        FlurryAgent.logEvent("COPY_V_time", map);
    }

    public static void logBuyResult(String result) {
        Map<String, String> map = new HashMap<>();
        map.put("result", result);
        FlurryAgent.logEvent("buy_result", map);
    }

    public static void logUpdateFail() {
        FlurryAgent.logEvent("update_fail");
    }

    public static void logDownWallpaper(String result) {
        Map<String, String> map = new HashMap<>();
        map.put("result", result);
        FlurryAgent.logEvent("down_wp", map);
    }

    public static void logConfigFetchFail() {
        FlurryAgent.logEvent("cfg_fetch_fail");
    }

    public static void logSetAsLock(String result) {
        Map<String, String> map = new HashMap<>();
        map.put("result", result);
        FlurryAgent.logEvent("set_as_lock", map);
    }

    /**
     * The flag arrives already as a string and is passed through unchanged under the key "netOk".
     */
    public static void logUseRawJson(String netOk) {
        Map<String, String> map = new HashMap<>();
        map.put("netOk", netOk);
        FlurryAgent.logEvent("use_raw_json", map);
    }

    /**
     * A null reason returns before any map is built, so no bad_reason event is sent.
     * FeedbackDialog calls this with "#1" to "#4", one call per ticked reason.
     */
    public static void logBadReason(String reason) {
        if (reason == null) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("rea", reason);
        FlurryAgent.logEvent("bad_reason", map);
    }
}
