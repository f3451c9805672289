/*
 * Shows the first password-recovery step, where the user enters a phone number. It implements
 * PhoneInputView for the handler named in @PageHandlers. That handler installs the country-picker,
 * send and other-ways listeners and reads the number and country code. It can also open the
 * captcha page or the "qihoo_account_find_pwd" page, and the full-page flag is copied into the
 * bundle before either opens. onCreateView stores the bundle, then inflates the layout and builds
 * the widgets only on its first call.
 */
package com.qihoo360.accounts.ui.v;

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
import com.qihoo360.accounts.ui.base.view.PhoneInputView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.FindPwdInputPresenter;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.TitleController;

@PageHandlers(FindPwdInputPresenter.class)
public class FindPwdViewInputFragment extends BasePage implements PhoneInputView {
    private View mRootView;
    private PhoneInput mPhoneInputView;
    private Button mResetPwdBtn;
    private TextView mOtherWaysTV;
    /**
     * Set by onCreateView before initViews, which passes it to the title controller.
     */
    private Bundle mArgsBundle;


    /**
     * args is read without a null check, so it must not be null.
     */
    private void initViews(Bundle args) {
        boolean isFullpage = args.getBoolean("qihoo_account_is_full_page", false);
        TitleController controller = new TitleController(this, mRootView, args);
        // In full-page mode the title also gets a subtitle from the base resources. Otherwise the
        // title call gets false for its last argument and no subtitle is set.
        if (isFullpage) {
            controller.setTitleChecked(mArgsBundle, "", R.string.qihoo_accounts_findpwd_by_mobile_reset, true);
            String subTitle = ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_findpwd_sub_mobile);
            controller.setSubTitle(mArgsBundle, subTitle);
        } else {
            controller.setTitleChecked(mArgsBundle, "", R.string.qihoo_accounts_findpwd_by_mobile_reset, false);

        }
        mPhoneInputView = new PhoneInput(this, mRootView);
        mResetPwdBtn = (Button) mRootView.findViewById(R.id.reset_pwd_btn);
        mOtherWaysTV = (TextView) mRootView.findViewById(R.id.other_way_btn);

        // The bundle value defaults to true, so the other-ways link is hidden only when the bundle
        // explicitly holds false.
        boolean mShowFindPwd = args.getBoolean("qihoo_account_show_find_pwd", true);
        if (!mShowFindPwd) {
            mOtherWaysTV.setVisibility(View.GONE);
        }


        // With a single phone input, completion on it performs a click on the reset button. That
        // runs the listener installed by setSendSmsListener.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mResetPwdBtn.performClick();
            }
        }, new InputWidget[]{mPhoneInputView});
        InputHelper.enableWhenFilled(mResetPwdBtn, new InputWidget[]{mPhoneInputView});
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Refreshed on every call. The widgets are built only on the first inflation; later calls
        // just detach the reused root view from its old parent.
        this.mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_find_pwd_input, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setCountryAction(ActionCallback callback) {
        mPhoneInputView.setCountryCodeListener(callback);
    }

    @Override
    public void updateSelectedCountryInfo(String codeText, String regionName) {
        mPhoneInputView.setCountryCode(codeText);
    }

    @Override
    public void setSendSmsListener(final ActionCallback callback) {
        // Sending the code is bound to the reset button. Each call replaces its earlier listener,
        // and a null callback makes the click do nothing.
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
    public void setOtherWaysAction(final ActionCallback action) {
        // The same replace-on-each-call rule applies to the other-ways link. A null action makes
        // the link do nothing.
        mOtherWaysTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getText();
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public void showCountrySelectView(boolean selectGroup) {
        // The flag passed in directly sets whether the phone input shows its country-code part.
        mPhoneInputView.setCountryCodeVisible(selectGroup);
    }

    @Override
    public void showCaptchaView(Bundle args) {
        // Both branches set "qihoo_account_be_cover" to false, and only the full-page flag depends
        // on isFullScreen. The caller's bundle is changed in place.
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_be_cover", false);
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_captcha_verify_view", args);
    }

    @Override
    public void showVerifyView(Bundle args) {
        // Only the full-page flag is written here, not "qihoo_account_be_cover".
        if (isFullScreen()) {
            args.putBoolean("qihoo_account_is_full_page", true);
        } else {
            args.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_find_pwd", args);
    }
}
