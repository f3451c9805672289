/*
 * Screen contract for phone registration: the caller reads the country code, number and protocol
 * checkbox, sets the send-SMS, country and email-link actions, controls the country picker, and
 * can jump to login with extras.
 */
package com.qihoo360.accounts.ui.base.view;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface RegisterView extends VerifyViewHost {
    // ********* 发送短信验证码的事件 ***********
    void setSendSmsListener(ActionCallback cb);

    /** 获取手机号的国家码 */
    String getCountryCode();

    /** 获取手机号 */
    String getPhoneNumber();

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void setCountryAction(ActionCallback cb);

    int getRegisterAccountColor();

    void showEmailRegisterLink(ActionCallback cb);
    
    /** 跳到登录 */
    void jumpToLoginPage(Bundle extras);
    
    /** 协议是否已勾选 */
    boolean isProtocolChecked();
}
