package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

import com.symedor.vpnconnector.R;

/**
 * Stand-in for the OpenVPN library's connection state and status log: holds the current level,
 * tells whether a connection is active (connecting counts) and gives the status text.
 */
public class VpnStatus {

    /**
     * Fewer levels than the library's enum, which also has ones such as LEVEL_AUTH_FAILED and
     * LEVEL_NONETWORK.
     */
    public enum ConnectionStatus {
        LEVEL_START,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_WAITING_FOR_USER_INPUT,
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED
    }

    private static final String TAG = "VpnStatus";

    public static volatile ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static boolean isVPNActive() {
        return mLastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static String getLastCleanLogMessage(Context context) {
        switch (mLastLevel) {
            case LEVEL_CONNECTED:
                return context.getString(R.string.lbl_success);
            case LEVEL_NOTCONNECTED:
                return context.getString(R.string.server_not_connected);
            case LEVEL_WAITING_FOR_USER_INPUT:
                return context.getString(R.string.state_user_vpn_permission);
            default:
                return context.getString(R.string.server_btn_connecting);
        }
    }

    /**
     * resId is ignored here.
     */
    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        mLastLevel = level;
        Log.i(TAG, state + " " + msg + " (" + level + ")");
    }

    public static void logError(int resId) {
        Log.e(TAG, "error, message resource 0x" + Integer.toHexString(resId));
    }
}
