/*
 * Turns the result of a social SDK authorization into an account-server call and reports the
 * outcome through an OAuthCallback. The constructor reads the launch Bundle once into fields.
 * onComplete then does one of two things. Normally it logs in with the third-party credentials.
 * When the bundle set the bind flag, it sends them with the stored Q and T to the bind call
 * instead. Subclasses supply the login type used for SDK errors and the extra request parameters
 * built from the SDK's extras. Cancel, stop and error events are forwarded directly. SDK failures,
 * server login failures and logins that finish without a completion step are also sent to
 * TraceReporter under per-platform node names.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.AuthListener;
import com.qihoo.socialize.SocializeException;

import app.qos.TraceReporter;
import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.oauth.model.TokenResponse;
import com.qihoo360.accounts.ui.base.oauth.model.UserInfoResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK回调的包装类<br/>
 * 授权过程中，SDK会直接返回授权码是否成功，此包装把授权结束后的登录过程处理了，并通过OAuthCallback回调给上层。<br/>
 */
public abstract class AbstractOAuthListener implements AuthListener {

    /**
     * Receiver of every result. When it is null, each SDK callback returns at once, and onComplete
     * then sends no request at all.
     */
    private OAuthCallback listener;
    private Context context;
    /**
     * Sent as skip_fill. loadArguments normalizes it so that after construction it holds only "1"
     * or "0".
     */
    private String skipFill = "0"; // 1表示跳过完善资料过程
    /**
     * Passed unchanged to onNeedCompleteInfo. loadArguments overwrites it with whatever the bundle
     * holds, with no fallback to this initial value.
     */
    private String showViewFlag = "2";
    /**
     * Sent as head_type. An empty or missing bundle value falls back to "s".
     */
    private String headIconSize = "s";
    /**
     * Comma-separated field list sent as fields in the login request.
     */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    /** 用于判断当前登录走的是否是绑定第三方的流程 */
    private boolean isBindLogic = false;
    /**
     * Q and T are sent only with the bind request, in the third map passed to RpcRequest.request.
     */
    private String qToken;
    private String tToken;

    /**
     * 构造
     * 
     * @param context 上下文
     * @param arg 启动参数，含Q/T/绑定标志等
     * @param cb 接口结果回调
     */
    public AbstractOAuthListener(Context context, Bundle arg, OAuthCallback cb) {
        // Kept for building the RpcRequest in onComplete.
        this.context = context;
        // Every option is read before the callback is stored. arg must not be null, since
        // loadArguments calls getString on it directly.
        loadArguments(arg);

        listener = cb;
    }

    /**
     * 授权取消
     */
    @Override
    public void onCancel(String platformName, int action) {
        // Without a callback there is nobody to notify, so the cancel is dropped.
        if (listener == null) {
            return;
        }

        listener.onCancel(platformName);
    }

