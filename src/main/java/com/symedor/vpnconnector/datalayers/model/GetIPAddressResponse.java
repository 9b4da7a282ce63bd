/*
 * Reply model holding a single IP string, null until populated.
 */
package com.symedor.vpnconnector.datalayers.model;

public class GetIPAddressResponse {
    private String ip;

    public String getIp() {
        return ip;
    }
}
