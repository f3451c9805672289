/*
 * Email-binding screen contract: it takes send-code, bind and back listeners, exposes the entered
 * email, code and captcha, and toggles the button, countdown and captcha.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;
import android.view.View;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface BindEmailView {

    void setBtnEnable(Boolean enable);

    void setSendEmailSmsListener(ActionCallback action);

    String getEmailSmsCode();

    void setBindEmailListener(View.OnClickListener listener);

    void setOnTitleBarBackClickListener(View.OnClickListener listener);

    void showSendSmsCountDown120s();

    void showCaptcha(Bitmap captcha, ActionCallback action);

    boolean isCaptchaVisiable();

    String getCaptcha();

    String getCurrentEmail();
}
