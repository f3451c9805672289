/*
 * Shows the first mobile-registration step, where the user enters a phone number and country code,
 * serving MobileRegisterInputPresenter through RegisterView. onCreateView inflates the layout
 * once, keeps the incoming bundle as the page arguments, and builds the title, phone input,
 * account-login link, email-register link and protocol view from flags in those arguments. The
 * presenter reads the number, the country code and the protocol state, and installs the send-SMS,
 * country and email-link actions. It then moves on through showCaptchaView, showVerifyView or
 * jumpToLoginPage.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.MobileRegisterInputPresenter;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.RegisterView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.TitleController;

/**
 * 手机注册号码输入
 */
@PageHandlers(MobileRegisterInputPresenter.class)
public class MobileRegisterInputFragment extends BasePage implements RegisterView {

    private View mRootView;

    private PhoneInput mPhoneInputView;

    private Button mRegisterBtn;
    private TextView mAccountLoginTV;

    private TextView mEmailRegisterTV;

    private ProtocolView mProtocolView;

    private Bundle mArgsBundle;

    /**
     * Reads mArgsBundle, so it works only once onCreateView has assigned that field before calling
     * initViews.
     */
    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(R.id.account_login_btn);
        boolean isOnlyphoneLogin = mArgsBundle.getBoolean("qihoo_account_is_only_phone_login", false);
        boolean isHideAccountLogin = mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false);
        // The hide flag takes priority: when it is set, the only-phone flag is never read and the
        // link gets no listener.
        if (isHideAccountLogin) {
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);
            // With only phone login allowed, the link opens the phone-and-password login page;
            // otherwise it opens the general login page.
            if (isOnlyphoneLogin) {
                mAccountLoginTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showView("qihoo_account_phone_pwd_login_view", mArgsBundle, true);
                    }
                });
            } else {
                mAccountLoginTV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes into the shared argument bundle before navigating, so the flag
                        // stays false in this page's arguments for any later use of mArgsBundle.
                        mArgsBundle.putBoolean("_quc_subpage_auto_login", false);
                        showView("qihoo_account_login_view", mArgsBundle, true);
                    }
                });
            }
        }
    }

    private void initViews(Bundle args) {
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);

        TitleController titleController = new TitleController(this, mRootView, args);

        String hint = ResourceUtils.getString(mActivity,
                com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_register_hint);

        if (isFullPage) {
            titleController.setTitleChecked(mArgsBundle, "qihoo_account_mobile_register_page_title",
                    R.string.qihoo_accounts_register_phone, true);

            titleController.setSubTitle(mArgsBundle, hint);
        } else {
            titleController.setTitleChecked(mArgsBundle, "qihoo_account_mobile_register_page_title",
                    R.string.qihoo_accounts_register_phone, false);
        }
        mPhoneInputView = new PhoneInput(this, mRootView);
        mRegisterBtn = (Button) mRootView.findViewById(R.id.register_btn);
        initAccountLoginTV();

        mEmailRegisterTV = (TextView) mRootView.findViewById(R.id.email_register_btn);
        boolean isShowEmailRegisterBtn = args.getBoolean("qihoo_account_email_register_btn_enable", true);
        // A missing "add_email" key yields 65280, which is not 255, so the link stays enabled;
        // only the exact value 255 disables it.
        boolean isEmailRegisterEnable = args.getInt("add_email",
                65280) == 255 ? false : true;
        // The link is visible only when the show flag (default true) and the enable check both
        // hold. For example, show true with add_email 255 gives GONE.
        if (isShowEmailRegisterBtn) {
            if (isEmailRegisterEnable) {
                mEmailRegisterTV.setVisibility(View.VISIBLE);
            } else {
                mEmailRegisterTV.setVisibility(View.GONE);
            }
        } else {
            mEmailRegisterTV.setVisibility(View.GONE);
        }

        // Bundle.getString returns null for a missing key, so ProtocolView can receive null URLs.
        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);

        // Pressing enter in the phone field clicks the register button, which runs the action
        // installed by setSendSmsListener.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mRegisterBtn.performClick();
            }
        }, mPhoneInputView);
        InputHelper.enableWhenFilled(mRegisterBtn, new InputWidget[]{mPhoneInputView});

    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getText();
    }

    @Override
    public int getRegisterAccountColor() {
        return ResourceUtils.getColor(this.getAppViewActivity(),
                R.color.qihoo_accounts_has_registed_color);
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void jumpToLoginPage(Bundle bundle) {
        showView("qihoo_account_sms_phone_login_view", bundle, true);

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_mobile_register_input,
                    container, false);

            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setCountryAction(ActionCallback action) {
        mPhoneInputView.setCountryCodeListener(action);

    }

    @Override
    public void setSendSmsListener(final ActionCallback action) {
        // Here the register button triggers the send-SMS action. mRegisterBtn exists only after
        // onCreateView; with a null action, clicks do nothing.
        mRegisterBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void showCaptchaView(Bundle bundle) {
        // The cover flag is false in both styles, and only the full-page flag follows
        // isFullScreen. Both flags are written into the caller's bundle before the captcha page
        // opens.
        if (isFullScreen()) {
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_captcha_verify_view", bundle, 15);
    }

    @Override
    public void showCountrySelectView(boolean isShowCountryCode) {
        mPhoneInputView.setCountryCodeVisible(isShowCountryCode);
    }

    @Override
    public void showEmailRegisterLink(final ActionCallback action) {
        // Only attaches the click action; whether the link is visible was settled in initViews, so
        // a hidden link never fires it.
        mEmailRegisterTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void showVerifyView(Bundle bundle) {
        // Unlike showCaptchaView, only the full-page flag is written before the mobile register
        // page opens.
        if (isFullScreen()) {
            bundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_mobile_register", bundle);
    }

    @Override
    public void updateSelectedCountryInfo(String name, String code) {
        // Only the code reaches the phone input; the name argument is ignored.
        mPhoneInputView.setCountryCode(code);
    }

}
