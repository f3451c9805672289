/*
 * Keeps a circle's drawing state, set through its setters and read back through its getters. Each
 * new circle starts on the area z-level.
 */
package com.norbelix.mobile.lbs.map;

/**
 * A circle on the map: a center, a radius in meters, fill and stroke.
 */
public class Circle extends Overlay {
    private double centerLat;
    private double centerLng;
    /**
     * Stays 0 until setRadius is called; the setter stores the value as given.
     */
    private float radius;
    /**
     * ARGB: a translucent blue fill (alpha 0x40, about 25%) under an opaque blue stroke.
     */
    private int fillColor = 0x400000FF;
    private int strokeColor = 0xFF0000FF;
    private int strokeWidth = 1;

    public Circle() {
        zIndex = AreaZIndex;
    }

    public double getCenterLat() {
        return centerLat;
    }

    public double getCenterLng() {
        return centerLng;
    }

    public float getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Sets both coordinates together, latitude first.
     */
    public void setCenter(double lat, double lng) {
        centerLat = lat;
        centerLng = lng;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
