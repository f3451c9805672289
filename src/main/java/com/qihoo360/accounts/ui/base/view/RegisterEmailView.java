/*
 * Email registration: read the email and protocol state, attach send-code and switch-to-mobile
 * actions, give an account color, and jump to login with a Bundle.
 */
package com.qihoo360.accounts.ui.base.view;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface RegisterEmailView extends VerifyViewHost {

    void setSendSmsListener(ActionCallback action);

    String getEmail();

    boolean isProtocolChecked();

    int getRegisterAccountColor();

    void setMobileRegisterAction(ActionCallback action);

    void jumpToLoginPage(Bundle data);
}
