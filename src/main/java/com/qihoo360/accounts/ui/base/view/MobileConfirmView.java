/*
 * Confirming a mobile number by SMS: pick the country, show and read the number, SMS code and
 * captcha, fill in a received code, enable the button, run the countdown and move to the next
 * page.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;
import android.view.View;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface MobileConfirmView {

    void setCountryAction(ActionCallback action);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void showCountrySelectView(boolean isPhoneRegister);

    String getCountryCode();

    /**
     * Takes a plain View.OnClickListener, unlike the ActionCallback setters.
     */
    void setBtnConfirmListener(View.OnClickListener listener);

    void setOnTitleBarBackClickListener(View.OnClickListener listener);

    void setSendSmsListener(ActionCallback action);

    void fillSmsCodeET(String smsCode);

    String getSmsCode();

    void setMobile(String currentMobile);

    String getCurrentMobile();

    void setBtnEnable(Boolean enable);

    void showSendSmsCountDown120s();

    void nextPageAction();

    void showCaptcha(Bitmap captcha, ActionCallback action);

    String getCaptcha();
}
