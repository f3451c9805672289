/*
 * Shows the mobile-registration step where the user enters the SMS code and a new password,
 * serving MobileRegisterPresenter through MobileRegisterSmsView. onCreateView inflates the layout
 * once, keeps the incoming bundle as the page arguments, and builds the title, the masked phone
 * hint, the code input and the password input. The presenter reads getSmsCode and getNewPassword
 * and installs the register and send-SMS actions. It also fills in received codes through
 * fillSmsCodeET and restarts the countdown. Leaving through the title back button first shows a
 * prompt dialog asking whether to keep waiting for the code.
 */
package com.qihoo360.accounts.ui.v;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogButtonListener;
import com.qihoo360.accounts.ui.base.helper.PromptDialogHelper;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.MobileRegisterPresenter;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.MobileRegisterSmsView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PasswordInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemA;
import com.qihoo360.accounts.ui.widget.TitleController;

/**
 * 手机注册界面
 */
@PageHandlers(MobileRegisterPresenter.class)
public class MobileRegisterFragment extends BasePage implements MobileRegisterSmsView {
    private View mRootView;

    private TextView mHintTv;

    private PopupTimeItemA mMobileSmsCodeInputView;

    private PasswordInput mPasswordInputView;

    private Button mRegisterBtn;

    private Bundle mArgsBundle;

    private void initViews(Bundle args) {
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);

        TitleController titleController = new TitleController(this, mRootView, args);
        // Routes the title back button through onBackPressed, so it shows the wait-or-leave prompt
        // instead of leaving at once.
        titleController.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mHintTv = (TextView) mRootView.findViewById(R.id.txt_hint);

        // A country passed in with the arguments takes priority; the stored default country
        // supplies the code only when none was passed.
        CountryInfo defaultCountryInfo = args.getParcelable("key.sms.country");
        if (defaultCountryInfo == null) {
            defaultCountryInfo = CountryPrefs.getDefaultCountry(mActivity);
        }
        String countryCode = defaultCountryInfo.getCountryCode();
        // A missing number gives an empty string, so the hint then masks just the country code.
        String phone = args.getString("key.sms.mobile", "");
        StringBuffer stringBuffer = new StringBuffer(
                ResourceUtils.getString(this.getAppViewActivity(),
                        R.string.qihoo_accounts_sms_input_login_sub_item));
        // Plain concatenation with no separator: code "86" and number "5551234" give "865551234".
        // MaskUtils.maskPhone masks that string, and the result is appended after a space to the
        // sub-item text.
        String mobileCodeFlagPhone = countryCode + phone;
        String hint = stringBuffer.append(" " + MaskUtils.maskPhone(mobileCodeFlagPhone)).toString();

        // The full-page layout moves the hint into the title's sub-title and hides the inline text
        // view. The dialog style shows it inline.
        if (isFullPage) {
            mHintTv.setVisibility(View.GONE);
            titleController.setTitleChecked(mArgsBundle, "qihoo_account_mobile_register_page_title",
                    R.string.qihoo_accounts_sms_input_login_item, true);
            titleController.setSubTitle(mArgsBundle, hint);
        } else {
            mHintTv.setVisibility(View.VISIBLE);
            mHintTv.setText(hint);
            titleController.setTitleChecked(mArgsBundle, "qihoo_account_mobile_register_page_title",
                    R.string.qihoo_accounts_sms_input_login_item, false);
        }
        mMobileSmsCodeInputView = new PopupTimeItemA(this, mRootView, null);
        mPasswordInputView = new PasswordInput(this, mRootView);
        mPasswordInputView.setPasswordVisible(true);
        mRegisterBtn = (Button) mRootView.findViewById(R.id.register_btn);

        // Pressing enter in either the code field or the password field clicks the register
        // button, which runs whatever setRegisterAction installed.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mRegisterBtn.performClick();
            }
        }, mMobileSmsCodeInputView, mPasswordInputView);

        InputHelper.enableWhenFilled(mRegisterBtn,
                new InputWidget[]{mMobileSmsCodeInputView, mPasswordInputView});
        setBackPressState(false);
    }

    @Override
    public void fillSmsCodeET(String code) {
        mMobileSmsCodeInputView.setText(code);
        // The text is read back after setting so the cursor lands at its end; for code "123456"
        // the position is 6.
        mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getText();
    }

    @Override
    public int getRegisterAccountColor() {
        return ResourceUtils.getColor(getAppViewActivity(),
                R.color.qihoo_accounts_has_registed_color);
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public void onBackPressed() {
        PromptDialogHelper.getInstance().showDialog(mActivity, ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_dialog_sms_code_delay_hint)
                , new DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // Index 0 only closes the dialog and stays on this page. Index 1 closes it
                        // and then calls backView to leave. Any other index is ignored and leaves
                        // the dialog open.
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                break;
                            case 1:
                                dialog.dismiss();
                                backView();
                                break;
                            default:
                                break;
                        }
                    }
                }, ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_dialog_sms_code_wait), ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_dialog_sms_code_not_wait));
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // The bundle is stored before initViews runs, because the title calls inside initViews
        // read mArgsBundle.
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_mobile_register, container, false);
            initViews(savedInstanceState);
        } else {
            // The cached root is detached from its previous parent, since a View can belong to
            // only one parent at a time.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * mRegisterBtn exists only after initViews, so this must be called after onCreateView; with a
     * null action, clicks do nothing.
     */
    @Override
    public void setRegisterAction(final ActionCallback action) {
        mRegisterBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        // Unlike the register button, the callback goes straight to the code widget, which decides
        // when to fire it.
        mMobileSmsCodeInputView.setCallback(callback);
    }

    @Override
    public void showCaptchaView(Bundle bundle) {
        // The cover flag is false in both styles, and only the full-page flag follows
        // isFullScreen. Both flags are written into the caller's bundle before the captcha page
        // opens.
        if (isFullScreen()) {
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_captcha_verify_view", bundle, 11);
    }

    @Override
    public void showSendSmsCountDown120s() {
        // Only restarts the widget's countdown; the duration is set inside the widget, not here.
        mMobileSmsCodeInputView.resetCountdown();
    }

    @Override
    public void showVerifyView(Bundle bundle) {

    }

}
