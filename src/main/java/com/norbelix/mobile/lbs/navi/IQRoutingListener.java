package com.norbelix.mobile.lbs.navi;

/**
 * Hears the outcome of route planning and traffic updates of the planned routes.
 */
public interface IQRoutingListener {
    void onRoutePlanFail(int planType, int errorCode);

    void onRoutePlanSuccess(long requestId, int planType, QHRouteInfo[] routes);

    void onTrafficUpdated();
}
