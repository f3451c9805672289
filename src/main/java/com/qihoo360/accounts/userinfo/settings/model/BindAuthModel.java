/*
 * Holds one third-party account binding (app, bound uid and username, bind time, avatar link) as
 * strings. It is Parcelable so bindings can be passed in Intents or Bundles.
 */
package com.qihoo360.accounts.userinfo.settings.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BindAuthModel implements Parcelable {
    public String mAppName;
    public String mBindUid;
    public String mBindUsername;
    public String mBindTime;
    public String mBindAvatarUrl;

    public BindAuthModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of the writes here must match the order of the reads in the Parcel
        // constructor, or values land in the wrong fields.
        dest.writeString(this.mAppName);
        dest.writeString(this.mBindUid);
        dest.writeString(this.mBindUsername);
        dest.writeString(this.mBindTime);
        dest.writeString(this.mBindAvatarUrl);
    }

    protected BindAuthModel(Parcel in) {
        this.mAppName = in.readString();
        this.mBindUid = in.readString();
        this.mBindUsername = in.readString();
        this.mBindTime = in.readString();
        this.mBindAvatarUrl = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds instances through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<BindAuthModel> CREATOR = new Parcelable.Creator<BindAuthModel>() {
        @Override
        public BindAuthModel createFromParcel(Parcel source) {
            return new BindAuthModel(source);
        }

        @Override
        public BindAuthModel[] newArray(int size) {
            return new BindAuthModel[size];
        }
    };
}
