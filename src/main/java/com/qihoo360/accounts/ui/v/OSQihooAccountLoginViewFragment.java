/*
 * Shows the overseas account/email-and-password login page for the handler class named in
 * @PageHandlers. initViews builds the title, lets a tap on the background hide the keyboard, sizes
 * the saved-account dropdown once layout is measured, routes forgot-password taps, and creates the
 * inputs and protocol view. onCreateView runs it only on first inflation and tags the shared
 * bundle with this page's identifier. A login click validates the account as an email before
 * calling the handler's action and reporting a login-type trace event. Saved-account data and
 * login success are forwarded to the QAccountEditText, and back presses remove a named page
 * through PageViewManager.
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

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.LoginView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.QihooAccountLoginPresenter;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.util.PageViewManager;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;
import com.qihoo360.accounts.ui.widget.TitleController;

import app.qos.AccountInfo;
import app.qos.TraceReporter;
import account.sdk.core.util.text.AccountTypeChecker;

@PageHandlers(QihooAccountLoginPresenter.class)
public class OSQihooAccountLoginViewFragment extends BasePage implements LoginView {

    private View mRootView;
    private QAccountEditText mQAccountEdit;
    private AccountInput mAccountInputView;
    private PasswordInput mPasswordInputView;
    private ProtocolView mProtocolView;
    private View mLoginBtn;
    private Bundle mArgsBundle;
    private boolean mFindPwdEnterEnable = false;

    @Override
    public String getCaptcha() {
        return "";
    }

    private void initViews(Bundle args) {
        TitleController title = new TitleController(this, mRootView, args);
        // Full-screen mode uses the welcome title and an empty subtitle; otherwise the plain top
        // title is used.
        if (isFullScreen()) {
            title.setTitleChecked(mArgsBundle, "qihoo_accounts_account_login_title",
                    R.string.qihoo_accounts_login_welcome_top_title, true);
            String subTitle = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_default_empty);
            title.setSubTitle(mArgsBundle, subTitle);
        } else {
            title.setTitleChecked(mArgsBundle, "qihoo_accounts_account_login_title",
                    R.string.qihoo_accounts_login_top_title, false);
        }
        title.checkFullPage(args);

        // Tapping anywhere on the page background that doesn't consume the tap hides the soft
        // keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mActivity, mRootView);
            }
        });

        mQAccountEdit = (QAccountEditText) mRootView.findViewById(R.id.qihoo_accounts_zhang_hao);
        final View text_layout = mRootView.findViewById(R.id. qihoo_accounts_text_layout);
        // Widths are zero until layout has run, so the listener keeps waiting until the container
        // has a measured width. It then matches the dropdown's width to the container, wraps its
        // height, and removes itself so the sizing happens once. Returning true in every case lets
        // the frame draw.
        text_layout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (text_layout.getMeasuredWidth() == 0) {
                            return true;
                        }
                        mQAccountEdit.setDropDownWidth(text_layout.getMeasuredWidth());
                        mQAccountEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        text_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
        mQAccountEdit.setHintText(R.string.qihoo_accounts_register_email_input_hint);
        // Read here and consulted only when forgot-password is tapped.
        mFindPwdEnterEnable = args.getBoolean("qihoo_account_find_password_enter_enable", false);
        mQAccountEdit.setLoginStatBoolean(true);
        View forgetPwd = mRootView.findViewById(R.id.qihoo_accounts_forget_pwd);
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFindPwdEnterEnable) {
                    mArgsBundle.putBoolean("qihoo_account_show_find_pwd", false);
                    showView("qihoo_account_find_password_enter_view", mArgsBundle);
                } else {
                    showView("qihoo_account_find_pwd_input", mArgsBundle);
                }
                TraceReporter.getInstance().report("accountLogin_forgetPwd_button");
            }
        });
        mAccountInputView = new AccountInput(this, mRootView);
        mPasswordInputView = new PasswordInput(this, mRootView);
        mLoginBtn = mRootView.findViewById(R.id.login_btn);
        // Enter in either field clicks the login button, so the keyboard submit goes through the
        // same email validation.
        InputHelper.bindEnterKey(
                mActivity,
                new InputHelper.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        mLoginBtn.performClick();
                    }
                }, mAccountInputView, mPasswordInputView
        );
        InputHelper.enableWhenFilled(mLoginBtn, mAccountInputView, mPasswordInputView);
        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mArgsBundle = args;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_os_qihoo_account_login_view, container, false);
            initViews(args);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        // Written on both fresh and reused views, so the bundle names this page as current after
        // every creation.
        if (args != null) {
            args.putString("qihoo_account_current_page", "qihoo_account_overseas_email_login_view");
        }
        return mRootView;
    }

    @Override
    public void setLoginBtnOnClickListener(final ActionCallback loginAction) {
        // An account that fails email validation only closes the keyboard; the action is not
        // called and nothing is reported. On success a null action is skipped, but the login type
        // is still reported.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = getAccount();
                boolean validate = FormValidator.validateEmail(mActivity, email);
                if (!validate) {
                    KeyboardUtils.hideKeyboard(mActivity);
                } else {
                    if (loginAction != null) {
                        loginAction.call();
                    }
                    trackLoginType();
                }
            }
        });
    }

    @Override
    public void setAccount(String email) {
        mAccountInputView.setText(email);
    }

    @Override
    public void setPassword(String password) {
        mPasswordInputView.setText(password);
    }

    @Override
    public void updateSavedAccounts(AccountInfo[] accounts) {
        mQAccountEdit.setSavedAccounts(accounts);
    }

    @Override
    public void showLastLoggedAccount(boolean isShow) {
        mQAccountEdit.showLastLoggedAccount(isShow);
        // Once the last account is shown, a non-empty account field sends focus straight to the
        // password.
        if (!TextUtils.isEmpty(mQAccountEdit.getText().toString())) {
            InputHelper.focusView(mPasswordInputView.getEditText());
        }
    }

    @Override
    public void focusPasswordView() {
        if (!TextUtils.isEmpty(mQAccountEdit.getText().toString())) {
            InputHelper.focusView(mPasswordInputView.getEditText());

        }
    }

    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void onLoginSuccess() {
        mQAccountEdit.onLoginSuccess();
    }

    @Override
    public void showCaptchaView(Bundle args) {
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page",true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_pwd_captcha_verify_view", args);
        TraceReporter.getInstance().report("accountLogin_showPicCaptcha_jk");
    }

    @Override
    public void showCaptcha(Bitmap bitmap, final ActionCallback flushAction) {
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
    public void onBackPressed() {
        // Removes the page registered under this key instead of running BasePage's own back
        // handling.
        PageViewManager.getInstance().removePage(this, "qihoo_account_other_login_dialog_view");
    }

    /**
     * The checks run in order: an account type of 0 reports a mail login. Otherwise an entry of 5
     * to 15 digits only, such as "123456789", reports a mobile login. Anything else, such as
     * "1234" or "user_a", reports a plain account login.
     */
    private void trackLoginType() {
        if (AccountTypeChecker.getAccountType(getAccount()) == 0) {
            TraceReporter.getInstance().report("accountLogin_mailLogin_button");
        } else if (getAccount().matches("^\\d{5,15}$")) {// 填写手机号，先判断5-15位是否为号码
            TraceReporter.getInstance().report("accountLogin_mobileLogin_button");
        } else {
            TraceReporter.getInstance().report("accountLogin_accountLogin_button");
        }
    }
}
