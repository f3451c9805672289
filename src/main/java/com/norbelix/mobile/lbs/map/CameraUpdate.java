package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

/**
 * A camera change for MapCtrl.setCameraPosition and animateCamera. Null, -1 (zoom, pitch,
 * rotate) and 0 (zoomDelta) leave that part of the camera as it is.
 */
public class CameraUpdate {
    public LatLng target;
    public Integer offsetX;
    public Integer offsetY;
    public float zoom = -1;
    public float zoomDelta = 0;
    public float pitch = -1;
    public float rotate = -1;
    public LatLngBounds bounds;
}
