/*
 * Fills the page table that the account hosts use, pairing each string key with the fragment class
 * to show for it. initPages overrides BaseAccountActivity, which decides when the method runs and
 * how registerPage stores each pair. EmptyViewDialogAddAccountActivity and
 * FullScreenAddAccountActivity have empty bodies, so they inherit this table unchanged, and a page
 * added here reaches all three hosts.
 */
package com.qihoo360.accounts.ui.activity;

import com.qihoo.socialize.quick.ct.CTLoginFragment;
import com.qihoo.socialize.quick.cu.CULoginFragment;
import com.qihoo.socialize.quick.login.CMLoginFragment;
import com.qihoo360.accounts.ui.v.AuthBindViewFragment;
import com.qihoo360.accounts.ui.v.BindEmailViewFragment;
import com.qihoo360.accounts.ui.v.BindMobileFragment;
import com.qihoo360.accounts.ui.v.BindNewPhoneFragment;
import com.qihoo360.accounts.ui.v.CaptchaVerifyViewFragment;
import com.qihoo360.accounts.ui.v.ChangeBindPhoneFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEmailInputFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEmailViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoEnterViewFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoInputFragment;
import com.qihoo360.accounts.ui.v.CompleteUserInfoViewFragment;
import com.qihoo360.accounts.ui.v.CountrySelectFragment;
import com.qihoo360.accounts.ui.v.EmailRegisterFragment;
import com.qihoo360.accounts.ui.v.EmailRegisterInputFragment;
import com.qihoo360.accounts.ui.v.FindPwdEnterViewFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewInputFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewOtherFragment;
import com.qihoo360.accounts.ui.v.FindPwdViewOtherInputFragment;
import com.qihoo360.accounts.ui.v.FlowBindMobileEmptyViewFragment;
import com.qihoo360.accounts.ui.v.MobileRegisterFragment;
import com.qihoo360.accounts.ui.v.MobileRegisterInputFragment;
import com.qihoo360.accounts.ui.v.ModifyEmailViewFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdEmailViewFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdEnterViewFragment;
import com.qihoo360.accounts.ui.v.ModifyPwdViewFragment;
import com.qihoo360.accounts.ui.v.MultiBindViewFragment;
import com.qihoo360.accounts.ui.v.PhonePasswordLoginViewFragment;
import com.qihoo360.accounts.ui.v.PwdCaptchaVerifyViewFragment;
import com.qihoo360.accounts.ui.v.QihooAccountLoginViewFragment;
import com.qihoo360.accounts.ui.v.RegisterEmailActiveViewFragment;
import com.qihoo360.accounts.ui.v.SecWaysFragment;
import com.qihoo360.accounts.ui.v.SmsPhoneViewFragment;
import com.qihoo360.accounts.ui.v.SmsVerifyViewFragment;
import com.qihoo360.accounts.ui.v.VerifySecWayEmailFragment;
import com.qihoo360.accounts.ui.v.WebViewFragment;

/**
 * The account pages' host: each page key the pages open maps to its page class here.
 */
public class AddAccountActivity extends BaseAccountActivity {

