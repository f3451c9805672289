/*
 * Holds one route segment: its guidance and turn attributes, distance, current and next road
 * names, and coordinate points. It is passed between Android components as a Parcelable. setAttrs
 * fills all scalar attributes in one call, and setShapes decodes a flat coordinate array into
 * LatLng points. writeToParcel and CREATOR.createFromParcel must keep the same order: six ints,
 * two strings, then the typed point list.
 */
package com.norbelix.mobile.lbs.navi;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 *	路线分段<br/>
 *	路线分段表示在相同的转向前进过程<br/>
 */
public class QHRouteSegment implements Parcelable
{
	private int  priority = 0;
	private int  guideType = 0;
	private int  turnType = 0;
	private int  roundaboutOutlet = 0;
	private int  redLightNum = 0;
	private int  distance = 0;
	private String curRoadName = "";
	private String nextRoadName = "";
	/**此分段的坐标数组*/
	private ArrayList<LatLng> shapes = new ArrayList<LatLng>();
	
	public int getRoundaboutOutlet() {
		return roundaboutOutlet;
	}
	public int getPriority() {
	        return priority;
	    }

    public int getGuideType() {
        return guideType;
    }

    public int getTurnType() {
        return turnType;
    }

    public int getRedLightNum() {
        return redLightNum;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * 设置距离
     * @param distance 距离(米)
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }
    /**
     * Returns the segment's own list, not a copy, so a caller that edits it changes this segment.
     */
    public List<LatLng> getShapes() {
		return shapes;
	}
	
	/**
	 * 起始道路名
	 */
	public String getCurRoadName() {
		return curRoadName;
	}
	public String getNextRoadName() {
		return nextRoadName;
	}
	public void setAttrs(int priority, int guideType, int turnType,
			int roundaboutOutlet, int redlightNum, int distance, String curRoadName, String nextRoadName)
	{
		this.priority = priority;
		this.guideType = guideType;
		this.turnType = turnType;
		this.roundaboutOutlet = roundaboutOutlet;
		this.redLightNum = redlightNum;
		this.distance = distance;
		this.curRoadName = curRoadName;
		this.nextRoadName = nextRoadName;
	}
	/** 坐标数组按 经度,纬度 交替排列 */
	public void setShapes(double[] array)
	{
		// Pairs are read as longitude, latitude, and the odd-index latitude is passed to LatLng
		// first. For example, {116.3, 39.9, 116.4, 40.0} gives a size of 2 and two points. With an
		// odd length, the last value is dropped by the integer division. Points are appended, so
		// calling this twice accumulates both arrays.
		int size = array.length / 2;
		for (int i = 0; i < size; i++) {
			LatLng p = new LatLng(array[2*i+1], array[2*i]);
			shapes.add(p);
		}	
	}
	
	
	public static final Parcelable.Creator<QHRouteSegment> CREATOR = new Parcelable.Creator<QHRouteSegment>()
	{  
        public QHRouteSegment createFromParcel(Parcel in)
        {  
        	QHRouteSegment segment = new QHRouteSegment();
			segment.priority = in.readInt();
			segment.guideType = in.readInt();
			segment.turnType = in.readInt();
			segment.roundaboutOutlet = in.readInt();
			segment.redLightNum = in.readInt();
			segment.distance = in.readInt();
			segment.curRoadName = in.readString();
			segment.nextRoadName = in.readString();
			// Fills the list already created by the field initializer instead of replacing it.
			in.readTypedList(segment.shapes, LatLng.CREATOR);
            return segment;  
        }  
          
        public QHRouteSegment[] newArray(int size)
        {  
            return new QHRouteSegment[size];  
        }  
    };
	
	
    
	public QHRouteSegment() {}
	/**
	 * Scalars and strings are copied, but shapes is assigned by reference. Both segments then
	 * share one point list, and points added through either one appear in both.
	 */
	public QHRouteSegment(QHRouteSegment other)
	{
	    this.priority = other.priority;
	    this.guideType = other.guideType;
	    this.turnType = other.turnType;
	    this.roundaboutOutlet = other.roundaboutOutlet;
	    this.redLightNum = other.redLightNum;
	    this.distance = other.distance;
	    this.curRoadName = other.curRoadName;
	    this.nextRoadName = other.nextRoadName;
	    this.shapes = other.shapes;
	}
	@Override
	public int describeContents() {
		// Zero: the parcel holds no file descriptors or other special objects.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(priority); 
		dest.writeInt(guideType);  
		dest.writeInt(turnType);
		dest.writeInt(roundaboutOutlet);
		dest.writeInt(redLightNum);
		dest.writeInt(distance);
		dest.writeString(curRoadName);
		dest.writeString(nextRoadName);
		// Must stay last and in this position to match the read order in CREATOR.
		dest.writeTypedList(shapes);
	}
	
}
