/*
 * Parcelable entry for one advertised app, made of four strings: name, logo, store link and
 * description. AdData rebuilds each entry through CREATOR when it reads its list.
 */
package com.symedor.vpnconnector.datalayers.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdsOfThisCategory implements Parcelable {
    private String appName;
    private String appLogo;
    private String playStoreUrl;
    private String appDescription;

    public String getAppName() {
        return appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public String getAppDescription() {
        return appDescription;
    }

    @Override
    public int describeContents() {
        // 0 because the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeString(this.appLogo);
        dest.writeString(this.playStoreUrl);
        // The Parcel constructor reads the four strings in this same order. Swapping two writes
        // without swapping the reads crosses those values, so the logo would land in appName.
        dest.writeString(this.appDescription);
    }

    public AdsOfThisCategory() {
    }

    protected AdsOfThisCategory(Parcel in) {
        this.appName = in.readString();
        this.appLogo = in.readString();
        this.playStoreUrl = in.readString();
        this.appDescription = in.readString();
    }

    public static final Parcelable.Creator<AdsOfThisCategory> CREATOR = new Parcelable.Creator<AdsOfThisCategory>() {
        @Override
        public AdsOfThisCategory createFromParcel(Parcel source) {
            return new AdsOfThisCategory(source);
        }

        @Override
        public AdsOfThisCategory[] newArray(int size) {
            return new AdsOfThisCategory[size];
        }
    };
}
