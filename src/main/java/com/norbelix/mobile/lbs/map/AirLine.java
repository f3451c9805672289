/*
 * Holds a line's drawing state for reading: its start position, color and width.
 */
package com.norbelix.mobile.lbs.map;

/**
 * A straight line drawn from a position.
 */
public class AirLine extends Overlay {
    private double posLat;
    private double posLng;
    /**
     * ARGB opaque black: alpha 0xFF, all colors 0.
     */
    private int color = 0xFF000000;
    private int width = 2;

    public double getPosLat() {
        return posLat;
    }

    public double getPosLng() {
        return posLng;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }
}
