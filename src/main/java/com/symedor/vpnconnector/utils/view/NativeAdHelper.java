/*
 * Places native ad views in two kinds of container. For flNativeAd, loadNativeAd builds a
 * UnifiedNativeAdView filled by PlaceholderAd, and clearNativeAd destroys and removes it. For
 * fb_native_ad_container the work is split: loadAd records the activity in a weak set, and showAd
 * consumes that entry and fills the container. Each entry point checks AdUtils.adsAllowed again,
 * so a change between loadAd and showAd still hides the container.
 */
package com.symedor.vpnconnector.utils.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.PlaceholderAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.utils.AdUtils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Native ads of the main screen (flNativeAd) and of the screens with a fb_native_ad_container.
 * Same rule as AdUtils: only after consent and while ads are not removed, else the container is
 * hidden.
 */
public class NativeAdHelper {

    /**
     * Size in dp passed to every fill, for both kinds of container.
     */
    private static final int NATIVE_DP = 250;

    /** Activities with an ad prepared by loadAd and not yet shown. */
    private static final Set<Activity> preparedAds =
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /** Fills the main screen's flNativeAd with a native ad view. */
    public static void loadNativeAd(Activity activity) {
        FrameLayout container = activity.findViewById(R.id.flNativeAd);
        // On screens without this container the call does nothing.
        if (container == null) {
            return;
        }
        if (!AdUtils.adsAllowed(activity)) {
            AdUtils.hide(container);
            return;
        }
        UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);
        PlaceholderAd.fill(adView, NATIVE_DP);
        // Old children are removed first, so repeated calls leave a single ad view.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    /** Removes what loadNativeAd(Activity) put in. */
    public static void clearNativeAd(Activity activity) {
        FrameLayout container = activity.findViewById(R.id.flNativeAd);
        if (container == null) {
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each ad view is destroyed before removal; other children are only removed.
            if (container.getChildAt(i) instanceof UnifiedNativeAdView) {
                ((UnifiedNativeAdView) container.getChildAt(i)).destroy();
            }
        }
        container.removeAllViews();
    }

    public static void loadNativeAd(NativeAdLayout container, Activity activity) {
        AdUtils.fillOrHide(container, NATIVE_DP);
    }

    public static void showNativeAd(NativeAdLayout container, Activity activity) {
        loadNativeAd(container, activity);
    }

    /** Prepares an ad for the activity's fb_native_ad_container; showAd puts it in. */
    public static void loadAd(Activity activity) {
        if (AdUtils.adsAllowed(activity)) {
            // Nothing is drawn yet; the container keeps its current contents until showAd.
            preparedAds.add(activity);
        } else {
            ViewGroup container = activity.findViewById(R.id.fb_native_ad_container);
            if (container != null) {
                AdUtils.hide(container);
            }
        }
    }

    /** Shows the ad prepared by loadAd, once. */
    public static void showAd(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.fb_native_ad_container);
        if (container == null) {
            return;
        }
        // The entry is removed before the consent check, so it is consumed either way, and a
        // second showAd without a new loadAd leaves the container as it is.
        boolean prepared = preparedAds.remove(activity);
        if (!AdUtils.adsAllowed(activity)) {
            AdUtils.hide(container);
        } else if (prepared) {
            // When ads are allowed but nothing was prepared, the container is left untouched.
            PlaceholderAd.fill(container, NATIVE_DP);
        }
    }
}
