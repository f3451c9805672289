/*
 * Holds one public transit route and can be sent through a Parcel. It records start and end
 * points, total travel time and distance, a bus status code, transit and walking distances, cost,
 * stations passed, and an ordered list of QHTransitSegment. writeToParcel and the private Parcel
 * constructor mirror each other field for field, so both must change together.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QHTransitRoute implements Parcelable {
	//公交是否正常（0-正常，1-可能错过末班车；2-首班车未到；3-已过末班车）
	public static int kBusStatusOK = 0;
	/**
	 * Allowed values for busStatus, which starts at 0, kBusStatusOK.
	 */
	public static int kMayMissTheLastBus = 1;
	public static int kTheFirstBusNotDeparted = 2;
	public static int kMissTheLastBus = 3;
	
	public static final Creator<QHTransitRoute> CREATOR = new Creator() {
        public final QHTransitRoute createFromParcel(Parcel source) {
            return new QHTransitRoute(source);
        }

        public final QHTransitRoute[] newArray(int size) {
            return new QHTransitRoute[size];
        }
    };
	
	//路线起点坐标
	private LatLng start = null;
	//路线终点坐标
	private LatLng end = null;
	//时间
	private float travelTime = 0;
	//距离
	private float distance = 0;
	//公交是否正常（0-正常，1-可能错过末班车；2-首班车未到；3-已过末班车）
	private int busStatus = 0;
	//公交行走的距离
	private float transitDistance = 0;
	//步行行走的距离
	private float walkDistance = 0;
	//花费
	private float transitCost = 0;
	//途经站数
	private int wayStations = 0;
	//路段列表
	private List<QHTransitSegment> segmentList = new ArrayList<QHTransitSegment>();

	public int getBusStatus() {
		return busStatus;
	}

	public float getDistance() {
		return distance;
	}

	public LatLng getEnd() {
		return end;
	}

	public List<QHTransitSegment> getSegmentList() {
		return segmentList;
	}

	public LatLng getStart() {
		return start;
	}

	public float getTransitCost() {
		return transitCost;
	}

	public float getTransitDistance() {
		return transitDistance;
	}

	public float getTravelTime() {
		return travelTime;
	}

	public float getWalkDistance() {
		return walkDistance;
	}

	public int getWayStations() {
		return wayStations;
	}

	public void setBusStatus(int busStatus) {
		this.busStatus = busStatus;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setEnd(LatLng end) {
		this.end = end;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setSegmentList(List<QHTransitSegment> segmentList) {
		this.segmentList = segmentList;
	}

	public void setStart(LatLng start) {
		this.start = start;
	}

	public void setTransitCost(float transitCost) {
		this.transitCost = transitCost;
	}

	public void setTransitDistance(float transitDistance) {
		this.transitDistance = transitDistance;
	}

	public void setTravelTime(float travelTime) {
		this.travelTime = travelTime;
	}

	public void setWalkDistance(float walkDistance) {
		this.walkDistance = walkDistance;
	}

	public void setWayStations(int wayStations) {
		this.wayStations = wayStations;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the class name so readParcelable can rebuild the point, and a
		// null point comes back as null.
		dest.writeParcelable(start, 0);
		dest.writeParcelable(end, 0);
		// Unlike the driving types, travelTime is written before distance here, and the
		// constructor reads them in the same order.
		dest.writeFloat(travelTime);
		dest.writeFloat(distance);
		dest.writeInt(busStatus);
		dest.writeFloat(transitDistance);
		dest.writeFloat(walkDistance);
		dest.writeFloat(transitCost);
		dest.writeInt(wayStations);
		dest.writeTypedList(segmentList);
	}
	
	public QHTransitRoute() {
		
	}
	private QHTransitRoute(Parcel parcel) {
		// LatLng's class loader is passed so readParcelable can find the LatLng class when it
		// rebuilds the point.
		start = parcel.readParcelable(LatLng.class.getClassLoader());
		end = parcel.readParcelable(LatLng.class.getClassLoader());
		travelTime = parcel.readFloat();
		distance = parcel.readFloat();
		busStatus = parcel.readInt();
		transitDistance = parcel.readFloat();
		walkDistance = parcel.readFloat();
		transitCost = parcel.readFloat();
		wayStations = parcel.readInt();
		// Fills the list made by the field initializer.
		parcel.readTypedList(segmentList, QHTransitSegment.CREATOR);
	}
}
