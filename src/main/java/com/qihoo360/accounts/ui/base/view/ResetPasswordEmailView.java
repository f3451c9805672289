/*
 * Screen contract for resetting a password by email code: the caller reads the code and new
 * password, sets the send and submit actions, and starts the countdown.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface ResetPasswordEmailView extends VerifyViewHost {

    String getEmailSmsCode();

    String getNewPassword();

    /** 设置发送邮箱验证码事件监听接口 */
    public void setSendEmailSmsListener(ActionCallback cb);

    /** 设置提交事件监听接口 */
    public void setResetPasswordListener(ActionCallback cb);

    /** 设置倒计时2分钟 */
    void showSendSmsCountDown120s();

}
