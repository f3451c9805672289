/*
 * Holds one driving route: total travel time, distance and an ordered list of QHDrivingSegment,
 * and can be sent through an Android Parcel. writeToParcel and the private Parcel constructor must
 * keep the same order: distance, travel time, then the segment list.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QHDrivingRoute implements Parcelable {
	
	/**
	 * The framework calls createFromParcel to rebuild a route that writeToParcel wrote.
	 */
	public static final Creator<QHDrivingRoute> CREATOR = new Creator() {
        public final QHDrivingRoute createFromParcel(Parcel source) {
            return new QHDrivingRoute(source);
        }

        public final QHDrivingRoute[] newArray(int size) {
            return new QHDrivingRoute[size];
        }
    };
	
	//时间
	private float travelTime = 0;
	//距离
	private float distance = 0;
	//路段列表
	private List<QHDrivingSegment> segmentList = new ArrayList<QHDrivingSegment>();

	public float getDistance() {
		return distance;
	}

	public List<QHDrivingSegment> getSegmentList() {
		return segmentList;
	}

	public float getTravelTime() {
		return travelTime;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show through getSegmentList.
	 */
	public void setSegmentList(List<QHDrivingSegment> segmentList) {
		this.segmentList = segmentList;
	}

	public void setTravelTime(float travelTime) {
		this.travelTime = travelTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(distance);
		dest.writeFloat(travelTime);
		dest.writeTypedList(segmentList);
	}
	
	public QHDrivingRoute() {
		
	}
	/**
	 * readTypedList fills the list made by the field initializer rather than creating a new one.
	 */
	private QHDrivingRoute(Parcel parcel) {
		distance = parcel.readFloat();
		travelTime = parcel.readFloat();
		parcel.readTypedList(segmentList, QHDrivingSegment.CREATOR);
	}
	
}
