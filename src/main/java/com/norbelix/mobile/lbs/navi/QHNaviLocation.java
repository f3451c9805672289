package com.norbelix.mobile.lbs.navi;

/**
 * The position matched to the route: the match state, the segment it lies on, the point, the
 * heading in degrees and the speed.
 */
public class QHNaviLocation {
    private final int matchState;
    private final int matchedSeg;
    private final double lon;
    private final double lat;
    private final float bearing;
    private final float speed;

    public QHNaviLocation(int mode, int index, double lon, double lat, float heading, float speed) {
        this.matchState = mode;
        this.matchedSeg = index;
        this.lon = lon;
        this.lat = lat;
        this.bearing = heading;
        this.speed = speed;
    }

    public int getMatchState() {
        return matchState;
    }

    public int getMatchedSeg() {
        return matchedSeg;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSpeed() {
        return speed;
    }
}
