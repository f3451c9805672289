package com.qihoo360.accounts.ui.activity;

import com.qihoo.socialize.quick.ct.CTLoginFragment;
import com.qihoo.socialize.quick.cu.CULoginFragment;
import com.qihoo.socialize.quick.login.CMLoginFragment;
import com.qihoo360.accounts.ui.v.CaptchaVerifyViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEmailInputFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEmailViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEnterViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoInputFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoViewFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneViewFragment;
import com.qihoo360.accounts.ui.v.SmsVerifyViewFragment;
import com.qihoo360.accounts.ui.v.WebViewFragment;

/**
 * The account pages' host: each page key the pages open maps to its page class here.
 */
public class AddAccountActivity extends BaseAccountActivity {

    @Override
    protected void initPages() {
        registerPage("qihoo_account_sms_phone_login_view", SmsPhoneViewFragment.class);
        registerPage("qihoo_account_sms_verify_view", SmsVerifyViewFragment.class);
        registerPage("qihoo_account_sms_captcha_verify_view", CaptchaVerifyViewFragment.class);
        registerPage("qihoo_account_web_view", WebViewFragment.class);
        registerPage("qihoo_account_umc_ct_login_view", CTLoginFragment.class);
        registerPage("qihoo_account_umc_cm_login_view", CMLoginFragment.class);
        registerPage("qihoo_account_umc_cu_login_view", CULoginFragment.class);
        registerPage("qihoo_account_complete_user_enter_info", CompleteUserInfoEnterViewFragment.class);
        registerPage("qihoo_account_complete_user_input", CompleteUserInfoInputFragment.class);
        registerPage("qihoo_account_complete_user_info", CompleteUserInfoViewFragment.class);
        registerPage("qihoo_account_complete_user_email_input", CompleteUserInfoEmailInputFragment.class);
        registerPage("qihoo_account_complete_user_email_info", CompleteUserInfoEmailViewFragment.class);
    }
}
