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
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.ModifyPwdEmailPresenter;
import com.qihoo360.accounts.ui.base.view.ResetPasswordView;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemB;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * Changes the password with a code sent to the account's e-mail: the bound address is shown
 * masked, or the user types one.
 */
@PageHandlers(ModifyPwdEmailPresenter.class)
public class ModifyPwdEmailViewFragment extends BasePage implements ResetPasswordView {
    private View mRootView;
    private TitleBar mTitleBar;
    private AccountInput mEmailInput;
    private CaptchaInput mCaptchaInput;
    private PopupTimeItemB mEmailCodeInput;
    private PasswordInput mPasswordInput;
    private Button mModifyPwdBtn;
    private String mBoundEmail;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_modify_pwd_email, container, false);
            mTitleBar = new TitleBar(this, mRootView, args);
            mTitleBar.setTitleRes(R.string.qihoo_accounts_modify_pwd_title);
            mEmailInput = new AccountInput(this, mRootView);
            mCaptchaInput = new CaptchaInput(this, mRootView);
            mEmailCodeInput = new PopupTimeItemB(this, mRootView, mCaptchaInput);
            mPasswordInput = new PasswordInput(this, mRootView);
            mModifyPwdBtn = (Button) mRootView.findViewById(R.id.reset_pwd_btn);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setEmail(String currentEmail) {
        mBoundEmail = currentEmail;
        boolean bound = !TextUtils.isEmpty(currentEmail);
        ((TextView) mRootView.findViewById(R.id.mask_email)).setText(bound ? MaskUtils.maskEmail(currentEmail) : "");
        mRootView.findViewById(R.id.mask_email_layout).setVisibility(bound ? View.VISIBLE : View.GONE);
        mEmailInput.setVisibility(bound ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getCurrentEmail() {
        return mEmailInput.getText();
    }

    @Override
    public Boolean isBindEmail() {
        return !TextUtils.isEmpty(mBoundEmail);
    }

    @Override
    public void setSendEmailSmsListener(ActionCallback action) {
        mEmailCodeInput.setCallback(action);
    }

    @Override
    public String getEmailSmsCode() {
        return mEmailCodeInput.getText();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInput.getText();
    }

    @Override
    public void setResetPasswordListener(final ActionCallback action) {
        mModifyPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }

    @Override
    public void setOnTitleBarBackClickListener(View.OnClickListener listener) {
        mTitleBar.setBackClickListener(listener);
    }

    @Override
    public void setBtnEnable(Boolean enable) {
        mModifyPwdBtn.setEnabled(enable);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mEmailCodeInput.resetCountdown();
    }

    @Override
    public void showCaptcha(Bitmap captcha, ActionCallback action) {
        mCaptchaInput.showCaptcha(captcha);
        mCaptchaInput.setCaptchaClickListener(action);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInput.isVisible();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInput.getText();
    }
}
