/*
 * Parcelable value object describing a status-change notice: description text, button label, store
 * URL, logo reference and a flag saying whether the status changed. Parceling writes the four
 * strings and then the flag as one byte, and the Parcel constructor reads them back in exactly
 * that order.
 */
package com.symedor.vpnconnector.datalayers.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangeStatus implements Parcelable {
    private String description;
    private String buttonText;
    private String playStoreUrl;
    private String appLogo;
    private boolean isStatusChanged;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public void setPlayStoreUrl(String playStoreUrl) {
        this.playStoreUrl = playStoreUrl;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public boolean getIsStatusChanged() {
        return isStatusChanged;
    }

    public void setIsStatusChanged(boolean statusChanged) {
        isStatusChanged = statusChanged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.description);
        dest.writeString(this.buttonText);
        dest.writeString(this.playStoreUrl);
        dest.writeString(this.appLogo);
        // The flag is written last as a single byte, 1 or 0, and must stay last to match the
        // constructor.
        dest.writeByte(this.isStatusChanged ? (byte) 1 : (byte) 0);
    }

    public ChangeStatus() {
    }

    /**
     * The read order must match writeToParcel exactly; all four fields are Strings, so reading
     * them out of order would silently swap their values rather than fail.
     */
    protected ChangeStatus(Parcel in) {
        this.description = in.readString();
        this.buttonText = in.readString();
        this.playStoreUrl = in.readString();
        this.appLogo = in.readString();
        // Any nonzero byte reads as true.
        this.isStatusChanged = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ChangeStatus> CREATOR = new Parcelable.Creator<ChangeStatus>() {
        @Override
        public ChangeStatus createFromParcel(Parcel source) {
            return new ChangeStatus(source);
        }

        @Override
        public ChangeStatus[] newArray(int size) {
            return new ChangeStatus[size];
        }
    };
}
