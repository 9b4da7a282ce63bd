/*
 * Gates every ad behind adsAllowed, which needs consent stored and REMOVE_ADS_KEY unset. Native
 * and banner containers are filled or hidden in a single call. Interstitials take two calls: a
 * load marks the activity and a later show consumes that mark.
 */
package com.symedor.vpnconnector.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.PlaceholderAd;
import com.symedor.vpnconnector.datalayers.storage.AppPref;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Native, banner and interstitial ads. The ad networks are stand-ins here, so a shown ad is a
 * placeholder. Ads are loaded and shown only after consent and while ads are not removed.
 */
public class AdUtils {

    /**
     * These are the heights in dp passed to PlaceholderAd.fill: 120 for a small native ad, 250 for
     * a large one and 50 for a banner.
     */
    private static final int NATIVE_SMALL_DP = 120;
    private static final int NATIVE_LARGE_DP = 250;
    private static final int BANNER_DP = 50;

    /** Activities holding a loaded, not yet shown interstitial. */
    private static final Set<Activity> loadedInterstitials =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    public static boolean adsAllowed(Context context) {
        AppPref pref = AppPref.getInstance(context);
        return pref.getValue("ADS_CONSENT_SET_KEY", false) && !pref.getValue("REMOVE_ADS_KEY", false);
    }

    public static void showNativeAd(FrameLayout container, boolean large, Activity activity) {
        fillOrHide(container, large ? NATIVE_LARGE_DP : NATIVE_SMALL_DP);
    }

    public static void showBannerAd(RelativeLayout container, Activity activity) {
        fillOrHide(container, BANNER_DP);
    }

    /** Puts an ad of the given height in the container while ads are allowed, else hides it. */
    public static void fillOrHide(ViewGroup container, int heightDp) {
        if (adsAllowed(container.getContext())) {
            PlaceholderAd.fill(container, heightDp);
        } else {
            hide(container);
        }
    }

    public static void loadInterstitialAd(Activity activity) {
        if (adsAllowed(activity)) {
            loadedInterstitials.add(activity);
        }
    }

    /** Shows the interstitial loaded for this activity, once. */
    public static void showInterstitialAd(Activity activity) {
        // remove clears the mark before the permission check, so if ads are disabled between load
        // and show the interstitial is dropped. A later show without a new load then does nothing.
        if (loadedInterstitials.remove(activity) && adsAllowed(activity)) {
            PlaceholderAd.showInterstitial(activity);
        }
    }

    public static void hide(ViewGroup container) {
        // Clearing the children drops any earlier ad, and GONE frees the container's layout space.
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
