/*
 * Holds a walking route's total travel time, its distance and its ordered list of walk segments.
 * The route parcels itself as distance, then travel time, then the typed segment list, and the
 * private constructor that CREATOR calls reads them back in that order.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义了步行路线信息。
 *
 */
public class QHWalkRoute implements Parcelable {

    private float travelTime = 0;
    private float distance = 0;
    /**
     * The list is created eagerly because the Parcel constructor fills it in place through
     * readTypedList with QHWalkSegment.CREATOR.
     */
    private List<QHWalkSegment> segmentList = new ArrayList<QHWalkSegment>();

    public float getDistance() {
        return distance;
    }

    /**
     * Returns the live list, so the caller's edits are written by the next writeToParcel.
     */
    public List<QHWalkSegment> getSegmentList() {
        return segmentList;
    }

    public float getTravelTime() {
        return travelTime;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setSegmentList(List<QHWalkSegment> segmentList) {
        this.segmentList = segmentList;
    }

    public void setTravelTime(float travelTime) {
        this.travelTime = travelTime;
    }

    /**
     * Distance is written before travel time even though travelTime is declared first; the reader
     * follows this write order, not the declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(distance);
        dest.writeFloat(travelTime);
        dest.writeTypedList(segmentList);
    }

    public static final Creator<QHWalkRoute> CREATOR = new Creator<QHWalkRoute>() {
        @Override
        public QHWalkRoute createFromParcel(Parcel source) {
            return new QHWalkRoute(source);
        }

        @Override
        public QHWalkRoute[] newArray(int size) {
            return new QHWalkRoute[size];
        }
    };

    public QHWalkRoute() {

    }

    private QHWalkRoute(Parcel source) {
        distance = source.readFloat();
        travelTime = source.readFloat();
        source.readTypedList(segmentList, QHWalkSegment.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
