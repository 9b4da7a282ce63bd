/*
 * Parcelable holder for an ad-server reply: an error flag, a list of AdData, a privacy URL and an
 * optional ChangeStatus. The Parcel constructor and writeToParcel must read and write the fields
 * in the same order, so adding a field means changing both.
 */
package com.symedor.vpnconnector.datalayers.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AdDataResponse implements Parcelable {

    private boolean isError = false;

    private ChangeStatus changeStatus;

    /**
     * Stays null unless set or parceled in; a null list survives parceling as null.
     */
    private List<AdData> data = null;

    private String privacyUrl = "";

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public boolean getIsError() {
        return isError;
    }

    public void setIsError(boolean error) {
        isError = error;
    }

    public ChangeStatus getChangeStatus() {
        return changeStatus;
    }

    public void setChangeStatus(ChangeStatus changeStatus) {
        this.changeStatus = changeStatus;
    }

    public List<AdData> getData() {
        return data;
    }

    public void setData(List<AdData> data) {
        this.data = data;
    }

    public AdDataResponse() {}

    /**
     * Reads the flag byte, the typed AdData list, the privacy URL and then ChangeStatus, mirroring
     * writeToParcel; any nonzero byte means true.
     */
    protected AdDataResponse(Parcel in) {
        isError = in.readByte() != 0;
        data = in.createTypedArrayList(AdData.CREATOR);
        privacyUrl = in.readString();
        changeStatus = in.readParcelable(ChangeStatus.class.getClassLoader());
    }

    public static final Creator<AdDataResponse> CREATOR = new Creator<AdDataResponse>() {
        @Override
        public AdDataResponse createFromParcel(Parcel in) {
            return new AdDataResponse(in);
        }

        @Override
        public AdDataResponse[] newArray(int size) {
            return new AdDataResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isError ? 1 : 0));
        // writeTypedList accepts a null list, and createTypedArrayList reads it back as null.
        dest.writeTypedList(data);
        dest.writeString(privacyUrl);
        // A null ChangeStatus is written as a null marker and comes back as null from
        // readParcelable.
        dest.writeParcelable(changeStatus, flags);
    }
}
