/*
 * Persists the ad server's raw JSON reply as one string in AppPref and binds an ad's name and logo
 * into a row. getAdResponseJson returns the default "" until something is saved.
 */
package com.symedor.vpnconnector.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.symedor.vpnconnector.R;
import com.symedor.vpnconnector.datalayers.storage.AppPref;

/**
 * Keeps the ad server's last response and fills an ad row's icon and name.
 */
public class AdImageBinder {

    private static final String AD_RESPONSE_JSON = "AD_RESPONSE_JSON";

    public static String getAdResponseJson(Context context) {
        return AppPref.getInstance(context).getValue(AD_RESPONSE_JSON, "");
    }

    public static void saveAdResponseJson(Context context, String json) {
        AppPref.getInstance(context).setValue(AD_RESPONSE_JSON, json);
    }

    public static void bindAppInfo(ImageView icon, String logoUrl, String appName, TextView nameView, Activity activity) {
        nameView.setText(appName);
        // Glide loads the image asynchronously, tied to the activity's lifecycle, and shows
        // ic_launcher meanwhile; Glide.with throws for an activity that is already destroyed.
        Glide.with(activity).load(logoUrl).apply(new RequestOptions().placeholder(R.drawable.ic_launcher)).into(icon);
    }
}
