package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * Where the traveller stands on a transit route and what comes next. Segment types: 0 transit,
 * 1 walk, 2 driving. Distances are in meters.
 */
public class QHTransitGuideInfo {
    public double longitude;
    public double latitude;
    public double azimuth;
    public int segmentType;
    public int distToDestination;
    public int distToAction;
    public int stationsToAction;
    public int stationsToDestination;
    public String transitName;
    public String arrivalName;
    public LatLng arrivalPos;
    public String nextStation;
    public LatLng nextStationPos;
}
