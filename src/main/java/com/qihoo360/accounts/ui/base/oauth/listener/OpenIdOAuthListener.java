/*
 * Uses the base login and bind flows unchanged and only chooses which SDK extras are sent:
 * access_token and openid, each only when non-empty. SDK errors other than type 30000 report
 * provider id 1005.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * OAuth回调的包装类，登录请求中附带授权返回的access_token和openid。<br/>
 */
public class OpenIdOAuthListener extends AbstractOAuthListener {

    /**
     * @param context 上下文
     * @param arg 启动参数，含Q/T/绑定标志等
     * @param cb 接口结果回调
     */
    public OpenIdOAuthListener(Context context, Bundle arg, OAuthCallback cb) {
        super(context, arg, cb);

    }

    @Override
    protected int getLoginType() {
        return 1005;
    }

    @Override
    protected Map<String, String> buildExtraParams(Map<String, String> extraParams) {
        // A fresh map, so an SDK result with neither key adds nothing to the request.
        Map<String, String> params = new HashMap<>();
        String access_token = extraParams.get("access_token");
        if (!TextUtils.isEmpty(access_token)) {
            params.put("access_token", access_token);
        }

        String openid = extraParams.get("openid");
        if (!TextUtils.isEmpty(openid)) {
            params.put("openid", openid);
        }

        return params;
    }

}
