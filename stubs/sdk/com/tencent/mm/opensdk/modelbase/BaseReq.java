// Stand-in for the WeChat OpenSDK (outside code; WeChat sign-in): a request to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
