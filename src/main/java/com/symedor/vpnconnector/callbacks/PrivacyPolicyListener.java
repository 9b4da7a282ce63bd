/*
 * Single-method callback; the holder signals its implementer through onReady.
 */
package com.symedor.vpnconnector.callbacks;

public interface PrivacyPolicyListener {
    void onReady();
}
