/*
 * Lazily created singleton over one private preferences file, offering boolean and string reads
 * and writes by key.
 */
package com.symedor.vpnconnector.datalayers.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in the shared preferences file "app_pref".
 */
public class AppPref {
    private static AppPref instance;
    private final SharedPreferences prefs;

    private AppPref(Context context) {
        prefs = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    public static synchronized AppPref getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means a passed Activity is never held. The context
            // of any later call is ignored.
            instance = new AppPref(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getValue(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public String getValue(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setValue(String key, boolean v) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // getValue right after sees the new value.
        prefs.edit().putBoolean(key, v).apply();
    }

    public void setValue(String key, String v) {
        prefs.edit().putString(key, v).apply();
    }
}
