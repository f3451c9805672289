/*
 * A static map from name to Platform, filled by setPlatform and read by getPlatform; an unknown
 * name reads as null.
 */
package com.qihoo.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * The platforms registered with AuthApi, by name.
 */
public class PlatformConfig {
    private static final Map<String, Platform> platforms = new HashMap<>();

    public static void setPlatform(String name, Platform platform) {
        // Registering a name again replaces its earlier platform.
        platforms.put(name, platform);
    }

    public static Platform getPlatform(String name) {
        return platforms.get(name);
    }
}
