/*
 * Resetting a password through a mobile SMS code: hold the number and country, send and fill the
 * code, read the new password and captcha, and attach reset, back and other-ways actions, with
 * button, countdown and captcha state; isBindMobile returns a boxed Boolean.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;
import android.view.View;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface MobileResetPasswordView {

    void setCountryAction(ActionCallback action);

    void setMobile(String currentMobile);

    String getCurrentMobile();

    Boolean isBindMobile();

    String getCountryCode();

    void setSendSmsListener(ActionCallback action);

    void fillSmsCodeET(String smsCode);

    String getSmsCode();

    String getNewPassword();

    void setResetPasswordListener(ActionCallback action);

    void setOnTitleBarBackClickListener(View.OnClickListener listener);

    void setBtnEnable(Boolean enable);

    void showSendSmsCountDown120s();

    void setOtherWaysAction(ActionCallback action);

    void showCaptcha(Bitmap captcha, ActionCallback action);

    boolean isCaptchaVisiable();

    void updateSelectedCountryInfo(String countryCode, String countryName);

    String getCaptcha();
}
