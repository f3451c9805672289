/*
 * Shows the step where a user completing account info types an email address; the presenter reads
 * it with getEmail and calls back into this view to move on. The root view is inflated once and
 * reused, so the fields and listeners set up in initView survive later view re-creation. The send
 * button stays disabled until the email field has text, and Enter in that field presses it, so
 * both paths reach the callback from setSendSmsCodeListener. The verify and captcha pages are
 * opened with the current full-screen state copied into the Bundle passed in.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEmailInputPresenter;
import com.qihoo360.accounts.ui.base.view.EmailJumpView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.TitleController;

/***********************************************************************
 * <註釋> 【完善帳號 輸入郵箱】</br>
 *
 ***********************************************************************/
@PageHandlers(CompleteUserInfoEmailInputPresenter.class)
public class CompleteUserInfoEmailInputFragment extends BasePage implements EmailJumpView {

    private View mRootView;

    private AccountInput mEmailInputView;
    private View mCompleteView;
    private View mJumpView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // On a repeat call the cached view may still be attached to its old parent, so it is
        // detached first; a view can have only one parent, and adding it to the new container
        // would fail otherwise.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_complete_user_info_email_input, container, false);

            initView(bundle);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initView(Bundle bundle) {
        // An absent flag defaults to false, which gives the compact title without the subtitle.
        boolean isFullPage = bundle.getBoolean("qihoo_account_is_full_page", false);

        TitleController controller = new TitleController(this, mRootView, bundle);

        if (isFullPage) {
            controller.setTitleChecked(bundle, "", R.string.qihoo_accounts_complete_user_info_email, true);
            controller.setSubTitle(bundle,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_complete_user_info_content));
        } else {
            controller.setTitleChecked(bundle, "", R.string.qihoo_accounts_complete_user_info_email, false);
        }

        mEmailInputView = new AccountInput(this, mRootView);
        mEmailInputView.setLabelBackground(R.drawable.qihoo_accounts_email);
        mEmailInputView.getEditText()
                .setHint(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_register_email_input_hint));

        // The listener reads mCompleteView only when Enter is pressed, by which time the lookup
        // below has assigned it.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {

            @Override
            public void onComplete() {
                mCompleteView.performClick();
            }
        }, mEmailInputView);

        mCompleteView = mRootView.findViewById(R.id.login_btn);
        mJumpView = mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);

        InputHelper.enableWhenFilled(mCompleteView, mEmailInputView);
    }

    @Override
    public void showVerifyView(Bundle bundle) {

        if (isFullScreen()) {
            // Writes the host's current full-screen state under the same key initView reads, so
            // the next page receives it.
            bundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            bundle.putBoolean("qihoo_account_is_full_page", false);
        }
        showView("qihoo_account_complete_user_email_info", bundle);
    }

    @Override
    public String getEmail() {
        return mEmailInputView.getText();
    }

    @Override
    public void setJumpClickListener(ActionCallback callback) {

        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        mJumpView.setVisibility(visibility);
    }

    @Override
    public void showCaptchaView(Bundle mBundle) {

        if (isFullScreen()) {
            // The cover flag is false in both branches; only the full-page flag follows
            // isFullScreen.
            mBundle.putBoolean("qihoo_account_be_cover", false);
            mBundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            mBundle.putBoolean("qihoo_account_be_cover", false);
            mBundle.putBoolean("qihoo_account_is_full_page", false);
        }

        showView("qihoo_account_sms_captcha_verify_view", mBundle);
    }

    @Override
    public void setSendSmsCodeListener(ActionCallback callback) {
        // The complete button sends the code request, so this callback runs both on a tap and on
        // Enter in the email field.
        mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });

    }

}
