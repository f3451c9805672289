/*
 * Screen contract for SMS mobile registration: the caller sets the send and register actions,
 * reads the password and SMS code, and can prefill the code.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface MobileRegisterSmsView extends VerifyViewHost {

    public void showSendSmsCountDown120s();

    /** 设置发送短信验证码事件监听接口 */
    public void setSendSmsListener(ActionCallback cb);

    /** 设置提交事件监听接口 */
    public void setRegisterAction(ActionCallback cb);

    String getNewPassword();

    String getSmsCode();

    int getRegisterAccountColor();

    void fillSmsCodeET(String smsCode);
}
