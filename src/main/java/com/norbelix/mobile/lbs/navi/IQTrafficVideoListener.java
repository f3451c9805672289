package com.norbelix.mobile.lbs.navi;

/**
 * Hears the traffic videos found near the position, as the server's JSON text.
 */
public interface IQTrafficVideoListener {
    void onTrafficVideoUpdate(String videos);
}
