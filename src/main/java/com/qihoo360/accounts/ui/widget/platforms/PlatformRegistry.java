/*
 * Maps platform keys to login platform classes and builds a fresh instance per request by
 * reflection. One shared registry is created lazily on the first getInstance call and starts with
 * six default entries. Later calls to register overwrite an existing key, while registerIfAbsent
 * keeps it.
 */
package com.qihoo360.accounts.ui.widget.platforms;

import java.util.HashMap;
import java.util.Map;

public class PlatformRegistry {
    private Map<String, Class<? extends LoginPlatform>> platforms;

    /**
     * Keys are matched exactly as stored, so "SMS", "qq", "Sina" and "weixin" differ in case and
     * must be looked up that way.
     */
    private void registerDefaults() {
        if (platforms == null) {
            platforms = new HashMap<String, Class<? extends LoginPlatform>>();
        }
        platforms.put(SmsPlatform.PLATFORM_NAME, SmsPlatform.class);
        platforms.put(QqPlatform.PLATFORM_NAME, QqPlatform.class);
        platforms.put(SinaPlatform.PLATFORM_NAME, SinaPlatform.class);
        platforms.put(WeixinPlatform.PLATFORM_NAME, WeixinPlatform.class);
        platforms.put("PhonePwd", PhonePwdPlatform.class);

        platforms.put("default_360", DefaultPlatform.class);
    }

    private static class SingletonHolder {
        public static final PlatformRegistry INSTANCE = new PlatformRegistry();
    }

    public static PlatformRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PlatformRegistry() {
        registerDefaults();
    }

    public void registerIfAbsent(String key, Class<? extends LoginPlatform> platform) {
        if (!hasPlatform(key)) {
            register(key, platform);
        }
    }

    private boolean hasPlatform(String key) {
        if (platforms != null) {
            return platforms.containsKey(key);
        }

        return false;
    }

    public void register(String key, Class<? extends LoginPlatform> platform) {
        platforms.put(key, platform);
    }

    public LoginPlatform createPlatform(String key) {
        try {
            Class<? extends LoginPlatform> platform = platforms.get(key);
            if (platform == null) {
                return null;
            }

            // Each call creates a new object, which needs an accessible no-argument constructor;
            // any exception here makes the method return null, just as an unknown key does.
            return platform.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
