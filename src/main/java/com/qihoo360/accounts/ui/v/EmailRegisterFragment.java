/*
 * View of the e-mail registration step. EmailRegisterPresenter installs the register and resend
 * callbacks and reads the typed code and password. It also asks this view to restart the countdown
 * or to open the captcha page. The title and subtitle come from the page arguments. The register
 * button is linked to both inputs through InputHelper.enableWhenFilled. The view is inflated once
 * and detached from its old parent when shown again.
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
import com.qihoo360.accounts.ui.base.p.EmailRegisterPresenter;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.RegisterSmsView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemB;
import com.qihoo360.accounts.ui.widget.TitleController;

/**
 * E-mail registration, second step: the code sent to the address ("key.email") and a password.
 */
@PageHandlers(EmailRegisterPresenter.class)
public class EmailRegisterFragment extends BasePage implements RegisterSmsView {
    private View mRootView;
    private PopupTimeItemB mEmailCodeInput;
    private PasswordInput mPasswordInput;
    private Button mRegisterBtn;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_email_register, container, false);
            TitleController title = new TitleController(this, mRootView, args);
            // The title is looked up under this argument key, with the string resource as the
            // fallback, and it also depends on whether the page is full screen.
            title.setTitleChecked(args, "qihoo_account_email_register_page_title",
                    R.string.qihoo_accounts_register_email, isFullScreen());
            title.setSubTitle(args, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_register_email_tips)
                    + " " + args.getString("key.email", ""));
            mEmailCodeInput = new PopupTimeItemB(this, mRootView, null);
            mPasswordInput = new PasswordInput(this, mRootView);
            mRegisterBtn = (Button) mRootView.findViewById(R.id.register_btn);
            // The button state depends on both the code input and the password input.
            InputHelper.enableWhenFilled(mRegisterBtn, mEmailCodeInput, mPasswordInput);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setRegisterAction(final ActionCallback action) {
        // Only this button submits. The presenter's action reads the inputs through the getters
        // below.
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }

    @Override
    public String getNewPassword() {
        return mPasswordInput.getText();
    }

    @Override
    public void setSendSmsListener(ActionCallback action) {
        mEmailCodeInput.setCallback(action);
    }

    @Override
    public String getSmsCode() {
        // Despite the getter's name, this is the e-mail code typed into the code widget.
        return mEmailCodeInput.getText();
    }

    @Override
    public void showSendSmsCountDown120s() {
        // The 120 seconds in the interface name is not set here; this only restarts the widget's
        // countdown.
        mEmailCodeInput.resetCountdown();
    }

    @Override
    public int getRegisterAccountColor() {
        // Resolved against the activity's theme through ResourceUtils.getColor.
        return ResourceUtils.getColor(mActivity, R.color.qihoo_accounts_has_registed_color);
    }

    /** The captcha page opens over this one (request 12 restarts the countdown when it closes). */
    @Override
    public void showCaptchaView(Bundle args) {
        args.putBoolean("qihoo_account_be_cover", false);
        // The captcha page is told whether this page is full screen, unlike on the complete-info
        // pages.
        args.putBoolean("qihoo_account_is_full_page", isFullScreen());
        showView("qihoo_account_sms_captcha_verify_view", args, 12);
    }

    /**
     * Left empty: the code is typed on this page, so no other verify page opens from here.
     */
    @Override
    public void showVerifyView(Bundle args) {
    }
}
