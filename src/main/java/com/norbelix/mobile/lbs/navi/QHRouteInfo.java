package com.norbelix.mobile.lbs.navi;

/**
 * One planned route: its id, length in meters, time in seconds, fee, and the label the engine
 * gives it (the policy it answers, such as the recommended route).
 */
public class QHRouteInfo {
    /** A plan the user asked for. */
    public static final int kPlanTypeUser = 0;

    private final String routeId;
    private final int totalDistance;
    private final int totalTime;
    private final int toll;
    private final String label;

    public QHRouteInfo(String id, int length, int duration, int toll, int lights, String label) {
        this.routeId = id;
        this.totalDistance = length;
        this.totalTime = duration;
        this.toll = toll;
        this.label = label;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getPolicy() {
        return label;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getTaxiFee() {
        return toll;
    }

    /** The engine names no roads a route takes. */
    public String getViaRoadsName() {
        return "";
    }
}
