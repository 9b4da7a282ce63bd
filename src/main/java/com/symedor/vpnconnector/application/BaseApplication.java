/*
 * Application subclass that exposes itself through a static instance, sets up multidex and
 * FlagUtils at startup, and provides a connectivity check and an integer ID generator.
 */
package com.symedor.vpnconnector.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.symedor.vpnconnector.utils.FlagUtils;

import java.util.Date;
import java.util.Random;

public class BaseApplication extends MultiDexApplication {
    public static BaseApplication instance;
    public static boolean isFirstRun = true;
    public static boolean openSplashOnNotification = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MultiDex.install(this);
        FlagUtils.init(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns false when there is no active network; a network that is still connecting
        // already counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public int generateId() {
        int id;
        try {
            // Seconds since the epoch, reduced mod Integer.MAX_VALUE so the int cast cannot
            // overflow; for example, 5,500 ms gives 5.
            id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        } catch (Exception e) {
            e.printStackTrace();
            // The fallback range is 10 to 9008, because nextInt(8999) returns 0 to 8998.
            id = new Random().nextInt(8999) + 10;
        }
        return id;
    }
}
