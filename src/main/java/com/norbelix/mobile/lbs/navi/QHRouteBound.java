package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

/**
 * A longitude and latitude rectangle around a route or part of one; empty until a bound is set.
 */
public class QHRouteBound {
    private double minLon;
    private double minLat;
    private double maxLon;
    private double maxLat;
    private boolean empty = true;

    /** The bound of the points; empty for none. */
    public static QHRouteBound getBound(List<LatLng> points) {
        QHRouteBound bound = new QHRouteBound();
        for (LatLng point : points) {
            bound.union(point.longitude, point.latitude, point.longitude, point.latitude);
        }
        return bound;
    }

    public void setBound(double minLon, double minLat, double maxLon, double maxLat) {
        this.minLon = minLon;
        this.minLat = minLat;
        this.maxLon = maxLon;
        this.maxLat = maxLat;
        empty = false;
    }

    public boolean isEmpty() {
        return empty;
    }

    /** Grows this bound to take in the other. */
    public void union(QHRouteBound other) {
        if (!other.empty) {
            union(other.minLon, other.minLat, other.maxLon, other.maxLat);
        }
    }

    private void union(double minLon, double minLat, double maxLon, double maxLat) {
        if (empty) {
            setBound(minLon, minLat, maxLon, maxLat);
        } else {
            setBound(Math.min(this.minLon, minLon), Math.min(this.minLat, minLat), Math.max(this.maxLon, maxLon),
                    Math.max(this.maxLat, maxLat));
        }
    }

    /** Whether the two rectangles share a point; an empty bound meets none. */
    public boolean isIntersect(QHRouteBound other) {
        return !empty && !other.empty && minLon <= other.maxLon && other.minLon <= maxLon
                && minLat <= other.maxLat && other.minLat <= maxLat;
    }

    public LatLng getLeftBottom() {
        return new LatLng(minLat, minLon);
    }

    public LatLng getRightTop() {
        return new LatLng(maxLat, maxLon);
    }
}