    /**
     * 授权完成
     * 此处通知获取的授权码给上层，再进行登录流程的处理
     */
    @Override
    public void onComplete(final String platform, int action, Map<String, String> extras) {
        // No callback means neither the login nor the bind request is sent.
        if (listener == null) {
            return;
        }

        // 通知上层页面，第三方授权成功
        listener.onAuthComplete(platform, action, extras);

        // 区分是否是绑定过程
        if (!isBindLogic) {

            // Login path. The callback decides between asking for more information and finishing
            // the login, based on whether the server returned an access token.
            RpcRequest request = new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {

                @Override
                public void onRpcError(int code, int errorCode, String error, RpcResponse response) {
                    // Server or network failure. The raw codes go to the caller, and the error
                    // text is recorded under the platform's LoginFail node.
                    listener.onLoginError(code, errorCode, error);
                    reportLoginFailure(platform, error);
                }

                @Override
                public void onRpcSuccess(RpcResponse baseResponse) {
                    // The cast relies on the parser passed to request below, which yields
                    // TokenResponse objects or null.
                    TokenResponse response = (TokenResponse) baseResponse;
                    String token = response.getAccessToken();
                    String openid = response.getOpenid();

                    // A non-empty access token routes the token, openid, mustBind flag and
                    // showViewFlag to onNeedCompleteInfo, and nothing is traced. Only the
                    // empty-token branch reaches onLoginSuccess and the success trace.
                    if (!TextUtils.isEmpty(token)) {
                        listener.onNeedCompleteInfo(token, openid, response.isMustBind(), platform,
                                showViewFlag);
                    } else {
                        listener.onLoginSuccess(platform, response.getUserInfo());
                        reportLoginSuccess(platform);
                    }
                }
            });

            // Base parameters for oauthLoginNew. The subclass extras are added last with putAll,
            // so a subclass key with the same name, such as fields, would replace the value set
            // here.
            Map<String, String> sendMap = new HashMap<String, String>();
            sendMap.put("platform", platform);
            sendMap.put("skip_fill", skipFill);
            sendMap.put("head_type", headIconSize);
            sendMap.put("fields", userInfoFields);

            // is_authorize is always "1" on this path.
            sendMap.put("is_authorize", "1");
            // buildExtraParams must return a non-null map here, because putAll is called on its
            // result directly.
            sendMap.putAll(buildExtraParams(extras));

            // The parser builds a TokenResponse from the raw body and returns null when the body
            // does not parse.
            request.request("CommonAccount.oauthLoginNew", sendMap, null, null,
                    new RpcRequest.RpcResponseParser() {

                        @Override
                        public RpcResponse parse(String rawData) {
                            TokenResponse response = new TokenResponse();
                            if (response.parse(rawData)) {
                                return response;
                            } else {
                                return null;
                            }
                        }
                    });
        } else {

            // Bind path. Success needs no response data, so only the platform name is passed on.
            RpcRequest request = new RpcRequest(context, AppConfig.getInstance(), new RpcCallback() {

                @Override
                public void onRpcError(int code, int errorCode, String error, RpcResponse response) {
                    // Error code 5049 is the one case routed to onNeedReBind, with the nickname,
                    // mobile and bound uid and qid read from the parsed UserInfoResponse. Every
                    // other error goes to onBindError. Bind errors are not sent to TraceReporter.
                    if (errorCode == 5049) {
                        UserInfoResponse udata = (UserInfoResponse) response;
                        listener.onNeedReBind(platform, udata.getNickname(), udata.getMobile(), udata.getBindUid(), udata.getBindQid());
                    } else {
                        listener.onBindError(code, errorCode, error);
                    }
                }

                @Override
                public void onRpcSuccess(RpcResponse response) {
                    listener.onBindSuccess(platform);
                }
            });

            // Bind parameters are only the platform plus the subclass extras. The profile options
            // read in loadArguments are not sent on this path.
            Map<String, String> sendMap = new HashMap<String, String>();
            sendMap.put("platform", platform);
            sendMap.putAll(buildExtraParams(extras));

            // Anonymous HashMap subclass filled in an instance initializer. Q and T are put as
            // read, even when null.
            Map<String, String> httpSend = new HashMap<String, String>() {
                {
                    put("Q", qToken);
                    put("T", tToken);
                }
            };

            // Parses into UserInfoResponse so that onRpcError can read the rebind details from it.
            request.request("UserInfo.bindThird", sendMap, httpSend, null,
                    new RpcRequest.RpcResponseParser() {

                        @Override
                        public RpcResponse parse(String rawData) {
                            UserInfoResponse response = new UserInfoResponse();
                            if (response.parse(rawData)) {
                                return response;
                            } else {
                                return null;
                            }
                        }
                    });
        }

    }

    /**
     * 授权失败
     */
    @Override
    public void onError(String platform, int action, SocializeException e) {
        // As with the other events, nothing happens without a callback.
        if (listener == null) {
            return;
        }

        // Error type 30000 is reported with provider id 10003. Any other type uses the subclass
        // login type, for example 1005 for OpenIdOAuthListener. The SDK error code and message
        // pass through unchanged.
        if (e.getErrorType() == 30000) {
            listener.onLoginError(10003, e.getErrorCode(),
                    e.getMessage());
        } else {
            listener.onLoginError(getLoginType(), e.getErrorCode(),
                    e.getMessage());
        }

        // Recorded under the platform's Fail node. This is separate from the LoginFail nodes used
        // when the server call fails.
        reportFailure(platform, e.getMessage());
    }

    /**
     * 授权结束时回调 <br/>
     */
    @Override
    public void onStop(String platformName) {
        // Stop is forwarded on its own. onComplete, onError and onCancel do not call it.
        if (listener == null) {
            return;
        }

        listener.onStop(platformName);
    }

    /**
     * 读取启动参数并进行保存
     * 
     * @param arg 启动参数
     */
    private void loadArguments(Bundle arg) {

        // Falls back to "s" when the key is missing or empty.
        headIconSize = arg.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s"; // 默认
        }

        // 回去的用户信息字段，逗号隔开
        userInfoFields = arg.getString("oauth_user_info_fields");
        // Two keys are tried in order, oauth_user_info_fields and then user_info_fields, before
        // the built-in default.
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = arg.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            // 给出一个默认值
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        String str = arg.getString("socialize_login_set_userinfo");
        // Taken as is, so it is null when the bundle lacks the key.
        showViewFlag = arg.getString("socialize_login_set_userinfo_showview");
        if (TextUtils.isEmpty(str)) {
            str = "0";
        }

        // Only exactly "1" stays "1". For example "true", " 1" or a missing key all give skipFill
        // "0".
        if (str.equals("1")) {
            str = "1";
        } else {
            str = "0";
        }

        skipFill = str;

        // Defaults to the login path when the flag is absent.
        isBindLogic = arg.getBoolean("key.is.bind.logic", false);
        // Q and T are read whether or not the bind flag is set, but only the bind branch of
        // onComplete uses them.
        qToken = arg.getString("qihoo_account_q");
        tToken = arg.getString("qihoo_account_t");
    }

    /**
     * 获取登录类型
     */
    protected abstract int getLoginType();

    /**
     * 构造网友开放授权平台授权成功后返回的token和openId或其他参数的map
     * 
     * @param extraParams 授权成功后返回的token、openId或其他参数的map对象
     */
    protected abstract Map<String, String> buildExtraParams(Map<String, String> extraParams);
    
    /**
     * Records an SDK-side authorization failure in two steps: the platform name maps to an index,
     * then the index picks the Fail node. Names match case-sensitively, so "Sina" is counted but
     * "sina" is not. Unknown names keep index -1 and nothing is reported.
     */
    private void reportFailure(String platform, String error) {
        // An empty or null platform reports nothing. The check also keeps the String switch below
        // from throwing on null.
        if (TextUtils.isEmpty(platform)) {
            return;
        }

        HashMap<String, String> data = new HashMap<String, String>();
        // The extras carry only the error message, which may be null.
        data.put("error", error);

        // -1 matches no case in the second switch.
        int platIdx = -1;
        switch (platform) {
            case "weixin":
                platIdx = STAT_WECHAT;
                break;
            case "qq":
                platIdx = STAT_QQ;
                break;
            case "Sina":
                platIdx = STAT_WEIBO;
                break;
            case "douyin":
                platIdx = STAT_DOUYIN;
                break;
            case "google":
                platIdx = STAT_GOOGLE;
                break;
            case "facebook":
                platIdx = STAT_FACEBOOK;
                break;
        }

        switch (platIdx) {
            case STAT_WECHAT:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_WECHAT_FAIL, data);
                break;
            case STAT_QQ:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_QQ_FAIL, data);
                break;
            case STAT_WEIBO:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_WEIBO_FAIL, data);
                break;
            case STAT_DOUYIN:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_DOUYIN_FAIL, data);
                break;
            case STAT_GOOGLE:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_GOOGLE_FAIL, data);
                break;
            case STAT_FACEBOOK:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_FACEBOOK_FAIL, data);
                break;
        }
    }

    /**
     * Same platform mapping as reportFailure, used when the account server rejects the OAuth
     * login. It picks the LoginFail nodes.
     */
    private void reportLoginFailure(String platform, String error) {
        if (TextUtils.isEmpty(platform)) {
            return;
        }

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("error", error);

        int platIdx = -1;
        switch (platform) {
            case "weixin":
                platIdx = STAT_WECHAT;
                break;
            case "qq":
                platIdx = STAT_QQ;
                break;
            case "Sina":
                platIdx = STAT_WEIBO;
                break;
            case "douyin":
                platIdx = STAT_DOUYIN;
                break;
            case "google":
                platIdx = STAT_GOOGLE;
                break;
            case "facebook":
                platIdx = STAT_FACEBOOK;
                break;
        }

        switch (platIdx) {
            case STAT_WECHAT:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_WECHAT_LOGINFAIL, data);
                break;
            case STAT_QQ:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_QQ_LOGINFAIL, data);
                break;
            case STAT_WEIBO:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_WEIBO_LOGINFAIL, data);
                break;
            case STAT_DOUYIN:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_DOUYIN_LOGINFAIL, data);
                break;
            case STAT_GOOGLE:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_GOOGLE_LOGINFAIL, data);
                break;
            case STAT_FACEBOOK:
                TraceReporter.getInstance().reportWithExtras(STAT_NODE_FACEBOOK_LOGINFAIL, data);
                break;
        }
    }

    /**
     * Same mapping again, for logins that finished without a completion step. It reports the
     * LoginSuccess node with no extras.
     */
    private void reportLoginSuccess(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return;
        }

        int platIdx = -1;
        switch (platform) {
            case "weixin":
                platIdx = STAT_WECHAT;
                break;
            case "qq":
                platIdx = STAT_QQ;
                break;
            case "Sina":
                platIdx = STAT_WEIBO;
                break;
            case "douyin":
                platIdx = STAT_DOUYIN;
                break;
            case "google":
                platIdx = STAT_GOOGLE;
                break;
            case "facebook":
                platIdx = STAT_FACEBOOK;
                break;
        }

        switch (platIdx) {
            case STAT_WECHAT:
                TraceReporter.getInstance().report(STAT_NODE_WECHAT_LOGINSUCCESS);
                break;
            case STAT_QQ:
                TraceReporter.getInstance().report(STAT_NODE_QQ_LOGINSUCCESS);
                break;
            case STAT_WEIBO:
                TraceReporter.getInstance().report(STAT_NODE_WEIBO_LOGINSUCCESS);
                break;
            case STAT_DOUYIN:
                TraceReporter.getInstance().report(STAT_NODE_DOUYIN_LOGINSUCCESS);
                break;
            case STAT_GOOGLE:
                TraceReporter.getInstance().report(STAT_NODE_GOOGLE_LOGINSUCCESS);
                break;
            case STAT_FACEBOOK:
                TraceReporter.getInstance().report(STAT_NODE_FACEBOOK_LOGINSUCCESS);
                break;
        }
    }

    /**
     * Node names per platform and outcome. Each reporter method draws from exactly one of these
     * three groups.
     */
    private static final String STAT_NODE_QQ_LOGINFAIL = "third_qqLoginFail_jk";
    private static final String STAT_NODE_WECHAT_LOGINFAIL = "third_wechatLoginFail_jk";
    private static final String STAT_NODE_WEIBO_LOGINFAIL = "third_weiboLoginFail_jk";
    private static final String STAT_NODE_DOUYIN_LOGINFAIL = "third_douyinLoginFail_jk";
    private static final String STAT_NODE_GOOGLE_LOGINFAIL = "third_googleLoginFail_jk";
    private static final String STAT_NODE_FACEBOOK_LOGINFAIL = "third_facebookLoginFail_jk";

    private static final String STAT_NODE_QQ_LOGINSUCCESS = "third_qqLoginSuccess_jk";
    private static final String STAT_NODE_WECHAT_LOGINSUCCESS = "third_wechatLoginSuccess_jk";
    private static final String STAT_NODE_WEIBO_LOGINSUCCESS = "third_weiboLoginSuccess_jk";
    private static final String STAT_NODE_DOUYIN_LOGINSUCCESS = "third_douyinLoginSuccess_jk";
    private static final String STAT_NODE_GOOGLE_LOGINSUCCESS = "third_googleLoginSuccess_jk";
    private static final String STAT_NODE_FACEBOOK_LOGINSUCCESS = "third_facebookLoginSuccess_jk";

    private static final String STAT_NODE_QQ_FAIL = "third_qqFail_jk";
    private static final String STAT_NODE_WECHAT_FAIL = "third_wechatFail_jk";
    private static final String STAT_NODE_WEIBO_FAIL = "third_weiboFail_jk";
    private static final String STAT_NODE_DOUYIN_FAIL = "third_douyinFail_jk";
    private static final String STAT_NODE_GOOGLE_FAIL = "third_googleFail_jk";
    private static final String STAT_NODE_FACEBOOK_FAIL = "third_facebookFail_jk";

    /**
     * Indexes used only inside the reporter methods to choose a node. The values only need to be
     * distinct from each other and from -1.
     */
    private static final int STAT_WECHAT = 0;
    private static final int STAT_QQ = 1;
    private static final int STAT_WEIBO = 2;
    private static final int STAT_DOUYIN = 3;
    private static final int STAT_GOOGLE = 4;
    private static final int STAT_FACEBOOK = 5;
}
