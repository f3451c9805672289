/*
 * Declares the same eight methods as CountryPhoneSelectView, but also extends VerifyViewHost, so
 * implementers must also show captcha and verification views from a Bundle.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface CountryPhoneView extends VerifyViewHost {
    void showCountrySelectView(boolean isPhoneRegister);

    void setSelectCountryListener(ActionCallback callback);

    void setSendSmsCodeListener(ActionCallback callback);

    void setJumpClickListener(ActionCallback callback);

    void setJumpBtnVisibility(int visibility);

    void showCountry(String countryCode, String countryName);

    String getPhoneNumber();

    String getCountryCode();


}
