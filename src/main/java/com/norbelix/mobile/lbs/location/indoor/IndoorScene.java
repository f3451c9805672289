package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONObject;

/**
 * The indoor scene a recognition result names, kept as the JSON it came in.
 */
public final class IndoorScene {
    private final JSONObject json;

    private IndoorScene(JSONObject json) {
        this.json = json;
    }

    public static IndoorScene fromJson(JSONObject json) {
        return new IndoorScene(json);
    }
}
