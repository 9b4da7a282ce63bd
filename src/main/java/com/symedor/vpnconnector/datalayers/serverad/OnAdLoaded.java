/*
 * Callback that passes a single boolean outcome to its implementer through adLoad.
 */
package com.symedor.vpnconnector.datalayers.serverad;

public interface OnAdLoaded {
    void adLoad(boolean isAdLoaded);
}
