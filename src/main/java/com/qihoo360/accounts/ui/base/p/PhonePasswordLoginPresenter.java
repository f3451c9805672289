/*
 * Handles login with a phone number and password. onCreate picks the starting country and
 * prefilled phone: the default country, replaced by the last saved phone entry when the
 * show_last_account flag is set and the last login type was "PhonePwd", or else by a saved country
 * string. The country picker opens with request code 17, and onActivityResult stores the chosen
 * country. On success the phone, country and login type are saved, so a later onCreate can prefill
 * them, then the base success handling runs and the login type is added to history.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.request.model.LoginResult;
import app.qos.TraceReporter;
import com.qihoo360.accounts.ui.base.cache.AccountEntry;
import com.qihoo360.accounts.ui.base.cache.AccountListCache;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.helper.AccountHistory;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.view.PhoneLoginView;

/**
 * 手机密码登录
 */
public class PhonePasswordLoginPresenter extends BasePasswordLoginPresenter<PhoneLoginView> {

    private CountryInfo mCountry;
    private AccountListCache mPhoneLastLoginSaver;
    private SimpleStringCache mlastLoginCountrySaver;

    @Override
    protected void requestCaptcha() {
        // Packs the current country, phone number and password, with an empty third value, into
        // the captcha screen's arguments.
        Bundle args = PwdCaptchaVerifyPresenter.createArguments(
                mCountry,
                mView.getPhoneNumber(),
                "",
                mView.getPassword());
        args.putBoolean("qihoo_account_be_cover", false);
        // Copies the find-password flags from the launch arguments, defaulting to false and
        // "pri_mobile_find_pwd" when absent.
        args.putBoolean("qihoo_account_find_password_enter_enable", mArgsBundle.getBoolean("qihoo_account_find_password_enter_enable", false));
        args.putString("qihoo_accounts_account_find_pwd_first_way", mArgsBundle.getString("qihoo_accounts_account_find_pwd_first_way", "pri_mobile_find_pwd"));
        mView.showCaptchaView(args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 17 matches the one used for the country picker in onResume; data must then
        // be non-null and carry a CountryInfo under "data".
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            CountryInfo country = data.getParcelableExtra("data");
            mCountry = country;
            mView.updateSelectedCountryInfo(mCountry.getCountryCode(), mCountry.getCountryName());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 默认国家
        mCountry = CountryPrefs.getDefaultCountry(mActivity);

        // Country and Phone Saver
        mPhoneLastLoginSaver = new AccountListCache(mActivity);
        AccountEntry phoneUserInfo = mPhoneLastLoginSaver.load();

        mlastLoginCountrySaver = new SimpleStringCache(mActivity);

        boolean showSavedPhone = savedInstanceState.getBoolean("show_last_account");
        // Both must hold: for example, with the flag set but a different saved login type, the
        // else branch runs instead.
        boolean isShowLastAccount = showSavedPhone &&
                "PhonePwd".equals(new SecondStringCache(mActivity).load());
        if (isShowLastAccount && phoneUserInfo != null) {
            // 显示手机号码
            CountryInfo country = phoneUserInfo.getAccount();
            // The saved country becomes the current selection; the view is filled only when both
            // the country and the phone number are present.
            mCountry = country;
            String phoneNumber = phoneUserInfo.getPhone();

            if (country != null && !TextUtils.isEmpty(phoneNumber)) {
                mView.setLastLoginPhone(country.getCountryCode(), country.getCountryName(), phoneNumber);
            }
        } else {
            //显示国家code信息
            if (!TextUtils.isEmpty(mlastLoginCountrySaver.load())) {
                // Builds a country from the saved string as its second value, with a pattern
                // accepting optional leading spaces followed by 5 to 15 digits, and leaves the
                // phone field empty.
                mCountry = new CountryInfo("", mlastLoginCountrySaver.load(), "\\s*[0-9]{5,15}", "");
                mView.setLastLoginPhone(mCountry.getCountryCode(), mCountry.getCountryName(), "");
            }
        }

        // 后台监控：页面 启动 和 结束
        TraceReporter.getInstance().onPageStart("login_mobile_page");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 后台监控：页面 启动 和 结束
        TraceReporter.getInstance().onPageEnd("login_mobile_page");
    }

    @Override
    public void onResume() {
        super.onResume();

        // 选择国家
        mView.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                // Request code 17 routes the picker's result back to onActivityResult.
                showView("qihoo_account_select_country", null, 17);
                TraceReporter.getInstance().report("mobileLogin_region_button");
            }
        });
    }

    @Override
    public void onSuccess(LoginResult tokenInfo) {
        if (mPhoneLastLoginSaver != null) {
            // Stores the entered phone with the current country and marks "PhonePwd" as the last
            // login type; onCreate needs both to prefill the phone next time.
            mPhoneLastLoginSaver.save(new AccountEntry(mView.getPhoneNumber(), mCountry));
        }
        new SecondStringCache(mActivity).save("PhonePwd");

        super.onSuccess(tokenInfo);

        // Store User's Recent Login Info
        new AccountHistory(mActivity).addLoginType("PhonePwd");
    }
}
