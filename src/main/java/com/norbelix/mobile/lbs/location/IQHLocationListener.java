package com.norbelix.mobile.lbs.location;

import android.os.Bundle;

/**
 * Receives what a location request yields: each fix, provider status changes (the platform's
 * LocationProvider status values) and request errors.
 */
public interface IQHLocationListener {
    void onReceiveLocation(QHLocation location);

    void onStatusChanged(String provider, int status, Bundle extras);

    void onLocationError(int code);
}
