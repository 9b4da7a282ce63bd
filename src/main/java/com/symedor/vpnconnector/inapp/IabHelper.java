/*
 * Runs one purchase request synchronously on the calling thread, then hands the resulting
 * IabResult to the listener through runOnUiThread.
 */
package com.symedor.vpnconnector.inapp;

import android.app.Activity;

import com.android.vending.billing.PlayBillingStandIn;

/**
 * Launches in-app purchases through the billing service and reports the result.
 */
public class IabHelper {

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    /** Asks the billing service for the purchase; the listener is called on the main thread. */
    public void launchPurchaseFlow(Activity activity, final String sku, final OnIabPurchaseFinishedListener listener) {
        int response = PlayBillingStandIn.purchase(sku);
        // Only the message depends on this check; response 3, for example, gives "Purchase failed
        // (response: 3)", while success itself is judged by IabResult.isSuccess.
        String message = response == PlayBillingStandIn.BILLING_RESPONSE_RESULT_OK
                ? "Purchase successful" : "Purchase failed (response: " + response + ")";
        final IabResult result = new IabResult(response, message);
        activity.runOnUiThread(() -> listener.onIabPurchaseFinished(result, sku));
    }
}
