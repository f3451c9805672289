/*
 * Phone-number page of profile completion. CompleteUserInfoInputPresenter, bound by @PageHandlers,
 * installs its callbacks through the setters here and reads the number and country code back from
 * the PhoneInput widget. The send and skip buttons call straight into those callbacks.
 * showCaptchaView and showVerifyView move on to the SMS captcha page or the complete-info page
 * with the bundle they are given. Every setter and getter uses views built in onCreateView, so
 * onCreateView must run first.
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
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoInputPresenter;
import com.qihoo360.accounts.ui.base.view.CountryPhoneView;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.TitleController;

/**
 * Completing the profile after a third-party login: the user gives a phone number and asks for its
 * SMS code, then types the code on the complete-info page; or skips.
 */
@PageHandlers(CompleteUserInfoInputPresenter.class)
public class CompleteUserInfoInputFragment extends BasePage implements CountryPhoneView {
    /**
     * Kept across onCreateView calls, so the widgets and listeners set on them survive the page
     * being shown again.
     */
    private View mRootView;
    private PhoneInput mPhoneInput;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflated once: a page shown again keeps its views and the presenter's listeners on them.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_complete_user_info_input, container, false);
            // The full-page flag defaults to false when the arguments lack it.
            new TitleController(this, mRootView, bundle).setTitleChecked(bundle, "",
                    R.string.qihoo_accounts_complete_user_info_phone, bundle.getBoolean("qihoo_account_is_full_page", false));
            // The country code and the number both live in this widget, and the getters below read
            // them from it.
            mPhoneInput = new PhoneInput(this, mRootView);
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void showCountrySelectView(boolean isPhoneRegister) {
        mPhoneInput.setCountryCodeVisible(isPhoneRegister);
    }

    @Override
    public void setSelectCountryListener(ActionCallback callback) {
        mPhoneInput.setCountryCodeListener(callback);
    }

    @Override
    public void setSendSmsCodeListener(final ActionCallback callback) {
        // In this layout the send-SMS button has the id login_btn.
        onClick(R.id.login_btn, callback);
    }

    @Override
    public void setJumpClickListener(ActionCallback callback) {
        onClick(R.id.qihoo_accounts_bind_phone_jump, callback);
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump).setVisibility(visibility);
    }

    @Override
    public void showCountry(String countryCode, String countryName) {
        mPhoneInput.setCountryCode(countryCode);
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInput.getText();
    }

    @Override
    public String getCountryCode() {
        return mPhoneInput.getCountryCode();
    }

    @Override
    public void showCaptchaView(Bundle viewParams) {
        // The flag is written into the caller's own bundle before that bundle is passed to the
        // captcha page.
        viewParams.putBoolean("qihoo_account_be_cover", false);
        showView("qihoo_account_sms_captcha_verify_view", viewParams);
    }

    @Override
    public void showVerifyView(Bundle viewParams) {
        // The complete-info page receives the presenter's bundle unchanged.
        showView("qihoo_account_complete_user_info", viewParams);
    }

    /**
     * Setting a listener replaces any earlier one on that view, so the latest callback is the one
     * that runs.
     */
    private void onClick(int id, final ActionCallback callback) {
        mRootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }
}
