/*
 * Converts density-independent sizes to pixels and finds a lowercase country code, taken from the
 * SIM and falling back to the default locale's country.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.lockscreen;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtils {

    /**
     * Returns dp times the system display density plus 0.5, left as a float; a caller that casts
     * to int gets round-half-up, so 10 dp at density 2.0 gives 20.5 and casts to 20.
     */
    public static float dpToPx(final float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    public static String getCountryCode(Context context) {
        String countryCode = null;
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telManager != null) {
                countryCode = telManager.getSimCountryIso().toLowerCase();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Both a missing service and any exception leave countryCode null, so each failure path
        // ends in the locale fallback.
        if (countryCode == null || countryCode.equals("")) {
            countryCode = Locale.getDefault().getCountry().toLowerCase();
        }
        return countryCode;
    }
}
