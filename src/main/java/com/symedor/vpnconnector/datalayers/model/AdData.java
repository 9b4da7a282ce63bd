/*
 * Parcelable ad category: a name and a list of AdsOfThisCategory entries. writeToParcel and the
 * Parcel constructor keep the same order, string first and typed list second, and the list is
 * rebuilt element by element through AdsOfThisCategory.CREATOR.
 */
package com.symedor.vpnconnector.datalayers.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdData implements Parcelable {
    private String categoryName;
    private List<AdsOfThisCategory> adsOfThisCategory;

    public String getCategoryName() {
        return categoryName;
    }

    public List<AdsOfThisCategory> getAdsOfThisCategory() {
        return adsOfThisCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.categoryName);
        // A null list is written as length -1 and read back as null by createTypedArrayList.
        dest.writeTypedList(this.adsOfThisCategory);
    }

    /**
     * There are no setters, and the shown code fills the fields only in the Parcel constructor, so
     * this leaves both null.
     */
    public AdData() {
    }

    protected AdData(Parcel in) {
        this.categoryName = in.readString();
        this.adsOfThisCategory = in.createTypedArrayList(AdsOfThisCategory.CREATOR);
    }

    public static final Parcelable.Creator<AdData> CREATOR = new Parcelable.Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel source) {
            return new AdData(source);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };
}
