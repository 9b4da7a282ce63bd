/*
 * Maps the 0..3 quality computed by FlagUtils to a drawable name for the signal icon; 0 and any
 * out-of-range value get the inactive icon.
 */
package com.symedor.vpnconnector.utils;

public class NetworkIconUtil {

    /** Drawable name for a server quality (3 good, 2 normal, 1 bad, else not working). */
    public static String getNetworkIconName(int quality) {
        switch (quality) {
            case 3:
                return "ic_signal_good";
            case 2:
                return "ic_signal_normal";
            case 1:
                return "ic_signal_bad";
            default:
                return "ic_connect_inactive";
        }
    }
}
