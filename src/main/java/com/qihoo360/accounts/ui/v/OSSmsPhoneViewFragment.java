/*
 * Builds the overseas SMS phone-login page and serves it to the presenters named in the
 * annotation, which call the view-interface methods below. onCreateView inflates the layout once
 * and runs initViews, which sets up the title, phone input, send button, login-way switcher, auth
 * panel and protocol checkbox. The setters dereference fields created in initViews, so they only
 * work after the first onCreateView. The argument bundle is changed in initViews and kept in
 * mArgsBundle, which the title and login-way controllers also receive.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhonePresenter;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.base.view.ClickableView;
import com.qihoo360.accounts.ui.base.view.PhoneRegisterView;
import com.qihoo360.accounts.ui.widget.AuthLoginPanel;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.LoginWayController;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.TitleController;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import app.qos.TraceReporter;

@PageHandlers({
        SmsPhonePresenter.class,
        AuthLoginByAutoCompleteInfoPresenter.class,
        LoginWayPresenter.class
})
public class OSSmsPhoneViewFragment extends BasePage implements PhoneRegisterView, AuthButtonView, ClickableView {

    private LoginWayController mLoginWayView;
    private View mRootView;
    private ViewGroup mContainer;
    private AuthClickListener mAuthClickListener;
    private OtherLoginView mAuthLoginDialogView;
    private AuthLoginPanel mAuthLoginInputView;
    private PhoneInput mPhoneInputView;
    private Button mSendMsgBtn;

    // 用户协议
    private ProtocolView mProtocolView;
    // Holds the bundle passed to onCreateView as savedInstanceState, which is used here as the
    // page's argument bundle.
    private Bundle mArgsBundle;

    private void initLoginWay() {
        mLoginWayView = new LoginWayController(this, mRootView, mArgsBundle);
        mLoginWayView.showWays("qihoo_account_sms_phone_login_view");
    }

    private void initViews(Bundle args) {
        // The page id and oversea flag are written into the same bundle object that the title and
        // login-way controllers are given as mArgsBundle.
        args.putString("qihoo_account_current_page", "qihoo_account_overseas_sms_phone_login_view");
        args.putBoolean("support_oversea_type", true);

        // In full-page mode both hints are hidden and a subtitle with the auto-register tip is
        // added. Otherwise the SMS hint is shown and no subtitle is set. The last setTitleChecked
        // argument follows the same flag.
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);

        TitleController title = new TitleController(this, mRootView, args);

        if (isFullPage) {
            mRootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
            mRootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.GONE);
            title.setTitleChecked(mArgsBundle, "qihoo_account_phone_login_page_title", R.string.qihoo_accounts_sms_verify_login_item, true);
            String str = ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_sms_login_auto_register_tips);
            title.setSubTitle(mArgsBundle,str);
        } else {
            mRootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
            mRootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.VISIBLE);
            title.setTitleChecked(mArgsBundle, "qihoo_account_phone_login_page_title", R.string.qihoo_accounts_sms_verify_login_item, false);
        }

        mPhoneInputView = new PhoneInput(this, mRootView);

        mSendMsgBtn = (Button) mRootView.findViewById(R.id.login_btn);

        // initLoginWay needs mRootView and mArgsBundle, and onCreateView assigns both before
        // calling initViews.
        initLoginWay();

        mAuthLoginInputView = new AuthLoginPanel(this, mRootView);
        mAuthLoginInputView.loadAuthItems("qihoo_account_sms_phone_login_view");

        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");

        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);

        // Pressing enter in the phone field goes through the button's click path, so it runs the
        // same send-SMS listener and trace report as a tap.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mSendMsgBtn.performClick();
            }
        }, new InputWidget[]{mPhoneInputView});

        // The send button stays disabled until the phone input has content.
        InputHelper.enableWhenFilled(mSendMsgBtn, new InputWidget[]{mPhoneInputView});

    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getText();
    }

    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundle must be non-null on first creation, because initViews calls put methods on
        // it.
        mArgsBundle = savedInstanceState;
        mContainer = container;
        // The root view is cached. On later calls it is detached from its old parent so it can be
        // re-added, and initViews is not run again, so the existing widgets and listeners are
        // kept.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_overseas_sms_phone_view, container, false);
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
    public void setAuthClickListener(AuthClickListener listener) {
        // The listener is also stored and passed to the dialog view when that view exists.
        mAuthLoginInputView.setAuthListener(listener);
        mAuthClickListener = listener;
        if (mAuthLoginDialogView != null) {
            mAuthLoginDialogView.setAuthClickListener(listener);
        }
    }

    @Override
    public void setClickListener(ClickListener listener) {
        mLoginWayView.setListener(listener);
    }

    @Override
    public void setCountryAction(ActionCallback action) {
        mPhoneInputView.setCountryCodeListener(action);
    }

    @Override
    public void setLastLoginPhoneNumber(String countryCode, String nationCode, String lastPhoneNumber) {
        // Only the country code and phone number are applied. nationCode is not used here.
        mPhoneInputView.setCountryCode(countryCode);
        mPhoneInputView.setText(lastPhoneNumber);
    }

    @Override
    public void setPhoneNumber(String phoneNum) {
        mPhoneInputView.setText(phoneNum);
        // The cursor moves to the end so that editing continues after the filled-in number.
        InputHelper.moveCursorToEnd(mPhoneInputView.getEditText());
    }

    @Override
    public void setSendSmsListener(final ActionCallback action) {
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null action is skipped, but the click is still reported to the trace reporter.
                if (action != null) {
                    action.call();
                }
                TraceReporter.getInstance().report("smsLogin_getSmsCaptcha_button");
            }
        });
    }

    @Override
    public void showCaptchaView(Bundle args) {
        // The cover flag is false in both branches. Only the full-page flag follows isFullScreen.
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_captcha_verify_view", args);
        TraceReporter.getInstance().report("smsLogin_showPicCaptcha_jk");
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhoneInputView.setCountryCodeVisible(show);
    }

    @Override
    public void showSMSView(Bundle args) {
        // The SMS verify page inherits this page's full-screen state through the flag set in the
        // shared args bundle.
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_verify_view", args);
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String nationCode) {
        mPhoneInputView.setCountryCode(countryCode);
    }

}
