/*
 * Formats device-wide byte counters from TrafficStats as short strings: getTotalTraffic reads the
 * received and sent totals and passes each through humanReadable.
 */
package com.symedor.vpnconnector.utils;

import android.net.TrafficStats;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TrafficUtils {

    /** Index 0: total bytes received, index 1: total bytes sent, both human-readable. */
    public static List<String> getTotalTraffic() {
        return Arrays.asList(humanReadable(TrafficStats.getTotalRxBytes()),
                humanReadable(TrafficStats.getTotalTxBytes()));
    }

    // "0 B", "1.5 KB", "2.3 MB", "1.1 GB": one decimal, 1024 steps; -1 (unsupported) counts as 0.
    public static String humanReadable(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + " B";
        }
        String units = "KMGT";
        double value = bytes / 1024.0;
        int unit = 0;
        // Example: 1,572,864 bytes gives 1536.0 after the first division, and one loop step gives
        // 1.5 with unit M, so "1.5 MB". The unit stops at T, so larger values stay in TB.
        while (value >= 1024 && unit < units.length() - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %cB", value, units.charAt(unit));
    }
}
