/*
 * Screen contract for resetting a password by SMS code: the caller sets the send and submit
 * actions, reads the code and password, and can prefill the code.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface ResetPasswordSmsView extends VerifyViewHost {

    public void showSendSmsCountDown120s();

    /** 设置发送短信验证码事件监听接口 */
    public void setSendSmsListener(ActionCallback cb);

    /** 设置提交事件监听接口 */
    public void setResetPasswordListener(ActionCallback cb);

    String getNewPassword();

    String getSmsCode();

    void fillSmsCodeET(String smsCode);
}
