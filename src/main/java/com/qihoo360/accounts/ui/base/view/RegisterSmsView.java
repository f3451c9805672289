/*
 * SMS step of registration: send and read the code, read the new password, attach register, run
 * the countdown and give an account color.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface RegisterSmsView extends VerifyViewHost {

    void setRegisterAction(ActionCallback action);

    String getNewPassword();

    void setSendSmsListener(ActionCallback action);

    String getSmsCode();

    void showSendSmsCountDown120s();

    int getRegisterAccountColor();
}
