/*
 * Holds a point as public, mutable latitude and longitude doubles, and writes it to and reads it
 * from an Android Parcel as two doubles, latitude first.
 */
package com.norbelix.mobile.lbs.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geographic position in degrees. The fields are public and mutable.
 */
public class LatLng implements Parcelable {
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static LatLng make(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }

    /**
     * Changes this object in place, so every holder of the same reference sees the new point.
     */
    public void set(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first double read becomes latitude,
            // matching the write order.
            return new LatLng(source.readDouble(), source.readDouble());
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
