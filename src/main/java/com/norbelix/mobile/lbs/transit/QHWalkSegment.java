/*
 * Stores one step of walking guidance: travel time, distance, instruction text, orientation, road
 * name, turn, action and the step's polyline. It parcels these as two floats, five strings and
 * then a typed LatLng list. The private constructor, reached through CREATOR, reads them in the
 * same order, so the writer and the reader must change together.
 */
package com.norbelix.mobile.lbs.transit;

import android.os.Parcel;
import android.os.Parcelable;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行导航分段信息。
 *
 */
public class QHWalkSegment implements Parcelable {

    private float travelTime = 0;
    private float distance = 0;
    /**
     * The five text fields default to empty strings and hold free-form text; this class never
     * checks what they contain.
     */
    private String instruction = "";
    private String orientation = "";
    private String roadName = "";
    private String turn = "";
    private String action = "";
    /**
     * The list is created eagerly because the Parcel constructor fills it in place with
     * readTypedList and LatLng.CREATOR.
     */
    private List<LatLng> polyline = new ArrayList<LatLng>();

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

    /**
     * Returns the live list, not a copy, so points the caller adds are parcelled with this
     * segment.
     */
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
     * The order is distance, travelTime, instruction, orientation, roadName, turn, action and then
     * polyline; moving any write without its matching read shifts every value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(distance);
        dest.writeFloat(travelTime);
        dest.writeString(instruction);
        dest.writeString(orientation);
        dest.writeString(roadName);
        dest.writeString(turn);
        dest.writeString(action);
        dest.writeTypedList(polyline);
    }

    public static final Creator<QHWalkSegment> CREATOR = new Creator<QHWalkSegment>() {
        @Override
        public QHWalkSegment createFromParcel(Parcel source) {
            return new QHWalkSegment(source);
        }

        @Override
        public QHWalkSegment[] newArray(int size) {
            return new QHWalkSegment[size];
        }
    };

    public QHWalkSegment() {

    }

    /**
     * Mirrors writeToParcel step for step. If the roadName and turn reads were swapped, the road
     * name would land in turn while both floats still came out right, so the mistake would not
     * show in the numbers.
     */
    private QHWalkSegment(Parcel source) {
        distance = source.readFloat();
        travelTime = source.readFloat();
        instruction = source.readString();
        orientation = source.readString();
        roadName = source.readString();
        turn = source.readString();
        action = source.readString();
        source.readTypedList(polyline, LatLng.CREATOR);
    }

    /**
     * Returns 0 because the segment writes no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
