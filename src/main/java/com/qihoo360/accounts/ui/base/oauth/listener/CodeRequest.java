/*
 * Turns an authorization-code OAuth response into login parameters by passing the code value
 * through under the same key, and reports its own fixed login type to the base listener.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CodeRequest extends AbstractOAuthListener{

    public CodeRequest(Context theContext, Bundle theBundle, OAuthCallback theCallback) {
        super(theContext, theBundle, theCallback);
    }

    @Override
    protected Map<String, String> buildExtraParams(Map<String, String> theResponseValues) {
        // 登录成功，参数置入。
        Map<String, String> aResultMap = new HashMap<String, String>();

        String aAuthCode = theResponseValues.get("code");
        // An empty or missing code leaves the map empty; when the code is present, it is read from
        // the response a second time with the same result.
        if (!TextUtils.isEmpty(aAuthCode)) {
            aResultMap.put("code", theResponseValues.get("code"));
        }
        return aResultMap;
    }

    @Override
    protected int getLoginType() {
        return 1004;
    }
}
