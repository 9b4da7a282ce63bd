package de.blinkt.openvpn.core;

import android.content.Context;

import com.symedor.vpnconnector.R;

/**
 * Stand-in for the OpenVPN library's connection-state holder (short names as the app calls
 * them): b = the levels, f = the current level, a() = a connection is active (connecting counts),
 * a(Context) = the current status text.
 */
public class m {

    public enum b {
        LEVEL_START,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_WAITING_FOR_USER_INPUT,
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED
    }

    public static volatile b f = b.LEVEL_NOTCONNECTED;

    public static boolean a() {
        return f != b.LEVEL_NOTCONNECTED;
    }

    public static String a(Context context) {
        switch (f) {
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
}
