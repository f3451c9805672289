package com.qihoo360.accounts.ui.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country a phone number belongs to: its name, its dialling code (e.g. "+86") and the pattern
 * its numbers match. It travels between pages as a Parcelable.
 */
public class CountryInfo implements Parcelable {
    private final String name;
    private final String code;
    private final String pattern;
    private final String group;

    public CountryInfo(String name, String code, String pattern, String group) {
        this.name = name;
        this.code = code;
        this.pattern = pattern;
        this.group = group;
    }

    /** A header row of the country list: its group's title alone. */
    public CountryInfo(String title) {
        this(null, null, null, title);
    }

    public boolean isHeader() {
        return code == null;
    }

    public String getCountryName() {
        return name;
    }

    public String getCountryCode() {
        return code;
    }

    public String getPattern() {
        return pattern;
    }

    public String getGroup() {
        return group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(pattern);
        dest.writeString(group);
    }

    public static final Creator<CountryInfo> CREATOR = new Creator<CountryInfo>() {
        @Override
        public CountryInfo createFromParcel(Parcel in) {
            return new CountryInfo(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public CountryInfo[] newArray(int size) {
            return new CountryInfo[size];
        }
    };
}