    /**
     * All 39 keys are distinct and no fragment class is listed twice, so each key names exactly
     * one page. The keys are plain strings, so the compiler cannot check them: a caller must use
     * the exact spelling from this table.
     */
    @Override
    protected void initPages() {
        // Each key differs from its neighbours only in its suffix. Copy a key from this table
        // rather than retyping it.
        registerPage("qihoo_account_sms_phone_login_view", SmsPhoneViewFragment.class);
        registerPage("qihoo_account_sms_verify_view", SmsVerifyViewFragment.class);
        registerPage("qihoo_account_sms_captcha_verify_view", CaptchaVerifyViewFragment.class);
        // This single key reaches WebViewFragment. Any page that needs that fragment has to open
        // it through this exact string.
        registerPage("qihoo_account_web_view", WebViewFragment.class);
        // Bind and change-bind pages come first. In each pair the key wording matches the class
        // name, for example change_bind_mobile_view maps to ChangeBindPhoneFragment.
        registerPage("qihoo_account_bind_mobile", BindMobileFragment.class);
        registerPage("qihoo_account_multi_bind_view", MultiBindViewFragment.class);
        registerPage("qihoo_account_change_bind_mobile_view", ChangeBindPhoneFragment.class);
        registerPage("qihoo_account_bind_new_mobile_view", BindNewPhoneFragment.class);
        // The three modify-password keys differ only after "modify_password". Keep enter, view and
        // email apart when adding another variant.
        registerPage("qihoo_account_modify_password_enter_view", ModifyPwdEnterViewFragment.class);
        registerPage("qihoo_account_modify_password_view", ModifyPwdViewFragment.class);
        registerPage("qihoo_account_modify_password_email_view", ModifyPwdEmailViewFragment.class);
        registerPage("qihoo_account_bind_email_view", BindEmailViewFragment.class);
        registerPage("qihoo_account_modify_email_view", ModifyEmailViewFragment.class);
        registerPage("qihoo_account_auth_bind", AuthBindViewFragment.class);
        // The umc keys carry the same two letters as their fragment's class name, ct to
        // CTLoginFragment, cm to CMLoginFragment and cu to CULoginFragment. Keep that match when
        // adding another one.
        registerPage("qihoo_account_umc_ct_login_view", CTLoginFragment.class);
        registerPage("qihoo_account_umc_cm_login_view", CMLoginFragment.class);
        registerPage("qihoo_account_umc_cu_login_view", CULoginFragment.class);
        // Keys ending in _input map to an ...InputFragment, and the _info keys map to a
        // ...ViewFragment, so each step of this flow has its own key.
        registerPage("qihoo_account_complete_user_enter_info", CompleteUserInfoEnterViewFragment.class);
        registerPage("qihoo_account_complete_user_input", CompleteUserInfoInputFragment.class);
        registerPage("qihoo_account_complete_user_info", CompleteUserInfoViewFragment.class);
        registerPage("qihoo_account_complete_user_email_input", CompleteUserInfoEmailInputFragment.class);
        registerPage("qihoo_account_complete_user_email_info", CompleteUserInfoEmailViewFragment.class);
        // These three keys lead to three different login fragments. A key and its class must be
        // changed together.
        registerPage("qihoo_account_login_view", QihooAccountLoginViewFragment.class);
        registerPage("qihoo_account_phone_pwd_login_view", PhonePasswordLoginViewFragment.class);
        registerPage("qihoo_account_pwd_captcha_verify_view", PwdCaptchaVerifyViewFragment.class);
        // The register keys follow the same pairing: the _input key maps to the Input fragment,
        // and the bare key maps to the plain fragment.
        registerPage("qihoo_account_mobile_register_input", MobileRegisterInputFragment.class);
        registerPage("qihoo_account_mobile_register", MobileRegisterFragment.class);
        registerPage("qihoo_account_email_register_input", EmailRegisterInputFragment.class);
        registerPage("qihoo_account_email_register", EmailRegisterFragment.class);
        registerPage("qihoo_account_register_email_active", RegisterEmailActiveViewFragment.class);
        // The find-password pages come in two families, the plain ones and the _other ones. Each
        // family has an _input key and a bare key, mapped the same way as the register keys.
        registerPage("qihoo_account_find_password_enter_view", FindPwdEnterViewFragment.class);
        registerPage("qihoo_account_find_pwd_input", FindPwdViewInputFragment.class);
        registerPage("qihoo_account_find_pwd", FindPwdViewFragment.class);
        registerPage("qihoo_account_find_pwd_other_input", FindPwdViewOtherInputFragment.class);
        registerPage("qihoo_account_find_pwd_other", FindPwdViewOtherFragment.class);
        // The remaining keys each stand alone. Adding a page here needs only a new key and its
        // fragment class, with no change to the other hosts.
        registerPage("qihoo_account_select_country", CountrySelectFragment.class);
        registerPage("qihoo_account_flow_bind_mobile_empty", FlowBindMobileEmptyViewFragment.class);
        registerPage("qihoo_account_sec_ways", SecWaysFragment.class);
        registerPage("qihoo_account_verify_sec_way_email", VerifySecWayEmailFragment.class);
    }
}
