package com.qihoo360.accounts.ui.base.oauth.listener;

import app.account.request.model.LoginResult;

import java.util.Map;

/**
 * 登录结果的回调，需要上层实现。<br/>
 * 在AbstractOAuthListener中会将SDK的回调进行处理，转为此通知回调。<br/>
 */
public interface OAuthCallback {

    /** 提供授权码，供服务端调用接口使用 */
    void onAuthComplete(String provider, int action, Map<String, String> params);

    /** 在授权失败后回调 */
    void onLoginError(int providerId, int code, String error);

    /** 在绑定失败后回调 */
    public void onBindError(int action, int code, String error);

    /** 在授权完成后返回，可继续执行后续登录过程 */
    public void onLoginSuccess(String provider, LoginResult info);

    /** 在授权取消时回调 */
    public void onCancel(String provider);

    /** 授权结束时回调 */
    public void onStop(String provider);

    /** 第三方登录绑定成功 */
    public void onBindSuccess(String provider);
    
    /** 第三方登录（非绑定）需要补全信息 */
    public void onNeedCompleteInfo(String token, String passwd, boolean mustBindMobile, String provider, String showViewFlag);
    
    /** 当前uid已经和别的qid绑定了，需要重新选择绑定别的qid */
    public void onNeedReBind(String provider, String userNickname, String usermobile, String bindUid,
            String bindQid);
}
