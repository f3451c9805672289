/*
 * Holds the app id and key for the platform named cm_login, which can be replaced after
 * construction; isConfigured decides whether both are usable.
 */
package com.qihoo.socialize.quick.login;

import android.text.TextUtils;

import com.qihoo.socialize.Platform;

public class CmLogin implements Platform{
    public static final String NAME = "cm_login";

    private String mAppId;
    private String mAppKey;

    public CmLogin(String appId, String appKey){
        this.mAppId = appId;
        this.mAppKey = appKey;
    }

    public String getAppId(){
        return mAppId;
    }

    public String getAppKey(){
        return mAppKey;
    }

    @Override
    public boolean isConfigured(){
        // TextUtils.isEmpty treats null and "" alike, so an unset or blank id or key makes the
        // platform unconfigured.
        return !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mAppKey);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public void setAppId(String appId){
        this.mAppId = appId;
    }

    public void setAppKey(String appKey){
        this.mAppKey = appKey;
    }
}
