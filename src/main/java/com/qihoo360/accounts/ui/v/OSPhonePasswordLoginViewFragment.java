/*
 * Shows the overseas phone-and-password login page for the handler class named in @PageHandlers.
 * onCreateView inflates and initializes the views once, reuses them on later calls, and each time
 * tags the shared argument bundle with this page's identifier. The handler installs the login
 * action and country picker, pre-fills the last phone used, and reads back the account, password
 * and protocol state. getAccount joins the country code to the trimmed number. Captchas are not
 * drawn here: getCaptcha returns an empty string and showCaptchaView opens a separate page
 * instead.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.PhoneLoginView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.PhonePasswordLoginPresenter;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.TitleController;

import app.qos.TraceReporter;

@PageHandlers(PhonePasswordLoginPresenter.class)
public class OSPhonePasswordLoginViewFragment extends BasePage implements PhoneLoginView {

    private View mRootView;
    private TitleController mTitleBar;
    private PasswordInput mPasswordInputView;
    private PhoneInput mPhoneInputView;
    private ProtocolView mProtocolView;
    private View mLoginBtn;
    private Bundle mArgsBundle;
    /**
     * Read from the arguments at the end of initViews. The forgot-password click reads it only
     * when tapped, so it always sees the stored value.
     */
    private boolean mFindPwdEnterEnable = false;

    @Override
    public String getCaptcha() {
        return "";
    }

    private void initViews(final Bundle extras) {
        mTitleBar = new TitleController(this, mRootView, extras);
        if (isFullScreen()) {
            mTitleBar.setTitleChecked(mArgsBundle, "qihoo_accounts_phone_pwd_login_title", R.string.qihoo_accounts_phone_password_login_top_title, true);
            String subTitle =ResourceUtils.getString(mActivity, R.string.qihoo_accounts_default_empty);
            mTitleBar.setSubTitle(mArgsBundle,subTitle);
        } else {
            mTitleBar.setTitleChecked(mArgsBundle, "qihoo_accounts_phone_pwd_login_title", R.string.qihoo_accounts_phone_password_login_top_title, false);
        }
        mTitleBar.checkFullPage(extras);
        mPhoneInputView = new PhoneInput(this, mRootView);
        // The country code starts empty until setLastLoginPhone or updateSelectedCountryInfo
        // supplies one, so getAccount adds no prefix before then.
        mPhoneInputView.setCountryCode("");
        mPasswordInputView = new PasswordInput(this, mRootView);
        mLoginBtn = mRootView.findViewById(R.id.login_btn);
        View forgetPwd = mRootView.findViewById(R.id.qihoo_accounts_forget_pwd);
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written into mArgsBundle itself, so it stays in the shared bundle
                // for any page opened later with it.
                if (mFindPwdEnterEnable) {
                    mArgsBundle.putBoolean("qihoo_account_show_find_pwd", false);
                    showView("qihoo_account_find_password_enter_view", mArgsBundle);
                } else {
                    showView("qihoo_account_find_pwd_input", mArgsBundle);
                }
                TraceReporter.getInstance().report("mobileLogin_forgetPwd_button");
            }
        });
        // Enter in either the phone or the password field clicks the login button and runs the
        // handler's login action.
        InputHelper.bindEnterKey(
                mActivity,
                new InputHelper.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        mLoginBtn.performClick();
                    }
                }, mPhoneInputView, mPasswordInputView
        );

        InputHelper.enableWhenFilled(mLoginBtn, mPhoneInputView, mPasswordInputView);
        String licenseUrl = extras.getString("qihoo_account_license_url");
        String privacyUrl = extras.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);
        mFindPwdEnterEnable = extras.getBoolean("qihoo_account_find_password_enter_enable", false);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mArgsBundle = args;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_overseas_phone_password_login, container, false);
            initViews(args);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        // Runs on both fresh and reused views, so the bundle always names this page as current
        // after creation.
        if (args != null) {
            args.putString("qihoo_account_current_page", "qihoo_account_overseas_phone_pwd_login_view");
        }
        return mRootView;
    }

    @Override
    public void setLoginBtnOnClickListener(final ActionCallback loginAction) {
        // The action runs first, then the click event is reported. A later call replaces this
        // listener.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAction.call();
                TraceReporter.getInstance().report("mobileLogin_login_button");
            }
        });
    }

    @Override
    public void setLastLoginPhone(String countryCode, String regionCode, String phone) {
        mPhoneInputView.setCountryCode(countryCode);
        mPhoneInputView.setText(phone);
        InputHelper.moveCursorToEnd(mPhoneInputView.getEditText());
        if (!TextUtils.isEmpty(phone)) {
            InputHelper.focusView(mPasswordInputView.getEditText());
        }
    }

    @Override
    public void updateSelectedCountryInfo(String regionCode, String serverRegionCode) {
        mPhoneInputView.setCountryCode(regionCode);
    }

    @Override
    public void setCountryAction(ActionCallback countryAction) {
        mPhoneInputView.setCountryCodeListener(countryAction);
    }

    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void showCaptchaView(Bundle args) {
        // Both branches clear the cover flag and pass on this page's full-screen state. The
        // request then goes to the separate image-captcha page.
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_pwd_captcha_verify_view", args);
        TraceReporter.getInstance().report("mobileLogin_showPicCapcha_jk");
    }

    @Override
    public void showCaptcha(Bitmap bitmap, final ActionCallback flushAction) {
    }

    /**
     * Surrounding spaces are trimmed before the emptiness check. For example, code "1" with text "
     * 2345 " gives "12345". A blank or all-space entry returns "" with no code attached.
     */
    @Override
    public String getAccount() {
        String phone = mPhoneInputView.getText().trim();
        if (TextUtils.isEmpty(phone)) {
            return "";
        } else {
            String countryCode = mPhoneInputView.getCountryCode();
            return countryCode + phone;
        }
    }

    @Override
    public String getPassword() {
        // Trimmed, unlike getPhoneNumber, which returns the raw input text.
        return mPasswordInputView.getText().trim();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getText();
    }
}
