/*
 * Phone registration: select the country, set and read the number and country code, prefill the
 * last login phone, attach send-code, and show captcha or SMS views from a Bundle.
 */
package com.qihoo360.accounts.ui.base.view;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface PhoneRegisterView {
    void showCountrySelectView(boolean isPhoneRegister);

    void showCaptchaView(Bundle data);

    void showSMSView(Bundle data);

    void setCountryAction(ActionCallback action);

    void setPhoneNumber(String phoneNumber);

    String getPhoneNumber();

    String getCountryCode();

    void setSendSmsListener(ActionCallback action);

    void setLastLoginPhoneNumber(String phone, String coutryCode, String countryName);

    void updateSelectedCountryInfo(String countryCode, String countryName);

}
