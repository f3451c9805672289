package com.qihoo.socialize;

import android.text.TextUtils;

/**
 * WeChat sign-in with the app id WeChat gave the app.
 */
public class Weixin implements Platform {
    public final String AppId;

    public Weixin(String appId) {
        AppId = appId;
    }

    @Override
    public String getName() {
        return "weixin";
    }

    @Override
    public boolean isConfigured() {
        return !TextUtils.isEmpty(AppId);
    }
}
