/*
 * A verification view shown from a Bundle: takes a send-code action, shows a captcha bitmap and
 * returns the entered captcha.
 */
package com.qihoo360.accounts.ui.base.view;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface VerifyView {
    void showVerifyView(Bundle viewParams);

    void setSendSmsListener(ActionCallback action);

    void showCaptcha(Bitmap captcha, ActionCallback callback);

    String getCaptcha();
}
