/*
 * Small text helpers for file names in listings and sizes in the explorer.
 */
package org.apache.ftpserver.util;

import java.util.Locale;

public class StringUtils {
    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    /**
     * The last segment of a path; null stays null.
     */
    public static String getShortName(String path) {
        if (path == null) {
            return null;
        }
        // With no slash lastIndexOf gives -1, so the whole string returns; "/a/b.txt" gives
        // "b.txt".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The path cut to at most maxLength characters, keeping its end behind "...".
     */
    public static String getShortName(String path, int maxLength) {
        if (path == null || path.length() <= maxLength) {
            return path;
        }
        // The result is exactly maxLength long, so "abcdefghij" with 6 becomes "...hij"; maxLength
        // must be at least 3.
        return "..." + path.substring(path.length() - maxLength + 3);
    }

    /**
     * The size as {number, unit}, e.g. {"1.5", "KB"}; bytes have no decimals.
     */
    public static String[] filesize(long size) {
        double value = size;
        int unit = 0;
        // 1536 divides once to 1.5, giving {"1.5", "KB"}; division stops at TB, and Locale.US
        // keeps the point as the decimal mark.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf(size) : String.format(Locale.US, "%.1f", value);
        return new String[] { number, UNITS[unit] };
    }
}
