/*
 * Process-wide static holder; its value is gone, back to null, after the process restarts.
 */
package com.symedor.vpnconnector.utils;

import com.symedor.vpnconnector.datalayers.model.Consent;

public class AppConfig {
    /** App data fetched from the consent server; null until fetched. */
    public static Consent appData;
}
