/*
 * Email counterpart of MobileResetPasswordView: hold the email and whether one is bound, send and
 * read the email code, read the new password and captcha, and attach reset and back listeners,
 * with button, countdown and captcha state.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;
import android.view.View;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface ResetPasswordView {

    void setEmail(String currentEmail);

    String getCurrentEmail();

    Boolean isBindEmail();

    void setSendEmailSmsListener(ActionCallback action);

    String getEmailSmsCode();

    String getNewPassword();

    void setResetPasswordListener(ActionCallback action);

    void setOnTitleBarBackClickListener(View.OnClickListener listener);

    void setBtnEnable(Boolean enable);

    void showSendSmsCountDown120s();

    void showCaptcha(Bitmap captcha, ActionCallback action);

    boolean isCaptchaVisiable();

    String getCaptcha();
}
