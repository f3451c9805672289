/*
 * Builds the account and password login page. onCreateView inflates the layout once and keeps the
 * root view across later calls, and initViews sets up the page from flags in the arguments bundle:
 * the title, account hint, forgot-password, other-login-ways, register link, inputs and protocol
 * checkbox. The two presenters named in PageHandlers drive the page through the LoginView and
 * AuthButtonView methods below, reading account, password and captcha and installing the login
 * callback. A login click checks the protocol box first; if it is unchecked, a license prompt is
 * shown, and its confirm path runs the same callback. Every navigation handler shares and writes
 * to mArgsBundle.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.QihooAccountLoginPresenter;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.view.LoginView;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.util.PageViewManager;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;
import com.qihoo360.accounts.ui.widget.QHRelativeLayout;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.TitleController;

import account.sdk.core.util.text.AccountTypeChecker;
import app.qos.AccountInfo;
import app.qos.TraceReporter;

/**
 * Email，手机，用户名登录
 */
@PageHandlers({
        // Both presenters drive this one view, which is why the class implements both
        // LoginView and AuthButtonView.
        QihooAccountLoginPresenter.class,
        AuthLoginByAutoCompleteInfoPresenter.class
})
public class QihooAccountLoginViewFragment extends BasePage implements LoginView, AuthButtonView {

    // The bundle given to onCreateView; click handlers write flags into it and pass it to the next
    // page, so it must be set before any handler fires.
    private Bundle mArgsBundle;

    private View mRootView;
    private View mLoginBtn;
    private TextView mRegisterLinkTV;
    private ViewGroup mContainer;
    private QAccountEditText mQAccountEdit;
    // Defaults to true. When the argument turns it off, the account hint asks for an email, login
    // validates the account as an email, and registration with both kinds available opens email
    // registration.
    private boolean mPhoneLoginEnable = true;
    // When true, forgot-password opens a single entry page; otherwise the preferred find-password
    // way picks between two input pages.
    private boolean mFindPwdEnterEnable = false;
    // Set only when the other-login dialog is shown and null until then, so setAuthClickListener
    // stores its listener for later.
    private OtherLoginView mAuthLoginDialogView;
    private AuthClickListener mAuthClickListener;

    private AccountInput mAccountInputView;
    private CaptchaInput mCaptchaInputView;
    private PasswordInput mPasswordInputView;

    private ProtocolView mProtocolView;

