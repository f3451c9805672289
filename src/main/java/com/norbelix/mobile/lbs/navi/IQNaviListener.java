package com.norbelix.mobile.lbs.navi;

/**
 * Hears guidance while a route is navigated or simulated.
 */
public interface IQNaviListener {
    void onArrivedDest(float leftDistance);

    void onAvoidJamAuto(int remindTime);

    void onGuideInfoChanged(QHGuideInfo guideInfo);

    void onNaviLocationChanged(QHNaviLocation location);

    void onOptionalRouteYawed(String routeId);

    /** Returns whether the prompt may be played. */
    boolean onPlayText(String text, int type, int audioSize);

    void onRangeSpeedLimit(int startSegment, int endSegment, int rangeSpeed, int voiceType, double longitude, double latitude);

    void onSwitchOptionalRoute(String routeId);

    void onWayPoint(int index);

    void onYawed();
}
