/*
 * Minimal SMS login: send and fill the code, read it, attach login and run the countdown.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface SmsLoginView {

    void fillSmsCode(String vcode);

    void setSendSmsListener(ActionCallback action);

    String getSmsCode();

    void setLoginListener(ActionCallback action);

    void showSendSmsCountDown120s();
}
