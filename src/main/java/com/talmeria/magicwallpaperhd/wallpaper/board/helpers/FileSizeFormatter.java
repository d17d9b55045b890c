/*
 * Turns a byte count into a short text with the largest fitting unit up to GB.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.helpers;

import java.text.DecimalFormat;

public class FileSizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * For example, 1572864 gives "1.5 MB".
     */
    public static String formatSize(long size) {
        double value = size;
        int unit = 0;
        // Stops at GB, so 2 TB prints as "2048 GB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Formats in the default locale, so some locales print a decimal comma; 1024 gives "1 KB",
        // with no trailing ".0".
        return new DecimalFormat("0.#").format(value) + " " + UNITS[unit];
    }
}
