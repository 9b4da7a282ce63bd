/*
 * Launch flow that chooses between the consent fetch and the main screen. onCreate stores the
 * installer check first. Only a store install that lacks ADS_CONSENT_SET_KEY while FlagUtils
 * reports online goes through fetchAppData with this activity passed in. Every other case calls
 * refreshAds at once, which opens MainActivity.
 */
package com.symedor.vpnconnector.activities;

import android.content.Intent;
import android.os.Bundle;

import com.symedor.vpnconnector.callbacks.ActivityCallbacks;
import com.symedor.vpnconnector.datalayers.storage.AppPref;
import com.symedor.vpnconnector.utils.FlagUtils;

/**
 * The launcher: records whether the app was installed from the store, asks a store user for
 * ads consent once, then opens MainActivity.
 */
public class SplashActivity extends BaseActivity implements ActivityCallbacks {

    @Override
    protected Integer getLayoutId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPref appPref = AppPref.getInstance(this);
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        // Recomputed on every launch; the literal-first equals gives false rather than throwing
        // when no installer is recorded and the name is null.
        appPref.setValue("IS_FROM_PLAY_STORE", "com.android.vending".equals(installer));

        if (appPref.getValue("IS_FROM_PLAY_STORE", false) && !appPref.getValue("ADS_CONSENT_SET_KEY", false)
                && FlagUtils.isOnline(this)) {
            fetchAppData(this);
        } else {
            refreshAds();
        }
    }

    @Override
    public void refreshAds() {
        openActivity(new Intent(this, MainActivity.class));
        // finish drops the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    @Override
    protected ActivityCallbacks getActivityCallbacks() {
        return this;
    }
}
