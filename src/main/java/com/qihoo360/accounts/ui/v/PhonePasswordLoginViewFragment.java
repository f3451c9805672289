/*
 * Runs a sign-in screen where a phone number, prefixed with a country code, and a password are
 * entered; the presenters named in the annotation drive it through the PhoneLoginView and
 * AuthButtonView methods. onCreateView inflates the layout once and calls initViews, which reads
 * options from the argument bundle to set up the title, the forgotten-password routing, the
 * register link, the agreement checkbox and the more-ways entry. Later calls reuse the same root
 * view after detaching it from its old parent. The presenter wires in actions through
 * setLoginBtnOnClickListener, setCountryAction and showCaptcha, and reads input back through
 * getAccount, getPassword and getCaptcha. A login tap is held back until the agreement is checked;
 * the prompt shown instead can run the same action.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.PhonePasswordLoginPresenter;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.base.view.PhoneLoginView;
import com.qihoo360.accounts.ui.util.PageViewManager;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.TitleController;

import app.qos.TraceReporter;

/**
 * 手机号+密码登录，支持海外手机号登录
 */
@PageHandlers({PhonePasswordLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class PhonePasswordLoginViewFragment extends BasePage implements PhoneLoginView, AuthButtonView {

    private View mRootView;
    private ViewGroup mContainer;
    private PhoneInput mPhoneInputView;
    private CaptchaInput mCaptchaInputView;
    private PasswordInput mPasswordInputView;
    private ProtocolView mProtocolView;
    private Bundle mArgsBundle;

    private View mLoginBtn;
    private TitleController mTitleBar;

    private boolean mFindPwdEnterEnable = false;
    private String mPriFindPwdWay;
    private boolean mPhoneLoginEnable = true;
    private OtherLoginView mAuthLoginDialogView;
    private AuthClickListener mAuthClickListener;

    private void initViews(final Bundle args) {
        // Marks this page as current in the shared bundle; onCreateView writes the same key again
        // on every call, because initViews runs only once.
        args.putString("qihoo_account_current_page", "qihoo_account_phone_pwd_login_view");

        // title bar
        mTitleBar = new TitleController(this, mRootView, args);
        // In full-screen mode the title is set with true as its last argument and the subtitle
        // comes from the default-empty string resource; otherwise only the title is set, with
        // false.
        if (isFullScreen()) {
            mTitleBar.setTitleChecked(mArgsBundle, "qihoo_accounts_phone_pwd_login_title",
                    R.string.qihoo_accounts_phone_password_login_top_title, true);
            String defaultEmpty = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_default_empty);
            mTitleBar.setSubTitle(mArgsBundle, defaultEmpty);
        } else {
            mTitleBar.setTitleChecked(mArgsBundle, "qihoo_accounts_phone_pwd_login_title",
                    R.string.qihoo_accounts_phone_password_login_top_title, false);
        }
        mTitleBar.checkFullPage(args);

        // input phone view
        mPhoneInputView = new PhoneInput(this, mRootView);
        // Starts with an empty country code, so getAccount returns just the typed digits until
        // setLastLoginPhone or updateSelectedCountryInfo supplies a code.
        mPhoneInputView.setCountryCode("");
        // captcha view
        mCaptchaInputView = new CaptchaInput(this, mRootView);
        // input password view
        mPasswordInputView = new PasswordInput(this, mRootView);
        // login btn
        mLoginBtn = mRootView.findViewById(R.id.login_btn);
        // forget pwd entrance
        mFindPwdEnterEnable = args.getBoolean("qihoo_account_find_password_enter_enable", false);
        // Only the exact value pri_email_find_pwd routes the forgot-password tap to the other
        // recovery input; anything else, including a missing key, goes to the mobile one.
        mPriFindPwdWay = args.getString("qihoo_accounts_account_find_pwd_first_way", "pri_mobile_find_pwd");
        mRootView.findViewById(R.id.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the recovery entry page is enabled, the shared bundle is changed to clear
                // qihoo_account_show_find_pwd before that page opens; otherwise the tap goes
                // straight to one of two input pages.
                if (mFindPwdEnterEnable) {
                    mArgsBundle.putBoolean("qihoo_account_show_find_pwd", false);
                    showView("qihoo_account_find_password_enter_view", mArgsBundle);
                } else {
                    if ("pri_email_find_pwd".equals(mPriFindPwdWay)) {
                        showView("qihoo_account_find_pwd_other_input", mArgsBundle);
                    } else {
                        showView("qihoo_account_find_pwd_input", mArgsBundle);
                    }
                }
                TraceReporter.getInstance().report("mobileLogin_forgetPwd_button");
            }
        });


        // The enter key in any of the three fields acts as a tap on the login button, so it passes
        // through the same agreement check.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mPasswordInputView, mCaptchaInputView);

        // login btn status
        InputHelper.enableWhenFilled(mLoginBtn, new InputWidget[]{mPhoneInputView, mPasswordInputView});

        // register link
        TextView regLink = (TextView) mRootView.findViewById(R.id.qihoo_accounts_register_link);

        // When this flag is true the register link is hidden, whatever the add_email and
        // add_mobile values are.
        boolean hideLink = args.getBoolean("qihoo_accounts_account_register_btn_enable", false);
        // Each default equals the constant it is compared with, so noEmail is true when add_email
        // is missing or holds that value, and noMobile likewise. The link shows if either is true:
        // with neither key set both are true and it is visible, and with both keys set to other
        // values it is hidden.
        boolean noEmail = (0xff00 == mArgsBundle
                .getInt("add_email", 0xff00));
        boolean noMobile = (0xff0f == mArgsBundle.getInt(
                "add_mobile", 0xff0f));
        if (hideLink) {
            regLink.setVisibility(View.GONE);
        } else {
            if (noEmail || noMobile) {
                regLink.setVisibility(View.VISIBLE);
            } else {
                regLink.setVisibility(View.GONE);
            }
        }
        setRegisterLink(regLink);

        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        //配置 是否显示协议勾选框
        boolean showProtocolCheckbox = args.getBoolean("qihoo_account_protocol_checkbox_phone_pwd", true);
        boolean isChecked = args.getBoolean("qihoo_account_protocol_checkbox_ischecked", false);
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);
        // If the checkbox is hidden, the agreement counts as accepted, so login taps never open
        // the prompt; when it is shown, its first state follows the ischecked flag, which defaults
        // to unchecked.
        boolean showCheckbox = showProtocolCheckbox;
        mProtocolView.setProtocolVisible(showCheckbox);
        if (!showCheckbox) {
            mProtocolView.setProtocolChecked(true);
        } else if (!isChecked) {
            mProtocolView.setProtocolChecked(false);
        } else {
            mProtocolView.setProtocolChecked(true);
        }
        // The more-ways entry defaults to visible when the key is absent.
        if (args.getBoolean("qihoo_account_other_login_ways_enable", true)) {
            mRootView.findViewById(R.id.qihoo_accounts_umc_more_way).setVisibility(
                    View.VISIBLE);
            mRootView.findViewById(R.id.qihoo_accounts_umc_more_way)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyboardUtils.hideKeyboard(mActivity);
                            if (mArgsBundle != null) {
                                // Copies the current checkbox state into the bundle before the
                                // other-login page opens, so the bundle handed to it carries the
                                // user's latest choice.
                                mArgsBundle.putBoolean("qihoo_account_protocol_checkbox_ischecked", mProtocolView.isProtocolChecked());
                            }
                            showDialogView(mArgsBundle);
                            TraceReporter.getInstance().report("mobileLogin_moreLogin_button");
                        }
                    });
        } else {
            mRootView.findViewById(R.id.qihoo_accounts_umc_more_way).setVisibility(View.GONE);
        }

        mPhoneLoginEnable = args.getBoolean("qihoo_accounts_account_phone_login_enable", true);
        // A tap on blank space in the page hides the keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(mActivity, mRootView);
            }
        });
    }

    // Labels the link and decides the registration page at tap time, reading mArgsBundle then
    // rather than when the link was created.
    private void setRegisterLink(final TextView regLink) {
        final String regLinkText = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_register_link_end);
        regLink.setText(regLinkText);
        regLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean noEmail = (0xff00 == mArgsBundle.getInt(
                        "add_email", 0xff00));
                boolean noMobile = (0xff0f == mArgsBundle.getInt(
                        "add_mobile", 0xff0f));
                // register link
                String regWay = mArgsBundle.getString("qihoo_accounts_account_register_first_way", "pri_mobile_reg");
                // If add_mobile holds anything but the default value, the email registration page
                // opens even when add_email is also set; failing that, a non-default add_email
                // opens mobile registration. Only when both are at their defaults does regWay
                // choose, and a regWay matching neither known value opens nothing but is still
                // reported.
                if (noEmail == false || noMobile == false) {
                    if (noMobile == false) {
                        showView("qihoo_account_email_register_input", mArgsBundle);
                    } else if (noEmail == false) {
                        showView("qihoo_account_mobile_register_input", mArgsBundle);
                    }
                } else {
                    if ("pri_email_reg".equals(regWay)) {
                        showView("qihoo_account_email_register_input", mArgsBundle);
                    } else if ("pri_mobile_reg".equals(regWay)) {
                        showView("qihoo_account_mobile_register_input", mArgsBundle);
                    }
                }

                TraceReporter.getInstance().report("mobileLogin_register_button");
            }
        });
    }

    // The other-login page is hosted by the container's grandparent when the page is not full-page
    // and by its direct parent otherwise. The result is cast to OtherLoginView, so that page name
    // must map to that type. The stored listener is then passed on so taps there reach whoever
    // called setAuthClickListener.
    private void showDialogView(Bundle args) {
        if (args == null) {
            return;
        }
        ViewGroup mParent;
        if (!args.getBoolean("qihoo_account_is_full_page", false)) {
            mParent = (ViewGroup) (mContainer.getParent().getParent());
        } else {
            mParent = (ViewGroup) (mContainer.getParent());
        }
        mAuthLoginDialogView = (OtherLoginView) PageViewManager.getInstance().showPage(this, mParent, "qihoo_account_other_login_dialog_view", args);
        mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
    }

    // There is no null check on args here, unlike showDialogView. The prompt is hosted by the
    // container itself when not full-page and by its parent otherwise.
    private void showLicenseDialogView(Bundle args, final ActionCallback loginAction) {
        ViewGroup mParent;
        if (!args.getBoolean("qihoo_account_is_full_page", false)) {
            mParent = mContainer;
        } else {
            mParent = (ViewGroup) (mContainer.getParent());
        }
        LicensePromptView dialog = (LicensePromptView) PageViewManager.getInstance().showPage(this,
                mParent, "qihoo_account_license_prompt_view", args);
        dialog.setOnClickEvent(new CommonPromptView.ClickListener() {
            @Override
            public void onClick(View v, int id) {
                // Only id 2 acts: it runs the held-back login action and then ticks the checkbox,
                // so the next login tap goes straight through; any other id leaves both untouched.
                if (id == 1) {

                } else if (id == 2) {

                    if (loginAction != null) {
                        loginAction.call();
                    }
                    if (mProtocolView != null) {
                        mProtocolView.setProtocolChecked(true);
                    }
                }
            }
        });
    }

    @Override
    public String getAccount() {
        // Whitespace is trimmed from both ends and the country code is prefixed. For example, code
        // +44 with input " 7000 " gives +447000. An empty input returns an empty string rather
        // than the bare code.
        String inputAccount = mPhoneInputView.getText().trim();
        if (TextUtils.isEmpty(inputAccount)) {
            return "";
        }
        return mPhoneInputView.getCountryCode() + inputAccount;
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText().trim();
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getText().trim();
    }

    @Override
    public String getPhoneNumber() {
        // Unlike getAccount, this value is neither trimmed nor prefixed with the country code.
        return mPhoneInputView.getText();
    }

    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void onBackPressed() {
        // When getBackPressState returns false, the other-login page is removed; otherwise only
        // the close event is reported.
        if (!getBackPressState()) {
            PageViewManager.getInstance().removePage(this, "qihoo_account_other_login_dialog_view");
        } else {
            TraceReporter.getInstance().report("one_ct_close_button");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {

        mArgsBundle = args;
        mContainer = container;
        // Inflates and initialises only on the first call. Later calls detach the kept view from
        // its old parent, because Android refuses to add a view that already has a parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_phone_password_login, container, false);
            initViews(args);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        // initViews writes to args without a check, so the first call needs a non-null bundle;
        // only later calls tolerate null.
        if (null != args) {
            args.putString("qihoo_account_current_page", "qihoo_account_phone_pwd_login_view");
        }

        return mRootView;
    }


    @Override
    public void setAuthClickListener(AuthClickListener listener) {
        // The listener is kept so showDialogView can hand it to pages opened later, and it is
        // pushed now to an other-login page that is already open.
        mAuthClickListener = listener;
        if (mAuthLoginDialogView != null) {
            mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
        }
    }

    @Override
    public void setCountryAction(ActionCallback action) {
        mPhoneInputView.setCountryCodeListener(action);
    }

    @Override
    public void setLastLoginPhone(String defaultCountryCode, String defaultIso, String phoneNum) {
        mPhoneInputView.setCountryCode(defaultCountryCode);
        mPhoneInputView.setText(phoneNum);
        InputHelper.moveCursorToEnd(mPhoneInputView.getEditText());
        // Focus moves to the password field only when a stored number was filled in.
        if (!TextUtils.isEmpty(phoneNum)) {
            InputHelper.focusView(mPasswordInputView.getEditText());
        }
    }

    @Override
    public void setLoginBtnOnClickListener(final ActionCallback action) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the agreement unchecked, the tap opens the prompt, hides the keyboard and
                // returns. The action then runs only from the prompt's id 2 choice, and no
                // login-button trace is sent on that path.
                if (!isProtocolChecked()) {
                    showLicenseDialogView(mArgsBundle, action);
                    KeyboardUtils.hideKeyboard(mActivity);
                    return;
                }
                action.call();
                TraceReporter.getInstance().report("mobileLogin_login_button");
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ActionCallback action) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setCaptchaClickListener(action);
    }

    @Override
    public void showCaptchaView(Bundle args) {
        // Both branches clear qihoo_account_be_cover, and qihoo_account_is_full_page mirrors
        // isFullScreen; the captcha page reads the latter to show or hide its translucent layer.
        // The caller's bundle is modified in place.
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
    public void updateSelectedCountryInfo(String defaultCountryCode, String defaultIso) {
        mPhoneInputView.setCountryCode(defaultCountryCode);
    }
}
