/*
 * Third-party login presenter that, when more user information is needed, closes the loading
 * dialog and opens one of three input views. Each view receives the token, openid, authorization
 * flag and platform. The bind and rebind callbacks are left empty.
 */
package com.qihoo360.accounts.ui.base.p;

/**
 * 自动填充部分信息
 */
public class AuthLoginByAutoCompleteInfoPresenter extends AbsAuthLoginPresenter {

    @Override
    public void onBindSuccess(String theAuthName) {
    }

    @Override
    public void onBindError(int theCode, int theSubCode, String theMessage) {
    }

    @Override
    public void onNeedCompleteInfo(String theAccessToken, String theOpenId, boolean theIsAuthorizeRequired, String theAuthName, String theInfoType) {
        closeDialog();
        // Info type "0" opens the user input view, "1" opens the email input view, and any other
        // value opens the general info view; all three get the same arguments, and a null type
        // throws NullPointerException.
        if (theInfoType.equalsIgnoreCase("0")) {
            showView("qihoo_account_complete_user_input", CompleteUserInfoEnterPresenter.createArguments(theAccessToken, theOpenId, theIsAuthorizeRequired, theAuthName));
        } else if (theInfoType.equalsIgnoreCase("1")) {
            showView("qihoo_account_complete_user_email_input", CompleteUserInfoEnterPresenter.createArguments(theAccessToken, theOpenId, theIsAuthorizeRequired, theAuthName));
        } else {
            showView("qihoo_account_complete_user_enter_info", CompleteUserInfoEnterPresenter.createArguments(theAccessToken, theOpenId, theIsAuthorizeRequired, theAuthName));
        }

    }

    @Override
    public void onNeedReBind(String theAuthName, String theNickName, String theAccount, String theAccessToken, String theOpenId) {
    }
}
