/*
 * Implements ResultCallback for TokenResult and keeps the BeltaVikManager passed to its
 * constructor; onResult takes no action on the result it receives.
 */
package com.beltavik;

import com.huawei.hms.push.ups.entity.TokenResult;
import com.huawei.hms.support.api.client.ResultCallback;

public class ResultCallbackImpl implements ResultCallback<TokenResult> {

    BeltaVikManager mBeltaVikManager;
    private static final String TAG = ResultCallbackImpl.class.getSimpleName();

    ResultCallbackImpl(BeltaVikManager beltaVikManager) {
        mBeltaVikManager = beltaVikManager;
    }

    @Override
    public void onResult(TokenResult tokenResult) {
    }
}
