/*
 * Stores a client id and secret for the "cu_login" platform and reports whether both are present.
 */
package com.qihoo.socialize.quick.cu;

import android.text.TextUtils;

import com.qihoo.socialize.Platform;

public class CULogin implements Platform {
    public static final String NAME = "cu_login";
    private String clientId;
    private String clientSecret;
    public CULogin(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
    @Override
    public boolean isConfigured() {
        // A null or empty value on either side makes the platform unconfigured, so an id paired
        // with a null secret returns false.
        return !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
