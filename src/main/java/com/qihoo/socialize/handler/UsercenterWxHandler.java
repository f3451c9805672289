/*
 * Runs WeChat authorization for the user center. onCreate builds and registers the IWXAPI from the
 * Weixin platform's AppId, and authorize sends a SendAuth request with the current scope. Replies
 * reach onAuthCallback through mWxEventHandler, which getWxEventHandler exposes together with
 * getWXApi. onAuthCallback turns each reply into at most one listener call: onComplete, onCancel
 * or onError. onCreate must run before authorize, because mWXApi is only set there.
 */
package com.qihoo.socialize.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.Platform;
import com.qihoo.socialize.SocializeException;
import com.qihoo.socialize.Weixin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信授权登录处理器
 */
public class UsercenterWxHandler extends SocializeAuthHandler {
    private IWXAPI mWXApi;

    /**
     * Set by authorize and cleared by destroy; every callback checks it for null, so a reply that
     * arrives after destroy is dropped.
     */
    private AuthListener mAuthListener;

    /**
     * Comma-joined scope list sent with each request; setAuthScope("snsapi_userinfo") would leave
     * just that one scope.
     */
    private String mAuthScope = "snsapi_userinfo,snsapi_friend,snsapi_message"; 

    /**
     * 处理微信事件的回调
     */
    private IWXAPIEventHandler mWxEventHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq req) {
            // 不需要处理微信发来的请求
        }

        @Override
        public void onResp(BaseResp resp) {
            // 类型1为授权回调
            if (resp.getType() == 1) {
                // The cast relies on type 1 carrying a SendAuth.Resp; all other response types are
                // ignored.
                onAuthCallback((SendAuth.Resp) resp);
            }
        }
    };

    private boolean isWeixinInstalled() {
        return mWXApi.isWXAppInstalled();
    }

    @Override
    public void authorize(Activity activity, AuthListener mAuthListener) {
        this.mAuthListener = mAuthListener;
        if (isWeixinInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = mAuthScope;
            req.state = "user_center_auth";
            mWXApi.sendReq(req);
        }
        else {
            // When WeChat is missing, no request is sent and the listener gets code 3 with this
            // exception straight away.
            SocializeException e = new SocializeException(30000, 35003, "wechat not installed.");
            if (this.mAuthListener != null) {
                this.mAuthListener.onError("weixin", 3, e);
            }
        }
    }

    @Override
    public void destroy() {
        mAuthListener = null;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    public IWXAPIEventHandler getWxEventHandler() {
        return mWxEventHandler;
    }

    /**
     * ERR_OK gives onComplete with code 1 and a map of the reply's code, country, lang, state and
     * url. User cancel or denied auth gives onCancel with code 2, and any other errCode gives
     * onError with code 3.
     */
    protected void onAuthCallback(SendAuth.Resp resp) {
        int errcode = resp.errCode;
        if (BaseResp.ErrCode.ERR_OK == errcode) {
            HashMap<String, String> response = new HashMap<String, String>();
            response.put("code",resp.code);
            response.put("country",resp.country);
            response.put("lang",resp.lang);
            response.put("state",resp.state);
            response.put("url",resp.url);

            if (this.mAuthListener != null) {
                this.mAuthListener.onComplete("weixin", 1, response);
            }
        }
        else if (BaseResp.ErrCode.ERR_USER_CANCEL == errcode || BaseResp.ErrCode.ERR_AUTH_DENIED == errcode ) {
            if (this.mAuthListener != null) {
                this.mAuthListener.onCancel("weixin", 2);
            }
        }
        else {
            // For example, errCode -1 with errStr "x" gives the message "weixin authorize error
            // (-1):x".
            CharSequence errorMessage = TextUtils.concat("weixin authorize error (", String.valueOf(errcode), "):", resp.errStr);
            SocializeException e = new SocializeException(30001, resp.errCode, errorMessage.toString());
            if (this.mAuthListener != null) {
                this.mAuthListener.onError("weixin", 3, e);
            }
        }
    }

    @Override
    public void onCreate(Context context, Platform platform) {
        super.onCreate(context, platform);
        Weixin weixinPlatform = (Weixin) platform;
        // Platform must be a Weixin or this cast throws.
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), weixinPlatform.AppId);
        mWXApi.registerApp(weixinPlatform.AppId);
    }

    public void setAuthScope(String... scope) {
        mAuthScope = TextUtils.join(",", scope);
    }

}
