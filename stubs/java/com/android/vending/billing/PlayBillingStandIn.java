package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play Store's in-app billing service, which cannot be reached here. Every
 * purchase request answers BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE (3): nothing is paid.
 * Only a test's own call to grantForTest can make one later purchase of that sku answer
 * BILLING_RESPONSE_RESULT_OK (0); no setting, key, date or start flag can.
 */
public final class PlayBillingStandIn {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> grantedForTest = new HashSet<>();

    private PlayBillingStandIn() {
    }

    /**
     * TEST ONLY: the next purchase of this sku answers paid (once). Never called by app code.
     */
    public static synchronized void grantForTest(String sku) {
        grantedForTest.add(sku);
    }

    /** Answers a purchase request for the sku with a billing response code. */
    public static synchronized int purchase(String sku) {
        return grantedForTest.remove(sku) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }
}
