package com.norbelix.mobile.lbs.map;

/**
 * The map rectangle the camera shows and the camera's offset, both filled by the map engine.
 */
public class MapRectPoint {
    static final MapRectPoint shared = new MapRectPoint();

    public static class MapCameraOffset {
    }
}
