/*
 * SMS step of a phone login: show the number, send and fill the code, read code and captcha, check
 * the protocol box, run the countdown and attach login.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface PhoneSmsLoginView {

    void fillSmsCode(String vcode);

    void setSendSmsListener(ActionCallback action);

    String getSmsCode();

    void setLoginListener(ActionCallback action);

    boolean isProtocolChecked();

    void setPhoneNumber(String phoneNumber);

    void showSendSmsCountDown120s();

    void showCaptcha(Bitmap captcha, ActionCallback action);

    String getCaptcha();
}
