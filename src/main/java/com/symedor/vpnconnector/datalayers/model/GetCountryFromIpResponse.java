/*
 * Reply model for an IP lookup with country name and code; status is a string here, not a boolean
 * flag.
 */
package com.symedor.vpnconnector.datalayers.model;

public class GetCountryFromIpResponse {
    private String status;
    private String countryCode;
    private String country;

    public String getStatus() {
        return status;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }
}
