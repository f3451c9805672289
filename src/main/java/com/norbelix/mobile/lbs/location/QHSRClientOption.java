package com.norbelix.mobile.lbs.location;

/**
 * What the scene-recognition service reports: activities, places, steps, and a debug trail of the
 * recent activities. Alarm and foreground choose how the service keeps running. All start off.
 */
public final class QHSRClientOption {
    private boolean activity;
    private boolean places;
    private boolean steps;
    private boolean alarm;
    private boolean foreground;
    private boolean debug;

    public boolean isSRActivity() {
        return activity;
    }

    public void setSRActivity(boolean activity) {
        this.activity = activity;
    }

    public boolean isSRPlaces() {
        return places;
    }

    public void setSRPlaces(boolean places) {
        this.places = places;
    }

    public boolean isSRSteps() {
        return steps;
    }

    public void setSRSteps(boolean steps) {
        this.steps = steps;
    }

    public void setSRAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public void setSRForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isSRDebug() {
        return debug;
    }

    public void setSRDebug(boolean debug) {
        this.debug = debug;
    }
}
