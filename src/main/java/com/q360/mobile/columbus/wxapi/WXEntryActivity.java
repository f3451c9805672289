package com.q360.mobile.columbus.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.socialize.AuthApi;
import com.qihoo.socialize.handler.UsercenterWxHandler;

/**
 * WeChat answers the app's requests by starting this Activity (WeChat looks for it under this
 * name): the answer goes to the WeChat sign-in handler, then the Activity closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UsercenterWxHandler handler = (UsercenterWxHandler) AuthApi.get(this).getHandler("weixin");
        if (handler != null) {
            handler.getWXApi().handleIntent(getIntent(), handler.getWxEventHandler());
        }
        finish();
    }
}
