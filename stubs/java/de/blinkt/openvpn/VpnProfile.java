package de.blinkt.openvpn;

import java.util.UUID;

/**
 * Stand-in for the OpenVPN library's profile: only the name and the remote endpoint that
 * ConfigParser reads from a config. There is no tunnel engine behind it.
 */
public class VpnProfile {
    /** The profile's name, set by the caller. */
    public String mName;
    public String remoteHost;
    public int remotePort = 1194;
    private final String uuid = UUID.randomUUID().toString();

    public String getUUIDString() {
        return uuid;
    }
}
