/*
 * Callbacks for transit guidance: guide info changes, leaving the route at a position and azimuth,
 * arrival, and text to speak.
 */
package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * Hears guidance along a transit route.
 */
public interface IQTransitGuideListener {
    void onTransitGuideInfoChanged(QHTransitGuideInfo guideInfo);

    void onTransitYawing(LatLng position, float azimuth);

    void onTransitArrivedDest();

    void onTransitPlayText(String text);
}
