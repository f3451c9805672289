/*
 * Runs the mobile-route modify-password page for ModifyPwdPresenter through
 * MobileResetPasswordView. The page holds a masked phone line or a phone input with a country
 * code, a captcha, an SMS code input, a new-password input and a submit button. Whether
 * "default_phone_number" is non-empty in the bundle picks the masked or editable phone, and
 * isBindMobile reports that same choice to the presenter. The presenter installs callbacks for
 * sending the SMS, picking a country and submitting, then reads the phone, country code, code,
 * captcha and password back. The root is inflated once, and initViews reruns on each onCreateView.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.qihoo360.accounts.ui.base.view.MobileResetPasswordView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.ModifyPwdPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemA;
import com.qihoo360.accounts.ui.widget.TitleBar;
import com.qihoo360.accounts.ui.util.InputHelper;

@PageHandlers(value = {
        ModifyPwdPresenter.class
})
public class ModifyPwdViewFragment extends BasePage implements MobileResetPasswordView {

    private View mRootView;

    private TitleBar mTitleBar;

    private TextView mMaskMobileView;
    private TextView mOtherWaysTV;
    private PhoneInput mPhoneInputView;
    private PopupTimeItemA mMobileSmsCodeInputView;
    private PasswordInput mPasswordInputView;
    private CaptchaInput mCaptchaInputView;

    // A non-empty value means a phone is already known for the account. It drives both the layout
    // choice and isBindMobile.
    private String mDefaultMobile;

    private Button mModifyPwdBtn;

    private void initViews(Bundle savedInstanceState) {
        // title
        mTitleBar = new TitleBar(ModifyPwdViewFragment.this, mRootView, savedInstanceState);
        mTitleBar.setTitleRes(R.string.qihoo_accounts_modify_pwd_title);

        // Mobile
        mMaskMobileView = (TextView) mRootView.findViewById(R.id.mask_mobile);
        mPhoneInputView = new PhoneInput(ModifyPwdViewFragment.this, mRootView);
        // default is show hide layout,so disable this.
        mDefaultMobile = savedInstanceState.getString("default_phone_number");
        // A null or empty number, e.g. the key is missing, hides the masked line and shows the
        // phone input. Any other value keeps the masked line.
        if(TextUtils.isEmpty(mDefaultMobile)){
            mRootView.findViewById(R.id.mask_mobile_layout).setVisibility(View.GONE);
            mPhoneInputView.setVisibility(View.VISIBLE);
        }else{
            mRootView.findViewById(R.id.mask_mobile_layout).setVisibility(View.VISIBLE);
            mPhoneInputView.setVisibility(View.GONE);
        }

        // Captcha
        mCaptchaInputView = new CaptchaInput(ModifyPwdViewFragment.this, mRootView);
        // sms
        mMobileSmsCodeInputView = new PopupTimeItemA(ModifyPwdViewFragment.this, mRootView, mCaptchaInputView);

        // Password
        mPasswordInputView = new PasswordInput(ModifyPwdViewFragment.this, mRootView);
        mPasswordInputView.getEditText().setHint(
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_by_mobile_hint));
        // The new password starts out shown as plain text.
        mPasswordInputView.setPasswordVisible(true);

        // modify btn
        mModifyPwdBtn = (Button) mRootView.findViewById(R.id.reset_pwd_btn);


        // binding enter key
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                // Enter in any of the four inputs clicks the submit button, which runs the
                // callback from setResetPasswordListener. No enableWhenFilled is bound here, so
                // button state comes only from setBtnEnable.
                mModifyPwdBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);
    }

    @Override
    public String getCurrentMobile() {
        return mPhoneInputView.getText();
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getText();
    }

    @Override
    public void showSendSmsCountDown120s() {
        // Restarts the countdown in the SMS widget. Its length is decided by that widget.
        mMobileSmsCodeInputView.resetCountdown();
    }

    @Override
    public void setSendSmsListener(ActionCallback cb) {
        // The presenter's callback runs when the SMS widget asks for a code to be sent.
        mMobileSmsCodeInputView.setCallback(cb);
    }

    @Override
    public void setOtherWaysAction(final ActionCallback action) {
    }

    @Override
    public void setCountryAction(final ActionCallback cb) {
        mPhoneInputView.setCountryCodeListener(cb);
    }

    @Override
    public void updateSelectedCountryInfo(String name, String code) {
        mPhoneInputView.setCountryCode(code);
    }

    @Override
    public void setOnTitleBarBackClickListener(View.OnClickListener listener) {
        mTitleBar.setBackClickListener(listener);

    }

    @Override
    public void setMobile(String maskMobile) {
        mMaskMobileView.setText(maskMobile);
    }

    @Override
    public void setBtnEnable(Boolean enableStatus) {
        // Only the enabled flag is set. A null Boolean would throw when unboxed.
        mModifyPwdBtn.setEnabled(enableStatus);
    }

    @Override
    public void setResetPasswordListener(final ActionCallback cb) {
        // Each call replaces the previous click listener. With a null cb, taps do nothing.
        mModifyPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    cb.call();
                }
            }
        });
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_modify_pwd, container, false);
        } else {
            ViewParent p = mRootView.getParent();
            if (p != null) {
                ((ViewGroup) p).removeView(mRootView);
            }
        }

        initViews(savedInstanceState);

        return mRootView;
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ActionCallback callback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setCaptchaClickListener(callback);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public Boolean isBindMobile() {
        // True exactly when initViews took the masked-phone branch, e.g. "" or null gives false.
        return !TextUtils.isEmpty(mDefaultMobile);
    }

    @Override
    public void fillSmsCodeET(String code) {
        // After filling the code, the cursor goes to its end, e.g. "123456" puts it at position 6.
        mMobileSmsCodeInputView.setText(code);
        mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
    }
}
