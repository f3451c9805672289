/*
 * Turns an access-token OAuth response into the extra login parameters. The token keeps its own
 * key, the uid value is renamed to openid, and a fixed login type is reported to the base
 * listener.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AccessTokenRequest extends AbstractOAuthListener {

    public AccessTokenRequest(Context theContext, Bundle theBundle, OAuthCallback theCallback) {
        super(theContext, theBundle, theCallback);
    }

    @Override
    protected Map<String, String> buildExtraParams(Map<String, String> theResponseValues) {
        // 登录成功，参数置入。
        Map<String, String> aResultMap = new HashMap<String, String>();
        // Each key is copied only when it is non-empty, so a response with neither key yields an
        // empty map rather than null entries.
        String aToken = theResponseValues.get("access_token");
        if (!TextUtils.isEmpty(aToken)) {
            aResultMap.put("access_token", aToken);
        }

        String aOpenId = theResponseValues.get("uid");
        if (!TextUtils.isEmpty(aOpenId)) {
            aResultMap.put("openid", aOpenId);
        }
        return aResultMap;
    }

    @Override
    protected int getLoginType() {
        return 1006;
    }
}
