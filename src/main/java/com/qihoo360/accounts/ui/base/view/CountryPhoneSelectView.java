/*
 * Phone entry with country selection: attaches select-country, send-code and skip actions, shows
 * the chosen country, sets skip-button visibility, and exposes the number and country code.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface CountryPhoneSelectView {

    void showCountrySelectView(boolean isPhoneRegister);

    void setSelectCountryListener(ActionCallback action);

    void setSendSmsCodeListener(ActionCallback action);

    void setJumpClickListener(ActionCallback action);

    void setJumpBtnVisibility(int visibility);

    void showCountry(String countryCode, String countryName);

    String getPhoneNumber();

    String getCountryCode();
}
