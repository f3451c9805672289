/*
 * Stores a station's id, name, position and distance to the end of the transit plan, and moves it
 * between components as a Parcelable. writeToParcel writes the four values, and CREATOR rebuilds
 * the station through the private constructor. A new station reports empty strings, a point at (0,
 * 0) and a distance of 0.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * 站点信息，包括站点名称、位置和与终点的距离等。
 *
 */
public class QHTransitStation implements Parcelable {

    /**
     * These defaults are what an unset station reports and parcels, so readers get empty strings
     * rather than nulls until a setter stores null.
     */
    private String stationId = "";
    private String stationName = "";
    private LatLng stationPoint = new LatLng(0, 0);
    /**
     * This class fixes no unit for the distance; it only stores and parcels the float.
     */
    private float distanceToArrival = 0;

    /**
     * 获取当前站点与公交方案终点的距离。
     * 
     * @return 当前站点与公交方案终点的距离
     */
    public float getDistanceToArrival() {
        return distanceToArrival;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public LatLng getStationPoint() {
        return stationPoint;
    }

    public void setDistanceToArrival(float distanceToArrival) {
        this.distanceToArrival = distanceToArrival;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStationPoint(LatLng stationPoint) {
        this.stationPoint = stationPoint;
    }

    /**
     * This writes stationId, stationName, stationPoint and distanceToArrival.
     * QHTransitStation(Parcel) reads these four back in the same order, so both sides must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stationId);
        dest.writeString(stationName);
        dest.writeParcelable(stationPoint, 0);
        dest.writeFloat(distanceToArrival);
    }

    public static final Creator<QHTransitStation> CREATOR = new Creator<QHTransitStation>() {
        @Override
        public QHTransitStation createFromParcel(Parcel source) {
            return new QHTransitStation(source);
        }

        @Override
        public QHTransitStation[] newArray(int size) {
            return new QHTransitStation[size];
        }
    };

    /**
     * Only CREATOR can reach the private Parcel constructor, so this is the one callers use before
     * filling the fields through setters.
     */
    public QHTransitStation() {

    }

    /**
     * Reads the four values in the same order writeToParcel wrote them; the point is loaded with
     * LatLng's class loader.
     */
    private QHTransitStation(Parcel source) {
        stationId = source.readString();
        stationName = source.readString();
        stationPoint = source.readParcelable(LatLng.class.getClassLoader());
        distanceToArrival = source.readFloat();
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
