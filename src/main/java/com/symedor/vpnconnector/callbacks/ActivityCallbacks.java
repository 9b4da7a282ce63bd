/*
 * Single-method callback; implementers handle refreshAds requests from whoever holds them.
 */
package com.symedor.vpnconnector.callbacks;

public interface ActivityCallbacks {
    void refreshAds();
}
