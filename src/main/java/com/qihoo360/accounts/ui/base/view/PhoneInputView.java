/*
 * Screen contract for entering a phone number with a country code: the caller sets the send-SMS,
 * country and other-way actions, reads the number, and updates the country picker.
 */
package com.qihoo360.accounts.ui.base.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface PhoneInputView extends VerifyViewHost {

    // ********* 发送短信验证码的事件 ***********
    void setSendSmsListener(ActionCallback cb);

    /** 获取手机号的国家码 */
    String getCountryCode();

    /** 获取手机号 */
    String getPhoneNumber();

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void setCountryAction(ActionCallback cb);

    /** 设置其它方式登录事件 */
    void setOtherWaysAction(ActionCallback cb);

}
