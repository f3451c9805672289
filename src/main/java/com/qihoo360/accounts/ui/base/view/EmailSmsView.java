/*
 * Entry of an email verification code, with send-code and complete actions, a countdown, and
 * VerifyViewHost's captcha and verification views.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface EmailSmsView extends VerifyViewHost {

    void setCompleteUserInfoListener(ActionCallback action);

    void setSendSmsCodeListener(ActionCallback action);

    String getEmailSmsCode();

    void showSmsCountdown();

}
