package com.qihoo.activityrecog;

import android.location.Location;

import com.norbelix.mobile.lbs.location.LocAddress;

/**
 * One result of the recognition service: a motion activity (category 0) or a user place
 * (category 1).
 */
public interface QDetectedResult {
    int getCategory();

    int getType();

    int getConfidence();

    int getStatus();

    long getTime();

    Location getLocation();

    LocAddress getAddress();
}
