/*
 * Shows the overseas phone-number registration page and lets the handler class named in
 * @PageHandlers drive it through the RegisterView methods. onCreateView inflates the layout once
 * and builds the title, phone input, register button and protocol checkbox in initViews; later
 * calls hand back the same root view after detaching it from its old parent. The handler wires in
 * behaviour through setCountryAction and setSendSmsListener, and reads the country code, number
 * and protocol state back. It then moves the user on to the verify, captcha or login page, passing
 * a bundle of arguments. The setters dereference views built in initViews, so they only work after
 * onCreateView has run.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.RegisterView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.MobileRegisterInputPresenter;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.TitleController;

@PageHandlers(MobileRegisterInputPresenter.class)
public class OSMobileRegisterInputFragment extends BasePage implements RegisterView {

    private View mRootView;
    private TextView mAccountLoginTV;
    private PhoneInput mPhoneInputView;
    private Button mRegisterBtn;
    private ProtocolView mProtocolView;
    private Bundle mArgsBundle;

    /**
     * Title setters get mArgsBundle while the other reads use extras; onCreateView passes the same
     * bundle as both, so they agree.
     */
    private void initViews(final Bundle extras) {
        // Both modes use the register-page title key; full-page mode also adds a subtitle.
        boolean fullscreen = extras.getBoolean("qihoo_account_is_full_page", false);
        TitleController titleBar = new TitleController(this, mRootView, extras);
        // The trailing boolean passed to setTitleChecked mirrors this full-page flag in each
        // branch.
        if (fullscreen) {
            titleBar.setTitleChecked(mArgsBundle, "qihoo_account_mobile_register_page_title", R.string.qihoo_accounts_register_phone, true);
            String subTitle = ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_register_hint);
            titleBar.setSubTitle(mArgsBundle, subTitle);
        } else {
            titleBar.setTitleChecked(mArgsBundle, "qihoo_account_mobile_register_page_title", R.string.qihoo_accounts_register_phone, false);
        }
        mPhoneInputView = new PhoneInput(this, mRootView);
        mRegisterBtn = (Button) mRootView.findViewById(R.id.register_btn);

        String licenseUrl = extras.getString("qihoo_account_license_url");
        String privacyUrl = extras.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);

        // Pressing Enter in the phone field clicks the register button, so a keyboard submit runs
        // the same listener that setSendSmsListener installs.
        InputHelper.bindEnterKey(mActivity,
                new InputHelper.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        mRegisterBtn.performClick();
                    }
                },
                mPhoneInputView
        );

        InputHelper.enableWhenFilled(mRegisterBtn, mPhoneInputView);
    }

    @Override
    public void updateSelectedCountryInfo(String name, String code) {
        // The name is not used here; only the dialling code reaches the input.
        mPhoneInputView.setCountryCode(code);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        mArgsBundle = args;
        // The first call inflates and initializes the views. Later calls reuse the cached view,
        // but a View can have only one parent, so it must be removed from its old container before
        // Android adds it to the new one.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_overseas_mobile_register_input, container, false);
            initViews(args);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void setCountryAction(ActionCallback countryAction) {
        mPhoneInputView.setCountryCodeListener(countryAction);
    }

    @Override
    public void setSendSmsListener(final ActionCallback smsAction) {
        // Each call replaces the button's previous listener. A null action turns the click into a
        // no-op instead of throwing.
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smsAction != null) {
                    smsAction.call();
                }
            }
        });
    }

    @Override
    public void showCountrySelectView(boolean isVisible) {
        mPhoneInputView.setCountryCodeVisible(isVisible);
    }

    @Override
    public void showEmailRegisterLink(ActionCallback registerAction) {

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
        return ResourceUtils.getColor(getAppViewActivity(), R.color.qihoo_accounts_has_registed_color);
    }

    @Override
    public void jumpToLoginPage(Bundle args) {
        showView("qihoo_account_overseas_sms_phone_login_view", args, true);
    }

    @Override
    public void showVerifyView(Bundle args) {
        // The page opened next receives this page's full-screen state under the same key that
        // initViews reads, so it renders in the same mode.
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_mobile_register", args);
    }

    @Override
    public void showCaptchaView(Bundle args) {
        // Both branches clear the cover flag; only the full-page flag differs between them.
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_captcha_verify_view", args, 15);
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }
}
