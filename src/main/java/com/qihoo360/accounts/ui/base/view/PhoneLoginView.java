/*
 * Phone-number login over AccountLoginBaseView: prefill the last phone and country, update the
 * selected country, and expose the entered number.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface PhoneLoginView extends AccountLoginBaseView {

    void setLastLoginPhone(String lastLoginPhone, String lastCountryCode, String lastCountryName);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void setCountryAction(ActionCallback action);

    String getPhoneNumber();

}
