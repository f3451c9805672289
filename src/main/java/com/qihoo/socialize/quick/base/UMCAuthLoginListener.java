/*
 * OAuthCallback adapter for the quick-login flow in which every callback has an empty body. A
 * subclass must supply only onAuthPhoneNumber, which receives the device's own number, and
 * overrides whichever other callbacks it needs. Events it leaves alone, such as login errors or
 * cancel, are silently dropped.
 */
package com.qihoo.socialize.quick.base;

import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;

import app.account.request.model.LoginResult;

import java.util.Map;

public abstract class UMCAuthLoginListener implements OAuthCallback {
    /**
     * @param phoneNumber 当前本机号码
     */
    public abstract void onAuthPhoneNumber(String phoneNumber);


    @Override
    public void onAuthComplete(String s, int i, Map<String, String> map) {
    }

    @Override
    public void onLoginSuccess(String s, LoginResult loginResult) {

    }

    @Override
    public void onLoginError(int i, int i1, String s) {

    }

    @Override
    public void onBindSuccess(String s) {

    }

    @Override
    public void onBindError(int i, int i1, String s) {

    }

    @Override
    public void onCancel(String s) {
    }

    /**
     * 首登或者需要补充个人信息
     */
    @Override
    public void onNeedCompleteInfo(String openId, String authToken, boolean checkAccount, String account, String nickName) {

    }

    @Override
    public void onNeedReBind(String openid, String third_name, String account, String nickname, String accessToken) {

    }

    @Override
    public void onStop(String s) {

    }
}
