/*
 * Mobile-binding screen with a country picker: callers set the phone number, attach country,
 * send-code and bind actions, read the phone, country code, SMS code and captcha, fill in a
 * received code, and drive the button state, countdown and captcha.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface BindMobileView {

    void showCountrySelectView(boolean isPhoneRegister);

    void setCountryAction(ActionCallback action);

    void setPhoneNumber(String currentMobile);

    void setBindMobileListener(ActionCallback action);

    String getPhoneNumber();

    String getCountryCode();

    void setSendSmsListener(ActionCallback action);

    String getSmsCode();

    void fillSmsCodeET(String vcode);

    void setBtnEnable(Boolean enable);

    void showSendSmsCountDown120s();

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void showCaptcha(Bitmap captcha, ActionCallback action);

    String getCaptcha();

    boolean isCaptchaVisiable();
}
