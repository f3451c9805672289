/*
 * Runs the modify-email page for ModifyEmailPresenter, the handler named in the annotation,
 * through the ResetEmailView methods. The page holds a title bar, a masked email line or an
 * editable email input, a captcha, an SMS code input with a countdown, and a modify button.
 * onCreateView inflates the layout once, keeps it, and calls initViews on every call, so the
 * widget wrappers are rebuilt over the same views each time. The presenter reads the SMS code,
 * captcha and typed email back through getters. It pushes the masked email, countdown restarts and
 * button state in, and installs the click callbacks. resetUI swaps the masked line for the
 * editable input.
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
import com.qihoo360.accounts.ui.base.view.ResetEmailView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.ModifyEmailPresenter;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemA;
import com.qihoo360.accounts.ui.widget.TitleBar;
import com.qihoo360.accounts.ui.util.InputHelper;

@PageHandlers(value = {
        ModifyEmailPresenter.class
})
public class ModifyEmailViewFragment extends BasePage implements ResetEmailView {

    private View mRootView;

    private TitleBar mTitleBar;

    private TextView mMaskEmailView;
    private AccountInput mEmailInputView;
    private PopupTimeItemA mMobileSmsCodeInputView;
    private CaptchaInput mCaptchaInputView;

    private String mDefaultEmail;

    private Button mModifyemailBtn;

    // Needs mRootView to be set first, because every wrapper is built over it. savedInstanceState
    // must be non-null since getString is called on it directly.
    private void initViews(Bundle savedInstanceState) {

        // title
        mTitleBar = new TitleBar(this, mRootView, savedInstanceState);
        mTitleBar.setTitleRes(R.string.qihoo_accounts_modify_email_title);

        // Email
        mMaskEmailView = (TextView) mRootView.findViewById(R.id.mask_email);
        mEmailInputView = new AccountInput(ModifyEmailViewFragment.this, mRootView);
        mEmailInputView.setLabelBackground(R.drawable.qihoo_accounts_email);
        mEmailInputView.getEditText().setHint(
                ResourceUtils.getString(mActivity, R.string.qihoo_accounts_register_email_input_hint));
        mRootView.findViewById(R.id.mask_email_layout).setVisibility(View.VISIBLE);
        mEmailInputView.setVisibility(View.GONE);

        // Captcha
        mCaptchaInputView = new CaptchaInput(ModifyEmailViewFragment.this, mRootView);
        // sms
        mMobileSmsCodeInputView = new PopupTimeItemA(ModifyEmailViewFragment.this, mRootView, mCaptchaInputView);

        // modify btn
        mModifyemailBtn = (Button) mRootView.findViewById(R.id.reset_email_btn);

        // default is show hide layout,so disable this.
        mDefaultEmail = savedInstanceState.getString("qihoo_account_verify_email");
        // The bundle value decides what shows. A null or empty email (e.g. key absent) hides the
        // masked layout and shows the editable input, and any non-empty value keeps the masked
        // line.
        if (TextUtils.isEmpty(mDefaultEmail)) {
            mRootView.findViewById(R.id.mask_email_layout).setVisibility(View.GONE);
            mEmailInputView.setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.mask_email_layout).setVisibility(View.VISIBLE);
            mEmailInputView.setVisibility(View.GONE);
        }

        // binding enter key
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                // Pressing Enter in the captcha or SMS input acts like tapping the button, so it
                // runs whatever listener setResetEmailListener installed.
                mModifyemailBtn.performClick();
            }
        }, mCaptchaInputView, mMobileSmsCodeInputView);

        // reset btn will be disabled if smsCodeInput is unfilled.
        InputHelper.enableWhenFilled(mModifyemailBtn, mMobileSmsCodeInputView);
    }

    @Override
    public String getEmailSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public void showSendSmsCountDown120s() {
        // Only restarts the countdown inside PopupTimeItemA. The countdown length is set by that
        // widget, not here.
        mMobileSmsCodeInputView.resetCountdown();
    }

    @Override
    public void setSendEmailSmsListener(ActionCallback cb) {
        // The presenter's callback runs when the SMS widget asks for a code to be sent.
        mMobileSmsCodeInputView.setCallback(cb);
    }

    @Override
    public void setOnTitleBarBackClickListener(View.OnClickListener listener) {
        mTitleBar.setBackClickListener(listener);
    }

    @Override
    public void setEmail(String maskEmail) {
        mMaskEmailView.setText(maskEmail);
    }

    @Override
    public void setBtnEnable(Boolean enableStatus) {
        // Sets both clickable and enabled so a disabled button ignores taps. A null Boolean would
        // throw when unboxed.
        mModifyemailBtn.setClickable(enableStatus);
        mModifyemailBtn.setEnabled(enableStatus);
    }

    @Override
    public void setResetEmailListener(View.OnClickListener listener) {
        mModifyemailBtn.setOnClickListener(listener);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across recreations. Detaching it from its old parent first avoids
        // adding a view that already has a parent.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_modify_email, container, false);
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
    public String getCurrentEmail() {
        // Reads the input even when it is hidden in masked mode. It then returns whatever text
        // that hidden field holds.
        return mEmailInputView.getText();
    }

    @Override
    public void resetUI() {
        // Switches to the editable email input and clears the SMS code, whichever mode initViews
        // chose.
        mRootView.findViewById(R.id.mask_email_layout).setVisibility(View.GONE);
        mEmailInputView.setVisibility(View.VISIBLE);
        mMobileSmsCodeInputView.setText("");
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

}
