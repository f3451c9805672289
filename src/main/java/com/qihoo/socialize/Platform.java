package com.qihoo.socialize;

/**
 * A sign-in platform (WeChat, a carrier's one-tap login) with the app's credentials for it.
 */
public interface Platform {
    String getName();

    boolean isConfigured();
}
