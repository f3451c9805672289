/*
 * Runs the phone-number page of SMS login: it collects a country code and number, checks the
 * protocol agreement, and passes control to the presenters listed in the annotation, which move on
 * to the captcha or SMS-verify page. The root is inflated once and reused, as in the verify
 * screen. initViews tags the bundle with the current page, sets up the title and the protocol
 * checkbox, and adds an entry that opens an "other login ways" overlay. The send button calls the
 * presenter's callback only when the protocol is checked; otherwise a license prompt appears, and
 * its confirm button runs that callback and ticks the box. Overlays go through PageViewManager
 * into a container found by walking up from mContainer.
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
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhonePresenter;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.base.view.PhoneRegisterView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.util.PageViewManager;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.TitleController;

import app.qos.TraceReporter;

@PageHandlers({SmsPhonePresenter.class, AuthLoginByAutoCompleteInfoPresenter.class})
public class SmsPhoneViewFragment extends BasePage implements PhoneRegisterView, AuthButtonView {

    private View mRootView;

    private Bundle mArgsBundle;

    private PhoneInput mPhoneInputView;

    private Button mSendMsgBtn;

    private ProtocolView mProtocolView;

    private AuthClickListener mAuthClickListener;

    private OtherLoginView mAuthLoginDialogView;

    private ViewGroup mContainer;

    @Override
    protected View onCreateView(final LayoutInflater inflater, ViewGroup container,
                                Bundle args) {
        mArgsBundle = args;
        // Saved on every call because both overlay helpers walk up from this container; it must be
        // set before any click that opens an overlay.
        mContainer = container;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_sms_phone_view, container,
                    false);
            initViews(args);
        } else {
            ViewParent p = mRootView.getParent();
            if (p != null) {
                ViewGroup vp = (ViewGroup) p;
                vp.removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews(Bundle args) {
        // Writes into the caller's bundle, so any later reader of these args sees this page's
        // identifier.
        args.putString("qihoo_account_current_page", "qihoo_account_sms_phone_login_view");
        boolean isFullScreen = args.getBoolean("qihoo_account_is_full_page",false);

        TitleController specialTitleBar = new TitleController(this, mRootView, args);

        // Both branches hide txt_hint. Full page hides the SMS hint and adds the given subtitle, or
        // the auto-register one; otherwise the SMS hint is shown.
        if(isFullScreen){
            mRootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
            mRootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.GONE);
            specialTitleBar.setTitleChecked(mArgsBundle,"qihoo_account_phone_login_page_title",R.string
                    .qihoo_accounts_sms_verify_login_item,true);

            String autoRegister = ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string
                    .qihoo_accounts_sms_login_auto_register_tips);
            // The bundle's subtitle wins; the auto-register tip is used only when that key is
            // missing.
            specialTitleBar.setSubTitle(mArgsBundle, args.getString("qihoo_account_phone_login_page_sub_title", autoRegister));
        }else{
            mRootView.findViewById(R.id.txt_hint).setVisibility(View.GONE);
            mRootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.VISIBLE);
            specialTitleBar.setTitleChecked(mArgsBundle,"qihoo_account_phone_login_page_title",R.string
                    .qihoo_accounts_sms_verify_login_item,false);
        }
        mPhoneInputView = new PhoneInput(this, mRootView);
        mSendMsgBtn = (Button) mRootView.findViewById(R.id.login_btn);
        String licenseUrl = args.getString("qihoo_account_license_url");
        String privacyUrl = args.getString("qihoo_account_privacy_url");
        // Defaults: checkbox shown, not checked.
        boolean isShowCheckBox = args.getBoolean("qihoo_account_protocol_checkbox_sms", true);
        boolean isChecked = args.getBoolean("qihoo_account_protocol_checkbox_ischecked", false);
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl,
                privacyUrl);

        mProtocolView.setProtocolVisible(isShowCheckBox);
        // Net effect is checked = !isShowCheckBox || isChecked; e.g. hidden with isChecked false
        // still gives checked, so sending never hits the license prompt, while shown with false
        // makes the first send open it.
        if (!isShowCheckBox) {
            mProtocolView.setProtocolChecked(true);
        }else{
            if(isChecked){
                mProtocolView.setProtocolChecked(true);
            }else{
                mProtocolView.setProtocolChecked(false);
            }

        }

        // Enter in the phone field clicks the send button, so it follows the same protocol check
        // as a tap.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mSendMsgBtn.performClick();
            }
        }, mPhoneInputView);

        InputHelper.enableWhenFilled(mSendMsgBtn, new InputWidget[]{mPhoneInputView});

        // The "more ways" entry is shown unless the bundle turns it off.
        boolean isDisplayOtherLoginView = args.getBoolean("qihoo_account_other_login_ways_enable", true);

        if (isDisplayOtherLoginView) {
            mRootView.findViewById(R.id.qihoo_accounts_umc_more_way).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.qihoo_accounts_umc_more_way).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboard(mActivity);

                    if (mArgsBundle != null) {
                        // Copies the live checkbox state into the args before the overlay gets
                        // them, so the overlay sees what the user currently has.
                        mArgsBundle.putBoolean("qihoo_account_protocol_checkbox_ischecked", mProtocolView.isProtocolChecked());
                    }
                    showDialogView(mArgsBundle);

                    TraceReporter.getInstance().report("smsLogin_moreLogin_button");

                }
            });

        } else {
            mRootView.findViewById(R.id.qihoo_accounts_umc_more_way).setVisibility(View.GONE);
        }

        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(mActivity, mRootView);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When getBackPressState() is false, back removes the other-login overlay page; when true,
        // it only reports a trace event.
        if(!getBackPressState()){
            PageViewManager.getInstance().removePage(this, "qihoo_account_other_login_dialog_view");
        }else{
            TraceReporter.getInstance().report("one_ct_close_button");
        }
    }

    // ~ presenter call start
    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getText();
    }

    // Not part of the view interfaces here; the send button's listener calls it on every click.
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mPhoneInputView.setText(phoneNumber);
        // Places the caret after the filled number so further typing appends.
        InputHelper.moveCursorToEnd(mPhoneInputView.getEditText());
    }

    @Override
    public void setSendSmsListener(final ActionCallback callback) {
        mSendMsgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the box unchecked the callback is not called here; it goes to the license
                // prompt, and the method returns before the trace report.
                if (!isProtocolChecked()) {

                    showLicenseDialogView(mArgsBundle, callback);

                    KeyboardUtils.hideKeyboard(mActivity);

                    return;
                }
                if (callback != null) {
                    callback.call();
                }
                TraceReporter.getInstance().report("smsLogin_getSmsCaptcha_button");

            }
        });
    }

    @Override
    public void showCaptchaView(Bundle args) {
        // Both branches set the cover flag to false; only the full-page flag differs, copied from
        // isFullScreen() into the presenter's bundle before it is passed on.
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_captcha_verify_view", args);
        TraceReporter.getInstance().report("smsLogin_showPicCaptcha_jk");

    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhoneInputView.setCountryCodeVisible(show);
    }

    @Override
    public void showSMSView(Bundle args) {
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_verify_view", args);
    }

    @Override
    public void setCountryAction(ActionCallback action) {
        mPhoneInputView.setCountryCodeListener(action);
    }

    @Override
    public void updateSelectedCountryInfo(String code, String name) {
        // Only the code is applied; the name argument is not shown anywhere.
        mPhoneInputView.setCountryCode(code);
    }

    @Override
    public void setLastLoginPhoneNumber(String countryCode, String countryName, String phoneNumber) {
        mPhoneInputView.setCountryCode(countryCode);
        mPhoneInputView.setText(phoneNumber);
    }

    private void showDialogView(Bundle args) {

        // Without args no overlay opens, so a click does nothing.
        if (args == null) {
            return;
        }
        ViewGroup dialogContainer = null;
        boolean isFullScreen = args.getBoolean("qihoo_account_is_full_page",false);
        // A non-full page places the overlay in mContainer's grandparent, a full page in its
        // parent; both casts take those ancestors to be ViewGroups.
        if (!isFullScreen) {
            dialogContainer = (ViewGroup) mContainer.getParent().getParent();
        }else{
            dialogContainer = (ViewGroup) mContainer.getParent();
        }
        mAuthLoginDialogView = (OtherLoginView) PageViewManager.getInstance().showPage(this,
                dialogContainer, "qihoo_account_other_login_dialog_view", args);
        // Passes on the stored listener, which is still null if setAuthClickListener has not been
        // called yet.
        mAuthLoginDialogView.setAuthClickListener(mAuthClickListener);
    }

    @Override
    public void setAuthClickListener(AuthClickListener listener) {
        // Kept in a field so an overlay opened later gets it, and applied at once if one is
        // already open; either call order ends with the overlay holding the listener.
        mAuthClickListener = listener;
        if (mAuthLoginDialogView != null) {
            mAuthLoginDialogView.setAuthClickListener(listener);
        }
    }

    private void showLicenseDialogView(Bundle args, final ActionCallback callback) {

        ViewGroup dialogContainer = null;
        // Unlike the other-login overlay, a non-full page uses mContainer itself and a full page
        // its parent, one level lower.
        boolean isFullScreen = args.getBoolean("qihoo_account_is_full_page",false);
        if (!isFullScreen) {
            dialogContainer = mContainer;
        }else{
            dialogContainer = (ViewGroup) mContainer.getParent();
        }
        LicensePromptView licensePromptDialogView = (LicensePromptView) PageViewManager.getInstance().showPage(this,
                dialogContainer, "qihoo_account_license_prompt_view", args);
        licensePromptDialogView.setOnClickEvent(new CommonPromptView.ClickListener() {

            @Override
            public void onClick(View view, int resId) {
                // Choice 1 does nothing in this handler. Choice 2 runs the pending callback first
                // and then ticks the protocol, so later send clicks skip this prompt.
                if (resId == 1) {
                } else if (resId == 2) {
                    if (callback != null) {
                        callback.call();
                    }
                    if (mProtocolView != null) {
                        mProtocolView.setProtocolChecked(true);
                    }
                }
            }
        });
    }


}
