package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * Email entry screen; verification-view behaviour comes from VerifyViewHost.
 */
public interface EmailInputView extends VerifyViewHost {

    /** 获取邮箱地址 */
    String getEmail();

    /** 设置发送邮箱操作监听接口 */
    public void setSendEmailSmsListener(ActionCallback cb);

    /** The way to find the password by phone instead. */
    void setOtherWaysAction(ActionCallback cb);
}
