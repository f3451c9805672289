/*
 * Holds one step of a driving route and can be sent through a Parcel. A step has travel time,
 * distance, instruction text, orientation, road name, turn text, action, and a polyline of LatLng
 * points. getTurnType maps the turn text to one of the kTurnType constants. writeToParcel and the
 * private Parcel constructor share one fixed order: two floats, five strings, then the point list.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class QHDrivingSegment implements Parcelable {
	//方向
    public static int kTurnTypeRightFront  = 1;
	/**
	 * Turn codes returned by getTurnType; right turn is 0, and straight ahead, the default, is 2.
	 */
	public static int kTurnTypeStraightForward = 2;
	public static int kTurnTypeLeftFront  = 3;
	public static int kTurnTypeLeft = 4;
	public static int kTurnTypeUTurn = 5;
	public static int kTurnTypeRightBack  = 6;
	public static int kTurnTypeLeftBack  = 7;
	public static int kTurnTypeRight  = 0;
	
	
	public static final Creator<QHDrivingSegment> CREATOR = new Creator() {
        public final QHDrivingSegment createFromParcel(Parcel source) {
            return new QHDrivingSegment(source);
        }

        public final QHDrivingSegment[] newArray(int size) {
            return new QHDrivingSegment[size];
        }
    };
	
	//时间
	private float travelTime = 0;
	//距离
	private float distance = 0;
	//提示文字
	private String instruction = "";
	//线路走向
	private String orientation = "";
	//道路名称
	private String roadName = "";
	//方向情况
	private String turn = "";
	//动作类型
	private String action = "";
	//路段上各节点坐标
	private List<LatLng> polyline = new ArrayList<LatLng>();
	
	public QHDrivingSegment() {
	}
	
	public String getAction() {
		return action;
	}
	public float getDistance() {
		return distance;
	}
	public String getInstruction() {
		return instruction;
	}
	public String getOrientation() {
		return orientation;
	}
	public List<LatLng> getPolyline() {
		return polyline;
	}
	public String getRoadName() {
		return roadName;
	}
	public float getTravelTime() {
		return travelTime;
	}
	public String getTurn() {
		return turn;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	public void setPolyline(List<LatLng> polyline) {
		this.polyline = polyline;
	}
	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}
	public void setTravelTime(float travelTime) {
		this.travelTime = travelTime;
	}
	public void setTurn(String turn) {
		this.turn = turn;
	}
	
	/**
	 * 转向类型
	 */
	public int getTurnType()
	{
		// Any text not listed, including the empty default, gives kTurnTypeStraightForward. Each
		// recognised text maps to the constant of the same meaning, and the "keep right" and "keep
		// left" texts share the right-front and left-front codes. equals is called on turn, so
		// turn must be non-null.
		int ret = kTurnTypeStraightForward;
		if(turn.equals("右转"))
		{
			ret = kTurnTypeRight;
		}
		else if(turn.equals("右前转") || turn.equals("靠右"))
		{
			ret = kTurnTypeRightFront;
		}
		else if(turn.equals("直行"))
		{
			ret = kTurnTypeStraightForward ;
		}
		else if(turn.equals("左前转") || turn.equals("靠左"))
		{
			ret = kTurnTypeLeftFront;
		}
		else if(turn.equals("左转"))
		{
			ret = kTurnTypeLeft;
		}
		else if(turn.equals("调头"))
		{
			ret = kTurnTypeUTurn;
		}
		else if(turn.equals("右后转"))
		{
			ret = kTurnTypeRightBack;
		}
		else if(turn.equals("左后转"))
		{
			ret = kTurnTypeLeftBack;
		}
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The constructor reads in exactly this order, so a new field must be added at the same
		// position in both.
		dest.writeFloat(distance);
		dest.writeFloat(travelTime);
		dest.writeString(instruction);
		dest.writeString(orientation);
		dest.writeString(roadName);
		dest.writeString(turn);
		dest.writeString(action);
		dest.writeTypedList(polyline);
	}
	
	private QHDrivingSegment(Parcel parcel) {
		distance = parcel.readFloat();
		travelTime = parcel.readFloat();
		// readString returns null where null was written, so a rebuilt segment can hold null
		// instead of the empty-string default.
		instruction = parcel.readString();
		orientation = parcel.readString();
		roadName = parcel.readString();
		turn = parcel.readString();
		action = parcel.readString();
		// Fills the list made by the field initializer.
		parcel.readTypedList(polyline, LatLng.CREATOR);
	}
}
