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
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.view.MobileConfirmView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemA;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * Base page for changing the bound phone. Subclasses reuse the widgets created in initViews.
 */
public class BaseChangeBindPhoneFragment extends BasePage implements MobileConfirmView {
    private TitleBar mTitleBar;
    private boolean mVoiceConfig = false;

    protected View mRootView;
    protected TextView mMaskMobileView;
    protected PhoneInput mPhoneInputView;
    protected CaptchaInput mCaptchaInputView;
    protected PopupTimeItemA mMobileSmsCodeInputView;
    protected Button mBtnConfirm;

    private void initTitleBar(Bundle data) {
        mTitleBar = new TitleBar(this, mRootView, data);
        mTitleBar.setTitleRes(R.string.qihoo_accounts_change_phone_title);
    }

    @Override
    public void fillSmsCodeET(String smsCode) {
        mMobileSmsCodeInputView.setText(smsCode);
        mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    /**
     * Rebuilt on every onCreateView, so the input widgets are new objects each time the view is
     * created.
     */
    public void initViews(Bundle data) {
        mVoiceConfig = data.getBoolean("qihoo_account_voice_code_enable", false);
        initTitleBar(data);
        mMaskMobileView = (TextView) mRootView.findViewById(R.id.mask_mobile);

        mPhoneInputView = new PhoneInput(this, mRootView);
        mBtnConfirm = (Button) mRootView.findViewById(R.id.btn_confirm);

        mCaptchaInputView = new CaptchaInput(this, mRootView);
        mMobileSmsCodeInputView = new PopupTimeItemA(this, mRootView, mCaptchaInputView);
        // When voice codes are enabled, the hint tells the user to expect a voice code instead of
        // an SMS.
        if (mVoiceConfig) {
            mMobileSmsCodeInputView.setHintText(
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_voice_code));
        }
        // Pressing enter in the captcha or SMS code field acts like tapping confirm, so any checks
        // in the confirm handler still apply.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mBtnConfirm.performClick();
            }
        }, mCaptchaInputView, mMobileSmsCodeInputView);

    }

    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        // The root view is kept across view recreation. It is detached from its old parent first,
        // because a view with a parent cannot be added to another container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_modify_bind_mobile, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        initViews(savedInstanceState);

        return mRootView;
    }

    @Override
    public void setBtnConfirmListener(View.OnClickListener listener) {

    }

    @Override
    public void setBtnEnable(Boolean enabled) {
        mBtnConfirm.setEnabled(enabled);
    }

    @Override
    public void setMobile(String phoneNumber) {
        mMaskMobileView.setText(phoneNumber);
    }

    @Override
    public void setOnTitleBarBackClickListener(View.OnClickListener listener) {
        mTitleBar.setBackClickListener(listener);
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        mMobileSmsCodeInputView.setCallback(callback);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ActionCallback listener) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setCaptchaClickListener(listener);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.resetCountdown();
    }

    @Override
    public void setCountryAction(ActionCallback action) {
    }

    @Override
    public void updateSelectedCountryInfo(String code, String name) {

    }

    @Override
    public void showCountrySelectView(boolean isShow) {

    }

    @Override
    public void nextPageAction() {
        return;
    }

    @Override
    public String getCurrentMobile() {
        return null;
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }
}
