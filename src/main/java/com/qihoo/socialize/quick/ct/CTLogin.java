/*
 * Holds an app key and secret for the "ct_login" platform, which counts as configured only once
 * both are non-empty; setters can replace either value after construction.
 */
package com.qihoo.socialize.quick.ct;

import android.text.TextUtils;

import com.qihoo.socialize.Platform;

public class CTLogin implements Platform {

    public static final String NAME = "ct_login";

    private String mAppkey;
    private String mAppSecret;

    public CTLogin(String appKey, String appSecret) {
        mAppkey = appKey;
        mAppSecret = appSecret;
    }

    public String getAppKey() {
        return mAppkey;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    @Override
    public boolean isConfigured() {
        // TextUtils.isEmpty treats null and "" alike, so a null or empty key or secret makes this
        // false.
        return !TextUtils.isEmpty(mAppkey) && !TextUtils.isEmpty(mAppSecret);
    }

    public void setAppKey(String appkey) {
        this.mAppkey = appkey;
    }

    public void setAppSecret(String appSecret) {
        this.mAppSecret = appSecret;
    }

    @Override
    public String getName() {
        // Every instance reports the same fixed name.
        return NAME;
    }
}
