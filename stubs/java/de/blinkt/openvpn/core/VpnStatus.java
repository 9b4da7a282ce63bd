package de.blinkt.openvpn.core;

import android.util.Log;

/**
 * Stand-in for the OpenVPN library's status log: records a state change in m.f and logs it.
 */
public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_START,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_WAITING_FOR_USER_INPUT,
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED
    }

    private static final String TAG = "VpnStatus";

    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        m.f = m.b.valueOf(level.name());
        Log.i(TAG, state + " " + msg + " (" + level + ")");
    }

    public static void logError(int resId) {
        Log.e(TAG, "error, message resource 0x" + Integer.toHexString(resId));
    }
}
