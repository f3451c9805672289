/*
 * Entry of an SMS code plus a password whose field can be shown or hidden, with send-code,
 * complete and countdown, and VerifyViewHost's views.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface PasswordSmsView extends VerifyViewHost {

    void setCompleteUserInfoListener(ActionCallback action);

    void setSendSmsCodeListener(ActionCallback action);

    String getSmsCode();

    String getPassword();

    void showPasswordView(boolean isVisible);

    void showSmsCountdown();
}
