package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OpenVPN library's profile store: keeps the profiles in memory by id.
 */
public class ProfileManager {

    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    /**
     * Package-private and per instance here; the library's lookup is the static
     * ProfileManager.get(context, uuid).
     */
    synchronized VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }

    /**
     * The user disconnects: stops the running service, if any, and reports not connected. Works
     * with or without a bound service.
     */
    public static void setConnectedVpnProfileDisconnected(Context context) {
        OpenVPNService.stopRunning();
        OpenVPNService.report(context, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED, "NOPROCESS");
    }
}
