/*
 * Turns raw byte counts and durations in seconds into short display strings.
 */
package com.nornetec.helpers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UnitHelper {
    /**
     * Example: 1536 bytes with si false uses unit 1024, so exp is 1 and the prefix is "Ki", giving
     * "1.5 KiB"; with si true it gives "1.5 kB". The format uses the default locale, so the
     * decimal mark can vary.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the whole number of unit powers that fit in bytes; it picks the prefix, where "k"
        // or "K" is exp 1.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Duration is in seconds, and the fraction is truncated. For example, 125.7 gives "2:05",
     * and 3725 gives "1:02:05".
     */
    public static String humanReadableDuration(float duration) {
        int durationInSeconds = (int) duration;
        long hours = TimeUnit.SECONDS.toHours(durationInSeconds);
        // Whole hours are subtracted before the leftover minutes are taken; for 3725, 62 total
        // minutes minus 60 gives 2, and the seconds are 3725 − 3600 − 120 = 5.
        long minutes = TimeUnit.SECONDS.toMinutes(durationInSeconds) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.SECONDS.toSeconds(durationInSeconds) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }
}
