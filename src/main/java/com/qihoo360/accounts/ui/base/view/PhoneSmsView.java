/*
 * Phone entry and SMS login on one screen: country selection, the number and a prefill of the last
 * login phone, sending, filling and reading the code, countdown, captcha, protocol check and
 * login. It declares every method of PhoneSmsLoginView without extending it.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface PhoneSmsView {

    void showCountrySelectView(boolean isPhoneRegister);

    void setCountryAction(ActionCallback action);

    void setPhoneNumber(String phoneNumber);

    String getPhoneNumber();

    String getCountryCode();

    void setSendSmsListener(ActionCallback action);

    String getSmsCode();

    void fillSmsCode(String vcode);

    void setLoginListener(ActionCallback action);

    boolean isProtocolChecked();

    void setLastLoginPhoneNumber(String lasNumber, String coutryCode, String countryName);

    void showSendSmsCountDown120s();

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void showCaptcha(Bitmap captcha, ActionCallback action);

    String getCaptcha();
}
