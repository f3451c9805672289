package com.norbelix.mobile.lbs.navi;

/**
 * Hears signs and traffic ahead while driving without a planned route.
 */
public interface IQNoRouteListener {
    void onNoRouteWarnInfo(QHSignInfo current, QHSignInfo next);

    void onNoRouteTrafficInfo(QHTrafficInstruction[] instructions);
}
