/*
 * Shared login contract: read the account, password and captcha, attach the login action, and show
 * a captcha view or captcha bitmap; LoginView and PhoneLoginView extend it.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface AccountLoginBaseView {

    void setLoginBtnOnClickListener(ActionCallback action);

    String getAccount();

    String getPassword();

    void showCaptchaView(Bundle viewParams);

    void showCaptcha(Bitmap captcha, ActionCallback action);

    String getCaptcha();

}
