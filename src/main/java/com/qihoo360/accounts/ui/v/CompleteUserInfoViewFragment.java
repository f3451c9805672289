/*
 * Complete-info page view. CompleteUserInfoPresenter installs the submit and send-code callbacks
 * and reads back the typed SMS code and password. It can also hide the password field, restart the
 * code widget's countdown and open the SMS captcha page. All of these use views made in
 * onCreateView, so they work only after it has run.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPresenter;
import com.qihoo360.accounts.ui.base.view.PasswordSmsView;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemA;
import com.qihoo360.accounts.ui.widget.TitleController;

/**
 * Completing the profile with a phone number: the SMS code sent to it and, for a number that has
 * no account yet, a password; then the third-party login finishes.
 */
@PageHandlers(CompleteUserInfoPresenter.class)
public class CompleteUserInfoViewFragment extends BasePage implements PasswordSmsView {
    /**
     * Kept between creations so the widgets and the presenter's listeners stay in place.
     */
    private View mRootView;
    private PopupTimeItemA mSmsCodeInput;
    private PasswordInput mPasswordInput;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflated once: a page shown again keeps its views and the presenter's listeners on them.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_complete_user_info, container, false);
            new TitleController(this, mRootView, bundle).setTitleChecked(bundle, "",
                    R.string.qihoo_accounts_complete_user_info_phone, bundle.getBoolean("qihoo_account_is_full_page", false));
            mSmsCodeInput = new PopupTimeItemA(this, mRootView, null);
            // The field stays visible until showPasswordView(false) hides it.
            mPasswordInput = new PasswordInput(this, mRootView);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void setCompleteUserInfoListener(final ActionCallback action) {
        // In this layout login_btn is the submit button. Tapping it passes control to the
        // presenter's action.
        mRootView.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }

    @Override
    public void setSendSmsCodeListener(ActionCallback action) {
        // The send-code tap belongs to the code widget, not to a separate button.
        mSmsCodeInput.setCallback(action);
    }

    @Override
    public String getSmsCode() {
        return mSmsCodeInput.getText();
    }

    @Override
    public String getPassword() {
        return mPasswordInput.getText();
    }

    @Override
    public void showPasswordView(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden password field also gives up its space.
        mPasswordInput.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSmsCountdown() {
        // Only restarts the widget's countdown; the length of the countdown is not set here.
        mSmsCodeInput.resetCountdown();
    }

    @Override
    public void showCaptchaView(Bundle viewParams) {
        viewParams.putBoolean("qihoo_account_be_cover", false);
        // The flag is written into the presenter's bundle, which then opens the captcha page with
        // no request code.
        showView("qihoo_account_sms_captcha_verify_view", viewParams);
    }

    /**
     * This page takes the SMS code itself; its presenter never asks for another.
     */
    @Override
    public void showVerifyView(Bundle viewParams) {
    }
}
