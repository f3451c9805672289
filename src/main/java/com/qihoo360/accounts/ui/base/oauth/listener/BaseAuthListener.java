/*
 * Turns callbacks from a social login SDK into calls on an AuthLoginListener and, after a
 * successful authorization, into a server RPC. Options are read once from the constructor's
 * Bundle, and the bind flag among them picks the RPC. CommonAccount.oauthLoginNew signs in, while
 * UserInfo.bindThird, sent with the Q and T cookies, attaches the third-party account to the
 * current one. Subclasses supply parseParams, which turns the platform's response into request
 * fields, and getErrorType, the error type reported for SDK failures. Login outcomes and SDK
 * errors are also reported as per-platform stat events.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.SocializeException;
import com.qihoo360.accounts.QHStatManager;
import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthBindInfo;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAuthListener implements AuthListener {

    private AuthLoginListener mAuthLoginListener;
    /**
     * These initial values are overwritten by initParams, which runs in the constructor.
     */
    private String mIsSkip = "0";
    private String mCompleteShowView = "2";
    private String mHeadType = "s";
    private String mFields = "qid,username,nickname,loginemail,head_pic,mobile";
    private boolean mIsBind = false;
    private Context mContext;

    private String mQ;
    private String mT;

    /**
     * params must not be null, since initParams reads it directly; a null listener makes every
     * callback return without doing anything, including the RPC.
     */
    public BaseAuthListener(Context context, Bundle params, AuthLoginListener l) {
        this.mContext = context;
        this.initParams(params);
        this.mAuthLoginListener = l;
    }

    private void initParams(Bundle params) {
        // A missing or empty head type falls back to "s".
        this.mHeadType = params.getString("user_head_icon_size");
        if (TextUtils.isEmpty(this.mHeadType)) {
            this.mHeadType = "s";
        }
        // Fields come from the first non-empty of the two Bundle keys, else from the built-in
        // default list.
        this.mFields = params.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(this.mFields)) {
            this.mFields = params.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(this.mFields)) {
            this.mFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        String setUserInfo = params.getString("socialize_login_set_userinfo");
        // Stored as given with no fallback, so an absent key leaves this null, and it is passed on
        // unchanged to onNeedCompleteInfo.
        this.mCompleteShowView = params.getString("socialize_login_set_userinfo_showview");
        // skip_fill is "1" only when the option is exactly "1"; an empty, missing or any other
        // value gives "0".
        if (TextUtils.isEmpty(setUserInfo)) {
            this.mIsSkip = "0";
        } else if (setUserInfo.equals("1")) {
            this.mIsSkip = "1";
        } else {
            this.mIsSkip = "0";
        }

        // Defaults to false, which selects the login path in onComplete.
        this.mIsBind = params.getBoolean("key.is.bind.logic", false);
        this.mQ = params.getString("qihoo_account_q");
        this.mT = params.getString("qihoo_account_t");
    }

    /**
     * Its result is merged last into the request fields, so a key it returns replaces a base field
     * of the same name, such as platform.
     */
    protected abstract Map<String, String> parseParams(Map<String, String> thirdResponseParams);

    /**
     * Error type passed to onLoginError for SDK errors other than type 30000.
     */
    protected abstract int getErrorType();

    /**
     * Sends the platform's failure event with the message under "error"; an empty platform returns
     * early and a name outside the six known ones sends nothing. Matching is case-sensitive, so
     * Sina must be capitalized.
     */
    private void trackError(String platform, String errormsg) {
        if (TextUtils.isEmpty(platform))
            return;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("error", errormsg);
        int loginTag = -1;
        // The tag links the name to the event; -1 marks an unknown platform and falls to the
        // default case.
        switch (platform) {
            case "weixin":
                loginTag = 0;
                break;
            case "qq":
                loginTag = 1;
                break;
            case "Sina":
                loginTag = 2;
                break;
            case "douyin":
                loginTag = 3;
                break;
            case "google":
                loginTag = 4;
                break;
            case "facebook":
                loginTag = 5;
                break;
            default:
                break;
        }
        switch (loginTag) {
            case 0:
                QHStatManager.getInstance().onEvent("third_wechatFail_jk", params);
                break;
            case 1:
                QHStatManager.getInstance().onEvent("third_qqFail_jk", params);
                break;
            case 2:
                QHStatManager.getInstance().onEvent("third_weiboFail_jk", params);
                break;
            case 3:
                QHStatManager.getInstance().onEvent("third_douyinFail_jk", params);
                break;
            case 4:
                QHStatManager.getInstance().onEvent("third_googleFail_jk", params);
                break;
            case 5:
                QHStatManager.getInstance().onEvent("third_facebookFail_jk", params);
                break;
            default:
                break;
        }
    }

    /**
     * Same platform mapping as trackError, but it reports the server-side login failure events.
     */
    private void trackLoginFail(String platform, String errormsg) {
        if (TextUtils.isEmpty(platform))
            return;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("error", errormsg);
        int loginTag = -1;
        switch (platform) {
            case "weixin":
                loginTag = 0;
                break;
            case "qq":
                loginTag = 1;
                break;
            case "Sina":
                loginTag = 2;
                break;
            case "douyin":
                loginTag = 3;
                break;
            case "google":
                loginTag = 4;
                break;
            case "facebook":
                loginTag = 5;
                break;
            default:
                break;
        }
        switch (loginTag) {
            case 0:
                QHStatManager.getInstance().onEvent("third_wechatLoginFail_jk", params);
                break;
            case 1:
                QHStatManager.getInstance().onEvent("third_qqLoginFail_jk", params);
                break;
            case 2:
                QHStatManager.getInstance().onEvent("third_weiboLoginFail_jk", params);
                break;
            case 3:
                QHStatManager.getInstance().onEvent("third_douyinLoginFail_jk", params);
                break;
            case 4:
                QHStatManager.getInstance().onEvent("third_googleLoginFail_jk", params);
                break;
            case 5:
                QHStatManager.getInstance().onEvent("third_facebookLoginFail_jk", params);
                break;
            default:
                break;
        }
    }

    /**
     * Same platform mapping, reporting a success event with no extra data.
     */
    private void trackLoginSuccess(String platform) {
        if (TextUtils.isEmpty(platform))
            return;
        int loginTag = -1;
        switch (platform) {
            case "weixin":
                loginTag = 0;
                break;
            case "qq":
                loginTag = 1;
                break;
            case "Sina":
                loginTag = 2;
                break;
            case "douyin":
                loginTag = 3;
                break;
            case "google":
                loginTag = 4;
                break;
            case "facebook":
                loginTag = 5;
                break;
            default:
                break;
        }
        switch (loginTag) {
            case 0:
                QHStatManager.getInstance().onEvent("third_wechatLoginSuccess_jk");
                break;
            case 1:
                QHStatManager.getInstance().onEvent("third_qqLoginSuccess_jk");
                break;
            case 2:
                QHStatManager.getInstance().onEvent("third_weiboLoginSuccess_jk");
                break;
            case 3:
                QHStatManager.getInstance().onEvent("third_douyinLoginSuccess_jk");
                break;
            case 4:
                QHStatManager.getInstance().onEvent("third_googleLoginSuccess_jk");
                break;
            case 5:
                QHStatManager.getInstance().onEvent("third_facebookLoginSuccess_jk");
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancel(String platform, int action) {
        // Cancel and stop are passed straight through, with no stat event.
        if (mAuthLoginListener == null)
            return;
        mAuthLoginListener.onCancel(platform);
    }

    @Override
    public void onComplete(final String paramAuth, int action, Map<String, String> thirdResponseParams) {
        if (mAuthLoginListener == null)
            return;
        // The listener learns of the authorization before any RPC starts, in both modes.
        mAuthLoginListener.onAuthComplete(paramAuth, action, thirdResponseParams);
        if (!this.mIsBind) {
            final String tempPlatform = paramAuth;
            RpcRequest rpc = new RpcRequest(mContext, AppConfig.getInstance(), new RpcCallback() {
                @Override
                public void onRpcSuccess(RpcResponse r) {
                    RpcAuthInfo info = (RpcAuthInfo) r;
                    String accessToken = info.getAccessToken();
                    String openId = info.getOpenId();
                    // A non-empty access token means the account still needs its details
                    // completed, so the listener is sent to that step and no success event is
                    // recorded; only an empty token counts as a finished login.
                    if (!TextUtils.isEmpty(accessToken)) {
                        mAuthLoginListener.onNeedCompleteInfo(accessToken, openId, info.isMustSetInfo(), tempPlatform,
                                mCompleteShowView);
                    } else {
                        mAuthLoginListener.onLoginSuccess(tempPlatform, info.getUserInfo());
                        // The stat uses the platform name as the SDK gave it, so the success event
                        // fires only for the six names trackLoginSuccess knows.
                        trackLoginSuccess(paramAuth);
                    }
                }

                @Override
                public void onRpcError(int rpcReturnCode, int errType, String errMsg, RpcResponse r) {
                    mAuthLoginListener.onLoginError(rpcReturnCode, errType, errMsg);
                    trackLoginFail(paramAuth, errMsg);
                }
            });
            // Base fields sent with every login request; is_authorize is always "1".
            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", paramAuth);
            params.put("skip_fill", mIsSkip);
            params.put("head_type", mHeadType);
            params.put("fields", mFields);
            params.put("is_authorize", "1");

            Map<String, String> tempParams = parseParams(thirdResponseParams);
            params.putAll(tempParams);

            // The parser reports a response that RpcAuthInfo cannot read by returning null.
            rpc.request("CommonAccount.oauthLoginNew", params, null, null, new RpcRequest.RpcResponseParser() {
                RpcAuthInfo info;

                @Override
                public RpcResponse parse(String result) {
                    info = new RpcAuthInfo();
                    if (info.from(result)) {
                        return info;
                    } else {
                        return null;
                    }
                }
            });
        } else {
            final String tempPlatform = paramAuth;
            // Bind results go only to the bind callbacks and are not reported as stat events.
            RpcRequest rpc = new RpcRequest(this.mContext, AppConfig.getInstance(), new RpcCallback() {
                @Override
                public void onRpcSuccess(RpcResponse r) {
                    mAuthLoginListener.onBindSuccess(tempPlatform);
                }

                @Override
                public void onRpcError(int rpcReturnCode, int errType, String errMsg, RpcResponse r) {
                    // 5049: the third-party account is already bound elsewhere
                    if (errType == 5049) {
                        // Only for this error type is the response cast to RpcAuthBindInfo, to
                        // pass the existing binding's details to onNeedReBind.
                        RpcAuthBindInfo info = (RpcAuthBindInfo) r;
                        mAuthLoginListener.onNeedReBind(tempPlatform, info.getNickname(), info.getMobile(),
                                info.getBindUid(), info.getBindPid());
                    } else {
                        mAuthLoginListener.onBindError(rpcReturnCode, errType, errMsg);
                    }
                }
            });

            // The bind request carries only the platform and the subclass fields, without the
            // login options.
            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", tempPlatform);
            Map<String, String> tempParams = this.parseParams(thirdResponseParams);
            params.putAll(tempParams);

            // mQ and mT go out as the Q and T cookies rather than as request fields.
            Map<String, String> cookies = new HashMap<String, String>() {
                {
                    put("Q", mQ);
                    put("T", mT);
                }
            };

            rpc.request("UserInfo.bindThird", params, cookies, null,
                    new RpcRequest.RpcResponseParser() {
                        RpcAuthBindInfo info;

                        @Override
                        public RpcResponse parse(String result) {
                            info = new RpcAuthBindInfo();
                            if (info.from(result)) {
                                return info;
                            } else {
                                return null;
                            }
                        }
                    });
        }
    }

    @Override
    public void onError(String platform, int action, SocializeException e) {
        if (mAuthLoginListener == null)
            return;
        // 30000: no permission from the social platform
        if (e.getErrorType() == 30000) {
            // In that case the fixed type 10003 replaces the subclass's error type; the SDK's own
            // error code and message are passed either way, and errors arrive through onLoginError
            // even in bind mode.
            mAuthLoginListener.onLoginError(10003, e.getErrorCode(), e.getMessage());
        } else {
            mAuthLoginListener.onLoginError(this.getErrorType(), e.getErrorCode(), e.getMessage());
        }
        // The error event is sent after the listener has been told.
        trackError(platform, e.getMessage());
    }

    @Override
    public void onStop(String platform) {
        if (mAuthLoginListener == null)
            return;
        mAuthLoginListener.onStop(platform);
    }

}
