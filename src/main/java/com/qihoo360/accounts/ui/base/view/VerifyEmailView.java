/*
 * Verifying an email by code: set the tip and the email, send and read the code, attach the next
 * action and run the countdown.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface VerifyEmailView {

    void setVerifyEmailTips(String str);

    void setSendSmsListener(ActionCallback callback);

    String getSmsCode();

    void setNextActoin(ActionCallback callback);

    void showSendSmsCountDown120s();

    void setVerifyEmail(String emial);
}
