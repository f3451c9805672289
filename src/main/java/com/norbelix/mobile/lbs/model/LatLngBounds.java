package com.norbelix.mobile.lbs.model;

/**
 * A latitude and longitude rectangle; x is longitude and y latitude. The constructor takes two
 * opposite corners, each latitude first, in either order.
 */
public class LatLngBounds {
    public double minX;
    public double minY;
    public double maxX;
    public double maxY;

    public LatLngBounds(double lat1, double lng1, double lat2, double lng2) {
        minX = Math.min(lng1, lng2);
        maxX = Math.max(lng1, lng2);
        minY = Math.min(lat1, lat2);
        maxY = Math.max(lat1, lat2);
    }

    public LatLng getCenter() {
        return new LatLng((minY + maxY) / 2, (minX + maxX) / 2);
    }

    public double southwestLat() {
        return minY;
    }

    public double southwestLng() {
        return minX;
    }

    public double northeastLat() {
        return maxY;
    }

    public double northeastLng() {
        return maxX;
    }

    /**
     * Grows or shrinks the rectangle about its center by the given factors.
     */
    public void scale(double xFactor, double yFactor) {
        double halfX = (maxX - minX) * xFactor / 2, halfY = (maxY - minY) * yFactor / 2;
        LatLng center = getCenter();
        minX = center.longitude - halfX;
        maxX = center.longitude + halfX;
        minY = center.latitude - halfY;
        maxY = center.latitude + halfY;
    }

    @Override
    public LatLngBounds clone() {
        return new LatLngBounds(minY, minX, maxY, maxX);
    }

    /**
     * Collects points; build() gives the smallest rectangle holding them all.
     */
    public static class Builder {
        private LatLngBounds bounds;

        public Builder include(LatLng point) {
            if (bounds == null) {
                bounds = new LatLngBounds(point.latitude, point.longitude, point.latitude, point.longitude);
            } else {
                bounds = new LatLngBounds(Math.min(bounds.minY, point.latitude), Math.min(bounds.minX, point.longitude),
                        Math.max(bounds.maxY, point.latitude), Math.max(bounds.maxX, point.longitude));
            }
            return this;
        }

        public LatLngBounds build() {
            return bounds;
        }
    }
}
