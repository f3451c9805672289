/*
 * Runs the screen where the user types an SMS code, or a voice code when enabled, plus an optional
 * image captcha, for a phone number the presenter supplies, and serves that presenter through the
 * view interface. onCreateView inflates the layout once and keeps the root, so later calls reuse
 * the same views and their state. initViews links the two inputs, the login button, the protocol
 * view and the background tap. The presenter then reads input through the getters and installs
 * actions through setLoginListener and setSendSmsListener; these use fields that stay null until
 * initViews has run.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.ViewPresenter;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.SmsPhoneVerifyPersenter;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.v.ISmsPhoneVerifyView;
import com.qihoo360.accounts.ui.tools.EditTextUtil;
import com.qihoo360.accounts.ui.widget.CaptchaInputView;
import com.qihoo360.accounts.ui.widget.InputLayout;
import com.qihoo360.accounts.ui.widget.MobileSmsCodeInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SpecialTitleBar;

@ViewPresenter(SmsPhoneVerifyPersenter.class)
public class SmsPhoneVerifyViewFragment extends ViewFragment implements ISmsPhoneVerifyView {

    private View mRootView;

    private Bundle mArgsBundle;

    private TextView mMaskMobileView;

    private CaptchaInputView mCaptchaInputView;

    private MobileSmsCodeInputView mMobileSmsCodeInputView;

    private Button mLoginBtn;

    private TextView mAccountLoginTV;

    private ProtocolView mProtocolView;

    private boolean mVoiceConfig = false;

    @Override
    protected View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                Bundle args) {
        // Stored on every call, even when the cached root is reused, so this holds the latest
        // bundle while the views keep the setup from the first one.
        mArgsBundle = args;

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sms_phone_verify_view, container,
                    false);
            initViews(args);
        } else {
            // A view can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so the cached root is detached before the caller attaches it
            // again.
            ViewParent p = mRootView.getParent();
            if (p != null) {
                ViewGroup vp = (ViewGroup) p;
                vp.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(R.id.account_login_btn);
        // Always hidden on this screen; nothing here makes it visible again.
        mAccountLoginTV.setVisibility(View.GONE);
    }

    private void initViews(Bundle args) {

        // A missing key counts as false; when true, the only change is the hint on the code field.
        mVoiceConfig = args.getBoolean("qihoo_account_voice_code_enable",false);

        SpecialTitleBar specialTitleBar = new SpecialTitleBar(this, mRootView, args);
        specialTitleBar.updateSpecialTitle(args,"qihoo_account_phone_login_page_title",R.string.qihoo_accounts_sms_verify_login);

        mMaskMobileView = (TextView) mRootView.findViewById(R.id.mask_mobile);

        mCaptchaInputView = new CaptchaInputView(this, mRootView);
        // Takes the captcha input as an argument, so the captcha view must be built first.
        mMobileSmsCodeInputView = new MobileSmsCodeInputView(this, mRootView,
                mCaptchaInputView);

        if (mVoiceConfig) {
            mMobileSmsCodeInputView.setInputEditTextHint(ResourceUtils.getString(mActivity,R.string
                    .qihoo_accounts_voice_code));
        }

        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);

        initAccountLoginTV();

        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl,
                privacyUrl);

        // Pressing Enter in either input clicks the login button, so it runs whatever
        // setLoginListener installed; before that call the click does nothing here.
        EditTextUtil.setKeyEnter(mActivity, new EditTextUtil.Action() {
            @Override
            public void execute() {
                mLoginBtn.performClick();
            }
        }, mCaptchaInputView, mMobileSmsCodeInputView);

        // Ties the login button's state to both the captcha and the code inputs.
        EditTextUtil
                .setButtonStateChanged(mLoginBtn, new InputLayout[]{mCaptchaInputView, mMobileSmsCodeInputView});

        // A tap on empty space in the page hides the soft keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mActivity, mRootView);
            }
        });
    }

    // ~ presenter call start
    @Override
    public void fillSmsCode(String smsCode) {
        mMobileSmsCodeInputView.setInputValue(smsCode);
        // Moves the caret to the end of the filled code, e.g. "123456" gives selection 6; the
        // length is read back from the view, not taken from the argument.
        mMobileSmsCodeInputView.setInputEditTextSelection(mMobileSmsCodeInputView
                .getInputValue().length());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();

    }

    @Override
    public void setLoginListener(final ActionCallback callback) {
        // Replaces any earlier listener; a null callback leaves a button whose click does nothing.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mMaskMobileView.setText(phoneNumber);
    }

    @Override
    public void setSendSmsListener(final ActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsCodeAction(callback);
    }

    @Override
    public void showCaptcha(Bitmap captcha, ActionCallback recaptchaAction) {
        // The bitmap and its refresh action are set together, so each shown captcha has a current
        // reload action.
        mCaptchaInputView.showCaptcha(captcha);
        mCaptchaInputView.setReCaptchAction(recaptchaAction);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.showSmsCountdown120s();
    }

}
