package com.norbelix.mobile.lbs.navi;

/**
 * The traffic on one stretch of a route and the stretch's length in meters.
 */
public class QHNaviTrafficStatus {
    public static final int kTrafficStatusUnknown = 0;

    private int trafficStatus = kTrafficStatusUnknown;
    private int length;

    public int getTrafficStatus() {
        return trafficStatus;
    }

    public void setTrafficStatus(int trafficStatus) {
        this.trafficStatus = trafficStatus;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
