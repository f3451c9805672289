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
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.BindEmailPresenter;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.view.BindEmailView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PopupTimeItemA;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * Fragment of bind email.
 *
 */
@PageHandlers(BindEmailPresenter.class)
public class BindEmailViewFragment extends BasePage implements BindEmailView {

    private TitleBar mTitleBar;

    private View mRootView;
    private TextView mMaskEmailView;
    private AccountInput mEmailInputView;
    private Button mBindemailBtn;
    private CaptchaInput mCaptchaInputView;
    private PopupTimeItemA mMobileSmsCodeInputView;

    private void initViews(Bundle data) {
        mTitleBar = new TitleBar(this, mRootView, data);
        mTitleBar.setTitleRes(R.string.qihoo_accounts_bind_email_title);

        mMaskEmailView = (TextView) mRootView.findViewById(R.id.mask_email);
        mEmailInputView = new AccountInput(this, mRootView);
        // The email field reuses the account input widget, with an email icon and hint.
        mEmailInputView.setLabelBackground(R.drawable.qihoo_accounts_email);
        mEmailInputView.getEditText().setHint(
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_register_email_input_hint));
        // The masked current email is hidden and the editable field shown, because this page
        // enters a new email.
        mRootView.findViewById(R.id.mask_email_layout).setVisibility(View.GONE);
        mEmailInputView.setVisibility(View.VISIBLE);
        mCaptchaInputView = new CaptchaInput(this, mRootView);
        mMobileSmsCodeInputView = new PopupTimeItemA(this, mRootView, mCaptchaInputView);
        mBindemailBtn = (Button) mRootView.findViewById(R.id.reset_email_btn);

        // Pressing enter in the captcha or code field triggers the bind button, so its listener
        // handles the submit.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mBindemailBtn.performClick();
            }
        }, mCaptchaInputView, mMobileSmsCodeInputView);

        // The bind button's enabled state follows only the verification code field; the email and
        // captcha fields do not affect it.
        InputHelper.enableWhenFilled(mBindemailBtn, new InputWidget[]{mMobileSmsCodeInputView});
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public String getCurrentEmail() {
        return mEmailInputView.getText();
    }

    @Override
    public String getEmailSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        // The root view is reused when the fragment view is recreated. It is removed from its
        // previous parent first, because a view may have only one parent. initViews then rebuilds
        // the widgets on it.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_modify_email, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if(parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        initViews(data);

        return mRootView;
    }

    @Override
    public void setBindEmailListener(View.OnClickListener listener) {
        // Can only be called after onCreateView, since mBindemailBtn is assigned in initViews.
        mBindemailBtn.setOnClickListener(listener);
    }

    @Override
    public void setBtnEnable(Boolean enabled) {
        mBindemailBtn.setEnabled(enabled);
    }

    @Override
    public void setOnTitleBarBackClickListener(View.OnClickListener listener) {
        mTitleBar.setBackClickListener(listener);
    }

    @Override
    public void setSendEmailSmsListener(ActionCallback listener) {
        mMobileSmsCodeInputView.setCallback(listener);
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
    public boolean isNotShowBack() {
        return false;
    }

}
