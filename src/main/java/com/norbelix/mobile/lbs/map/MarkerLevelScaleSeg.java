package com.norbelix.mobile.lbs.map;

/**
 * The scale a marker is drawn at from a zoom level on.
 */
public class MarkerLevelScaleSeg {
    int level;
    float scale;

    public MarkerLevelScaleSeg(int level, float scale) {
        this.level = level;
        this.scale = scale;
    }
}
