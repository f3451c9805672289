/*
 * Shows the password-reset page where the user enters a code sent to a phone number and chooses a
 * new password. It implements ResetPasswordSmsView for the handler named in @PageHandlers. Through
 * that interface the handler installs the send-code and reset listeners, reads the typed code and
 * password, fills in a code, restarts the countdown, and opens the captcha page. onCreateView
 * stores the bundle and then inflates the layout and builds the widgets only on the first call, so
 * later calls reuse them. The title's back button and the system back key both go through
 * onBackPressed, which asks for confirmation before leaving.
 */
package com.qihoo360.accounts.ui.v;

import android.app.Dialog;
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
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogButtonListener;
import com.qihoo360.accounts.ui.base.helper.PromptDialogHelper;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.view.ResetPasswordSmsView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.FindPwdPresenter;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemA;
import com.qihoo360.accounts.ui.widget.TitleController;
import com.qihoo360.accounts.ui.widget.InputWidget;

@PageHandlers(FindPwdPresenter.class)
public class FindPwdViewFragment extends BasePage implements ResetPasswordSmsView {

    private View mRootView;
    private PopupTimeItemA mMobileSmsCodeInputView;
    private PasswordInput mPasswordInputView;
    private Button mResetPwdBtn;
    /**
     * Set by onCreateView before initViews runs, because initViews passes it to the title
     * controller's title and subtitle calls.
     */
    private Bundle mArgsBundle;

    /**
     * Shows the masked-phone hint inline, but only when the page is not full page.
     */
    private TextView mHintTv;


    /**
     * args is read without a null check, so it must not be null. It supplies the layout mode, the
     * country and the mobile number.
     */
    private void initViews(Bundle args) {
        boolean isFullpage = args.getBoolean("qihoo_account_is_full_page", false);
        TitleController controller = new TitleController(this, mRootView, args);
        mHintTv = (TextView) mRootView.findViewById(R.id.txt_hint);
        // Sends the title's back button through onBackPressed, so it shows the same confirmation
        // dialog as the system back key.
        controller.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final CountryInfo info = (CountryInfo) args.getParcelable("key.sms.country");
        String countryName = "";
        // When the bundle has no CountryInfo under "key.sms.country", the default country from
        // CountryPrefs supplies the code instead.
        if (info == null) {
            CountryInfo c = CountryPrefs.getDefaultCountry(mActivity);
            countryName = c.getCountryCode();
        } else {
            countryName = info.getCountryCode();
        }
        String mobile = args.getString("key.sms.mobile", "");
        StringBuffer hintBuffer = new StringBuffer(ResourceUtils.getString(getAppViewActivity(), R.string.qihoo_accounts_sms_input_login_sub_item));
        hintBuffer.append(" ");
        // The country code and the mobile number are joined with no separator before masking. For
        // example, "+44" and "7700900123" become "+447700900123", and MaskUtils then masks that
        // string.
        String realphone = countryName + mobile;
        String maskedPhone = MaskUtils.maskPhone(realphone);
        hintBuffer.append(maskedPhone);
        String maskedHint = hintBuffer.toString();
        // In full-page mode the hint moves into the title's subtitle and the inline text is
        // hidden. Otherwise the hint is shown inline and the title call gets false for its last
        // argument.
        if (isFullpage) {
            mHintTv.setVisibility(View.GONE);
            controller.setTitleChecked(mArgsBundle, "", R.string.qihoo_accounts_reset_pwd, true);
            controller.setSubTitle(mArgsBundle, maskedHint);
        } else {
            mHintTv.setVisibility(View.VISIBLE);
            mHintTv.setText(maskedHint);
            controller.setTitleChecked(mArgsBundle, "", R.string.qihoo_accounts_reset_pwd, false);
        }

        // The code input is created with a null third argument. Its send callback is supplied
        // later through setSendSmsListener.
        mMobileSmsCodeInputView = new PopupTimeItemA(this, mRootView, null);
        mPasswordInputView = new PasswordInput(this, mRootView);
        mPasswordInputView.getEditText().setHint(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setPasswordVisible(true);
        mResetPwdBtn = (Button) mRootView.findViewById(R.id.reset_pwd_btn);

        // When InputHelper reports completion from either input, the code performs a click on the
        // reset button. That runs whatever listener setResetPasswordListener installed.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mResetPwdBtn.performClick();
            }
        }, mMobileSmsCodeInputView, mPasswordInputView);
        // Ties the reset button's enabled state to both inputs through InputHelper.
        InputHelper.enableWhenFilled(mResetPwdBtn, new InputWidget[]{mMobileSmsCodeInputView, mPasswordInputView});

        setBackPressState(false);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the branch, so it is refreshed on every call. initViews runs only on the
        // first inflation, though, so a later bundle does not change views that were already
        // built.
        this.mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_find_pwd, container, false);
            initViews(savedInstanceState);
        } else {
            // The root view is reused and may still be attached to an earlier container. It is
            // removed first, since Android throws when a view with a parent is added again.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void fillSmsCodeET(String smsCode) {
        mMobileSmsCodeInputView.setText(smsCode);
        // Puts the cursor after the filled code. A six-character code, for example, leaves the
        // cursor at position 6.
        mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
    }

    @Override
    public void setSendSmsListener(final ActionCallback callback) {
        mMobileSmsCodeInputView.setCallback(callback);
    }

    @Override
    public void setResetPasswordListener(final ActionCallback callback) {
        // Each call replaces the button's earlier click listener. A null callback makes the click
        // do nothing.
        mResetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public void showSendSmsCountDown120s() {
        // Restarts the countdown on the code input widget.
        mMobileSmsCodeInputView.resetCountdown();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getText();
    }

    // Asks whether to keep waiting for the code before leaving the page.
    @Override
    public void onBackPressed() {
        // Button index 0 only dismisses the dialog and stays on the page. Index 1 dismisses it and
        // leaves through backView. Any other index does nothing.
        PromptDialogHelper dialog =  PromptDialogHelper.getInstance();
        dialog.showDialog(mActivity, ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_dialog_sms_code_delay_hint), new DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int buttonIndex) {
                switch (buttonIndex) {
                    case 0:
                        dialog.dismiss();
                        break;
                    case 1:
                        dialog.dismiss();
                        backView();
                        break;
                }
            }
        }, ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_dialog_sms_code_wait),
                ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_dialog_sms_code_not_wait));
    }

    @Override
    public void showVerifyView(Bundle args) {
    }

    @Override
    public void showCaptchaView(Bundle args) {
        // Both branches set "qihoo_account_be_cover" to false. Only the full-page flag follows
        // isFullScreen. The caller's bundle is changed in place before being handed to showView.
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_captcha_verify_view", args, 241);
    }
}
