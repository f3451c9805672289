/*
 * Lets the user set a new password with a code sent to their e-mail, acting as the view a
 * presenter works through. onCreateView builds the widgets once. The presenter then hands in its
 * callbacks (send code, reset, captcha tap, back) through the setters and reads the e-mail,
 * captcha, code and new password back through the getters. mBindEmail is fixed at the first
 * inflate from the args and decides whether the masked address or an e-mail input is shown. The
 * enter key on any input clicks the reset button, so it runs the same callback as a tap.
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
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.ModifyPwdEmailPresenter;
import com.qihoo360.accounts.ui.base.view.ResetPasswordView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemB;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * Page for changing the password by a code sent to the login e-mail: the bound address is shown
 * masked, otherwise one is typed in. ModifyPwdEmailPresenter drives it through ResetPasswordView.
 */
@PageHandlers(ModifyPwdEmailPresenter.class)
public class ModifyPwdEmailViewFragment extends BasePage implements ResetPasswordView {

    private View mRootView;
    private TitleBar mTitleBar;
    private TextView mMaskEmailView;
    private AccountInput mEmailInputView;
    private CaptchaInput mCaptchaInputView;
    private PopupTimeItemB mEmailCodeInputView;
    private PasswordInput mPasswordInputView;
    private Button mModifyPwdBtn;
    /**
     * Set once in initViews: true when the args carry a non-empty "qihoo_account_verify_email",
     * else false.
     */
    private boolean mBindEmail;

    private void initViews(Bundle args) {
        mTitleBar = new TitleBar(this, mRootView, args);
        mTitleBar.setTitleRes(R.string.qihoo_accounts_modify_pwd_title);
        mMaskEmailView = (TextView) mRootView.findViewById(R.id.mask_email);
        mEmailInputView = new AccountInput(this, mRootView);
        // A missing key gives null, which TextUtils.isEmpty treats like an empty string, so both
        // leave the address unbound.
        mBindEmail = !TextUtils.isEmpty(args.getString("qihoo_account_verify_email"));
        mRootView.findViewById(R.id.mask_email_layout).setVisibility(mBindEmail ? View.VISIBLE : View.GONE);
        // Exactly one of the masked-address row and the e-mail input is visible, chosen by
        // mBindEmail.
        mEmailInputView.setVisibility(mBindEmail ? View.GONE : View.VISIBLE);
        mCaptchaInputView = new CaptchaInput(this, mRootView);
        mEmailCodeInputView = new PopupTimeItemB(this, mRootView, mCaptchaInputView);
        mPasswordInputView = new PasswordInput(this, mRootView);
        mModifyPwdBtn = (Button) mRootView.findViewById(R.id.reset_pwd_btn);
        // The listener clicks the reset button, so finishing input runs whatever callback
        // setResetPasswordListener installed on it.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mModifyPwdBtn.performClick();
            }
        }, mEmailInputView, mCaptchaInputView, mEmailCodeInputView, mPasswordInputView);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_modify_pwd_email, container, false);
            // initViews runs only on the first inflate: a kept root keeps its widgets and the
            // callbacks the presenter gave them.
            initViews(args);
        } else {
            // A view can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so the kept root is detached from its last container before
            // it is returned.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    public void setEmail(String email) {
        mMaskEmailView.setText(email);
    }

    @Override
    public String getCurrentEmail() {
        // The input is hidden when an address is bound, so this text matters only while
        // isBindEmail is false.
        return mEmailInputView.getText();
    }

    @Override
    public Boolean isBindEmail() {
        // Autoboxed from the primitive field, so it is never null.
        return mBindEmail;
    }

    @Override
    public void setSendEmailSmsListener(ActionCallback action) {
        mEmailCodeInputView.setCallback(action);
    }

    @Override
    public String getEmailSmsCode() {
        return mEmailCodeInputView.getText();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getText();
    }

    @Override
    public void setResetPasswordListener(final ActionCallback action) {
        // Each call replaces the button's earlier click listener; every click then runs
        // action.call once.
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
        // Unboxed, so a null argument throws NullPointerException.
        mModifyPwdBtn.setEnabled(enable);
    }

    @Override
    public void showSendSmsCountDown120s() {
        // Restarts the countdown on the send-code button; its length comes from PopupTimeItemB,
        // not from here.
        mEmailCodeInputView.resetCountdown();
    }

    @Override
    public void showCaptcha(Bitmap captcha, ActionCallback action) {
        mCaptchaInputView.showCaptcha(captcha);
        // Tapping the captcha image runs the given action from then on.
        mCaptchaInputView.setCaptchaClickListener(action);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }
}