    // Expects mRootView to be inflated and mArgsBundle to be set; args is the same bundle that
    // onCreateView received. mProtocolView is created last, yet the other-login click reads it,
    // which works only because clicks arrive after setup ends.
    private void initViews(Bundle args) {
        args.putString("qihoo_account_current_page", "qihoo_account_login_view");
        initFullConfigure(isFullScreen());
        TitleController titleBar = new TitleController(this, mRootView, args);
        if (isFullScreen()) {
            titleBar.setTitleChecked(mArgsBundle, "qihoo_accounts_account_login_title",
                    R.string.qihoo_accounts_login_welcome_top_title, true);
            String mFindNewPwdSub = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_default_empty);
            titleBar.setSubTitle(mArgsBundle, mFindNewPwdSub);
        } else {
            titleBar.setTitleChecked(mArgsBundle, "qihoo_accounts_account_login_title",
                    R.string.qihoo_accounts_login_top_title, false);
        }
        titleBar.checkFullPage(args);

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mActivity, mRootView);
            }
        });

        mQAccountEdit = (QAccountEditText) mRootView.findViewById(R.id.qihoo_accounts_zhang_hao);
        final View layoutV = mRootView.findViewById(R.id.qihoo_accounts_text_layout);
        // The layout width is not known until it is measured, so the drop-down width is set on the
        // first pre-draw with a non-zero width, and then the listener removes itself. Returning
        // true lets every draw go ahead.
        layoutV.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (layoutV.getMeasuredWidth() == 0) {
                    return true;
                }
                mQAccountEdit.setDropDownWidth(layoutV.getMeasuredWidth());
                mQAccountEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutV.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // The resource string is a pipe-separated list. If any entry is a substring of the title
        // bar's isDoubleClick value, the generic account hint is used; otherwise the _360_hint
        // string is used. For example, the list "a|b" with the value "xb" picks the generic hint.
        String[] loginComp = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_comp).split("\\|");
        String s = titleBar.isDoubleClick();
        boolean booleanComp = false;

        for (String str : loginComp) {
            if (s.contains(str)) {
                booleanComp = true;
                break;
            }
        }

        if (!booleanComp) {
            mQAccountEdit.setHintText(R.string.qihoo_accounts_login_account_360_hint);
        } else {
            mQAccountEdit.setHintText(R.string.qihoo_accounts_login_account_hint);
        }

        // This check runs after the hint choice above, so disabled phone login replaces either
        // hint with the email hint.
        mPhoneLoginEnable = args.getBoolean("qihoo_accounts_account_phone_login_enable", true);
        if (!mPhoneLoginEnable) {
            mQAccountEdit.setHintText(R.string.qihoo_accounts_register_email_input_hint);
        }

        mQAccountEdit.setLoginStatBoolean(true);

        mFindPwdEnterEnable = args.getBoolean("qihoo_account_find_password_enter_enable", false);
        // On the entry-page path, qihoo_account_show_find_pwd is set to false first. Otherwise the
        // first-way string, which defaults to the mobile value, decides: only "pri_email_find_pwd"
        // opens the other-input page, and any other value opens the plain input page.
        mRootView.findViewById(R.id.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mFindPwdEnterEnable) {
                    mArgsBundle.putBoolean("qihoo_account_show_find_pwd", false);
                    showView("qihoo_account_find_password_enter_view", mArgsBundle);
                } else {
                    String findPasswordFirst = mArgsBundle.getString("qihoo_accounts_account_find_pwd_first_way",
                            "pri_mobile_find_pwd");
                    if ("pri_email_find_pwd".equals(findPasswordFirst)) {
                        showView("qihoo_account_find_pwd_other_input", mArgsBundle);
                    } else {
                        showView("qihoo_account_find_pwd_input", mArgsBundle);
                    }
                }
                TraceReporter.getInstance().report("accountLogin_forgetPwd_button");
            }
        });

        boolean otherLoginWaysEnable = args.getBoolean("qihoo_account_other_login_ways_enable", true);

        if (otherLoginWaysEnable) {
            mRootView.findViewById(R.id.qihoo_accounts_other_login_ways).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.qihoo_accounts_other_login_ways).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(mActivity);
                    if (mArgsBundle != null) {
                        // Copies the current checkbox state into the bundle so that the
                        // other-login dialog page receives it.
                        mArgsBundle.putBoolean("qihoo_account_protocol_checkbox_ischecked", mProtocolView.isProtocolChecked());
                    }
                    showDialogView(mArgsBundle);
                    TraceReporter.getInstance().report("accountLogin_moreLogin_button");
                }
            });
        } else {
            mRootView.findViewById(R.id.qihoo_accounts_other_login_ways).setVisibility(View.GONE);
        }

        mAccountInputView = new AccountInput(this, mRootView);
        mCaptchaInputView = new CaptchaInput(this, mRootView);
        mPasswordInputView = new PasswordInput(this, mRootView);

        mLoginBtn = mRootView.findViewById(R.id.login_btn);
        mRegisterLinkTV = (TextView) mRootView.findViewById(R.id.qihoo_accounts_register_link);

        boolean otherRegisterBtnEnable = args.getBoolean("qihoo_accounts_account_register_btn_enable", false);
        // Each flag is true when the bundle holds the same number as its default, which includes
        // the key being absent. The link is hidden when the register-button argument is on, or
        // when both flags are false.
        boolean email_hasAdd = (65280
                == mArgsBundle.getInt("add_email", 65280)) ? true : false;
        boolean mobile_hasAdd = (65295
                == mArgsBundle.getInt("add_mobile", 65295)) ? true : false;
        if (otherRegisterBtnEnable) {
            mRegisterLinkTV.setVisibility(View.GONE);
        } else {
            if (!email_hasAdd && !mobile_hasAdd) {
                mRegisterLinkTV.setVisibility(View.GONE);
            } else {
                mRegisterLinkTV.setVisibility(View.VISIBLE);
            }
        }

        setRegisterLink();
        // Pressing enter in any of the three inputs performs a login button click, so it goes
        // through the same protocol check and callback.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mLoginBtn.performClick();
            }
        }, mAccountInputView, mPasswordInputView, mCaptchaInputView);

        // Links the login button to the account and password inputs only; the captcha input is not
        // passed.
        InputHelper.enableWhenFilled(mLoginBtn, new InputWidget[]{mAccountInputView, mPasswordInputView});

        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        boolean licenseEnable = args.getBoolean("qihoo_account_protocol_checkbox_account", true);
        boolean isCheckBox = args.getBoolean("qihoo_account_protocol_checkbox_ischecked", false);

        // When the protocol row is hidden, it is pre-checked so that it does not trigger the
        // license prompt. When the row is shown, it starts from the flag in args, such as the one
        // written by the other-login click.
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);
        mProtocolView.setProtocolVisible(licenseEnable);
        if (!licenseEnable) {
            mProtocolView.setProtocolChecked(true);
        } else {
            if (isCheckBox) {
                mProtocolView.setProtocolChecked(true);
            } else {
                mProtocolView.setProtocolChecked(false);
            }
        }
    }

    // Places the other-login-ways row by vertical percent: 0.25 in the embedded layout and 0.4 in
    // full screen. The row's layout params must be QHRelativeLayout.PercentLayoutParams, or the
    // cast throws.
    public void initFullConfigure(boolean isFullView) {
        View mOtherLoginWays = mRootView.findViewById(R.id.qihoo_accounts_other_login_ways);
        QHRelativeLayout.PercentLayoutParams params = (QHRelativeLayout.PercentLayoutParams) mOtherLoginWays.getLayoutParams();

        if (!isFullView) {
            params.verticalPercent = 0.25;
        } else {
            params.verticalPercent = 0.4;
        }
        mOtherLoginWays.setLayoutParams(params);
    }

    // The add flags and the first-way string are read from mArgsBundle at click time, so changes
    // to the bundle after setup take effect.
    private void setRegisterLink() {
        String registerLinkEnd = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_register_link_end);
        mRegisterLinkTV.setText(registerLinkEnd);
        mRegisterLinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean hasEmailAdd = (65280
                        == mArgsBundle.getInt("add_email", 65280)) ? true : false;
                boolean hasMobileAdd = (65295
                        == mArgsBundle.getInt("add_mobile", 65295)) ? true : false;
                String registerFirstWay = mArgsBundle.getString("qihoo_accounts_account_register_first_way",
                        "pri_mobile_reg");

                // With both flags true, disabled phone login forces email registration. Otherwise
                // "pri_email_reg" opens email registration and "pri_mobile_reg" opens mobile
                // registration; any other value opens nothing, but the click is still reported. In
                // the else branch, a false mobile flag opens email registration (this includes
                // both flags being false), and a false email flag alone opens mobile registration.
                if (hasEmailAdd && hasMobileAdd) {
                    if (!mPhoneLoginEnable) {
                        showView("qihoo_account_email_register_input", mArgsBundle);
                    } else {
                        if ("pri_email_reg".equals(registerFirstWay)) {
                            showView("qihoo_account_email_register_input", mArgsBundle);
                        } else if ("pri_mobile_reg".equals(registerFirstWay)) {
                            showView("qihoo_account_mobile_register_input", mArgsBundle);
                        }
                    }
                } else {
                    if (!hasMobileAdd) {
                        showView("qihoo_account_email_register_input", mArgsBundle);
                    } else if (!hasEmailAdd) {
                        showView("qihoo_account_mobile_register_input", mArgsBundle);
                    }
                }
                TraceReporter.getInstance().report("accountLogin_register_button");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While getBackPressState() is false, back removes the other-login dialog page; when it is
        // true, only the close event is reported.
        if (!this.getBackPressState()) {
            PageViewManager.getInstance().removePage(this, "qihoo_account_other_login_dialog_view");
        } else {
            TraceReporter.getInstance().report("one_ct_close_button");
        }
    }

    // Attaches the dialog above the container: to the grandparent in the embedded layout and to
    // the parent in full-page mode. The stored listener is passed on at once, so a listener set
    // earlier is not lost.
    private void showDialogView(Bundle args) {
        ViewGroup messageParent;
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page",
                false);
        if (!isFullPage) {
            messageParent = (ViewGroup) mContainer.getParent().getParent();
        } else {
            messageParent = (ViewGroup) mContainer.getParent();
        }
        mAuthLoginDialogView = (OtherLoginView) PageViewManager.getInstance().showPage(this, messageParent, "qihoo_account_other_login_dialog_view", args);
        mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
    }

    // Unlike the other-login dialog, the license prompt attaches to mContainer itself when the
    // page is not full page.
    private void showLicenseDialogView(Bundle args, final ActionCallback callback) {
        ViewGroup messageParent;
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page",
                false);
        if (!isFullPage) {
            messageParent = (ViewGroup) mContainer;
        } else {
            messageParent = (ViewGroup) mContainer.getParent();
        }
        LicensePromptView licenseDialogView = (LicensePromptView) PageViewManager.getInstance().showPage(this, messageParent, "qihoo_account_license_prompt_view", args);
        licenseDialogView.setOnClickEvent(new CommonPromptView.ClickListener() {
            @Override
            public void onClick(View v, int ret) {
                // Result 1 only closes the prompt, and other codes do nothing. Result 2 runs the
                // pending login callback and then ticks the box. This path does not run the email
                // check or trackLoginType the way a direct click does.
                switch (ret) {
                    case 1:
                        break;

                    case 2:
                        if (callback != null) {
                            callback.call();
                        }
                        if (mProtocolView != null) {
                            mProtocolView.setProtocolChecked(true);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Uses savedInstanceState as the page's arguments bundle.
        mArgsBundle = savedInstanceState;
        mContainer = container;
        // The view is inflated and initialised only on the first call. Later calls reuse it and
        // detach it from its old parent, because a view can have only one parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_qihoo_account_login_view, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent p = mRootView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(mRootView);
            }
        }

        // The current-page key is written again on every call, not only on the first.
        if (savedInstanceState != null) {
            savedInstanceState.putString("qihoo_account_current_page", "qihoo_account_login_view");
        }
        return mRootView;
    }

    @Override
    public String getAccount() {
        return mAccountInputView.getText();
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getText();
    }

    @Override
    public void setAccount(String account) {
        mAccountInputView.setText(account);
    }

    @Override
    public void setPassword(String password) {
        mPasswordInputView.setText(password);
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public void setLoginBtnOnClickListener(final ActionCallback callback) {
        // Steps run in this order: protocol check, then email validation only when phone login is
        // disabled, then the callback, then tracking. An invalid email returns before the callback
        // runs.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isProtocolChecked()) {
                    showLicenseDialogView(mArgsBundle, callback);
                    KeyboardUtils.hideKeyboard(mActivity);
                } else {
                    if (!mPhoneLoginEnable) {
                        String account = getAccount();
                        if (!FormValidator.validateEmail(mActivity, account)) {
                            return;
                        }
                    }

                    if (callback != null) {
                        callback.call();
                    }

                    trackLoginType();
                }
            }
        });
    }

    // Classifies the typed account for reporting. A checkEmail result of 0 reports the mail event.
    // Otherwise, 5 to 15 digits such as "12345678" report the mobile event, and anything else,
    // such as "user_1", reports the account event.
    private void trackLoginType() {
        int isEmail = AccountTypeChecker.checkEmail(getAccount());
        if (isEmail == 0) {
            TraceReporter.getInstance().report("accountLogin_mailLogin_button");
        } else {
            if (getAccount().matches("^\\d{5,15}$")) {
                TraceReporter.getInstance().report("accountLogin_mobileLogin_button");
            } else {
                TraceReporter.getInstance().report("accountLogin_accountLogin_button");
            }
        }
    }

    @Override
    public void showCaptcha(Bitmap bmp, ActionCallback reCaptchaCallback) {
        mCaptchaInputView.showCaptcha(bmp);
        mCaptchaInputView.setCaptchaClickListener(reCaptchaCallback);
    }

    @Override
    public void showCaptchaView(Bundle args) {
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_pwd_captcha_verify_view", args);
        TraceReporter.getInstance().report("accountLogin_showPicCaptcha_jk");
    }

    @Override
    public void showLastLoggedAccount(boolean showSoftKeyBoard) {
        mQAccountEdit.showLastLoggedAccount(showSoftKeyBoard);
        if (!TextUtils.isEmpty(mQAccountEdit.getText().toString())) {
            InputHelper.focusView(mPasswordInputView.getEditText());
        }
    }

    @Override
    public void updateSavedAccounts(AccountInfo[] accounts) {
        mQAccountEdit.setSavedAccounts(accounts);
    }

    @Override
    public void setAuthClickListener(AuthClickListener authClickListener) {
        this.mAuthClickListener = authClickListener;
        if (mAuthLoginDialogView != null) {
            mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
        }
    }

    @Override
    public void focusPasswordView() {
        if (!TextUtils.isEmpty(mQAccountEdit.getText().toString())) {
            InputHelper.focusView(mPasswordInputView.getEditText());
        }
    }

    @Override
    public void onLoginSuccess() {
        mQAccountEdit.onLoginSuccess();
    }

    // Requires initViews to have run, because mProtocolView is created there.
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }
}
