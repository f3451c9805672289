/*
 * Shows a single email entry page for one password-recovery route and serves
 * FindPwdOtherInputPresenter through the EmailInputView methods. onCreateView inflates the layout
 * once, keeps the incoming bundle as the page arguments, and builds the title, email input and
 * reset button. Later calls to onCreateView reuse the cached root. The presenter reads getEmail
 * and installs click actions, which requires the views to exist first. showCaptchaView and
 * showVerifyView write layout flags into the presenter's bundle and then open the named page.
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
import com.qihoo360.accounts.ui.base.p.FindPwdOtherInputPresenter;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.EmailInputView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.TitleController;

@PageHandlers(FindPwdOtherInputPresenter.class)
public class FindPwdViewOtherInputFragment extends BasePage implements EmailInputView {

    /**
     * Built once in onCreateView and kept for the fragment's lifetime, so repeated view creation
     * reuses the same inputs and their typed text.
     */
    private View mRootView;

    private Button mResetPwdBtn;

    private AccountInput mEmailInputView;


    private Bundle mArgsBundle;

    /**
     * Reads the full-page flag from args, but the title calls take mArgsBundle, so onCreateView
     * must assign that field first; there both refer to the same bundle.
     */
    private void initViews(Bundle args) {
        boolean isFullPage = args.getBoolean("qihoo_account_is_full_page", false);

        TitleController titleController = new TitleController(this, mRootView, args);

        String mHintSub = ResourceUtils.getString(mActivity,
                com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_findpwd_sub_other);

        // Only the full-page style gets the recovery sub-title; in the dialog style mHintSub goes
        // unused.
        if (isFullPage) {
            titleController.setTitleChecked(mArgsBundle, "",
                    R.string.qihoo_accounts_findpwd_by_mobile_reset, true);
            titleController.setSubTitle(mArgsBundle, mHintSub);
        } else {
            titleController.setTitleChecked(mArgsBundle, "",
                    R.string.qihoo_accounts_findpwd_by_mobile_reset, false);
        }
        mEmailInputView = new AccountInput(this, mRootView);
        mEmailInputView.setLabelBackground(R.drawable.qihoo_accounts_email);
        mEmailInputView.getEditText().setHint(ResourceUtils.getString(mActivity,
                R.string.qihoo_accounts_register_email_input_hint));

        mResetPwdBtn = (Button) mRootView.findViewById(R.id.reset_pwd_btn);

        // Pressing enter in the email field clicks the reset button, so the keyboard path runs the
        // same presenter action as a tap.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mResetPwdBtn.performClick();
            }

        }, mEmailInputView);

        InputHelper.enableWhenFilled(mResetPwdBtn, new InputWidget[]{mEmailInputView});

    }

    @Override
    public String getEmail() {
        return mEmailInputView.getText();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_find_pwd_email_input,
                    container, false);
            initViews(savedInstanceState);
        } else {
            // A View can have only one parent, so the cached root is detached from its old
            // container before the framework attaches it again.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * mResetPwdBtn is assigned in initViews, so this must run after onCreateView; with a null
     * action, clicks do nothing.
     */
    @Override
    public void setSendEmailSmsListener(final ActionCallback action) {
        mResetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public void setOtherWaysAction(final ActionCallback action) {
        mRootView.findViewById(R.id.other_way_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.call();
            }
        });
    }

    @Override
    public void showCaptchaView(Bundle bundle) {
        // Both styles mark the captcha page as not covering, and only the full-page flag follows
        // isFullScreen. The flags are written into the caller's own bundle.
        if (isFullScreen()) {
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            bundle.putBoolean("qihoo_account_be_cover", false);
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_sms_captcha_verify_view", bundle);
    }

    @Override
    public void showVerifyView(Bundle bundle) {
        if (isFullScreen()) {
            bundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_find_pwd_other", bundle);
    }
}
