/*
 * Changing an email with a code sent to it: set and read the email, send and read the code, attach
 * reset and back listeners as View.OnClickListener, toggle the button, countdown and captcha, and
 * a resetUI call.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;
import android.view.View;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface ResetEmailView {

    void setEmail(String currentEmail);

    String getCurrentEmail();

    void setSendEmailSmsListener(ActionCallback action);

    String getEmailSmsCode();

    void setResetEmailListener(View.OnClickListener listener);

    void setOnTitleBarBackClickListener(View.OnClickListener listener);

    void setBtnEnable(Boolean enable);

    void showSendSmsCountDown120s();

    void resetUI();

    void showCaptcha(Bitmap captcha, ActionCallback action);

    boolean isCaptchaVisiable();

    String getCaptcha();
}
