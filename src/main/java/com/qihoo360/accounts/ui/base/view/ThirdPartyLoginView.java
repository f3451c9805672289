/*
 * Third-party login screen: login action, license and phone-mismatch dialogs from a Bundle,
 * protocol text and checkbox, button text, and a lookup of the ThirdPartyAuthHandler for a type.
 */
package com.qihoo360.accounts.ui.base.view;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface ThirdPartyLoginView {
    void setLoginListener(ActionCallback action);

    void showLicenseDialogView(Bundle data, Object object);

    void showPhoneDiffDialogView(Bundle data);

    void setProtocolView(String... strings);

    void setLoginButtonText(String hintText);

    boolean isProtocolChecked();

    ThirdPartyAuthHandler getAuthListener(String type);


}
