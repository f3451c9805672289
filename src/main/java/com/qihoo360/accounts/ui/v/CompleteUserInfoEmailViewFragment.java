/*
 * Shows the step where the user types the code sent to their email to finish completing account
 * info. The hint joins a resource string with the masked email from the Bundle and appears as the
 * subtitle on full-page layouts or as inline text otherwise. The input widget takes the send-code
 * callback and showSmsCountdown restarts its countdown, while the complete button, enabled once a
 * code is typed and also pressed by Enter, runs the completion callback. The root view is built
 * once and reused.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEmailPresenter;
import com.qihoo360.accounts.ui.base.view.EmailSmsView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.PopupTimeItemB;
import com.qihoo360.accounts.ui.widget.TitleController;

/***********************************************************************
 * <註釋> 【完善帳號 填寫郵箱驗證碼】
 * </br>
 *
 ***********************************************************************/
@PageHandlers(CompleteUserInfoEmailPresenter.class)
public class CompleteUserInfoEmailViewFragment extends BasePage implements EmailSmsView {

    private View mRootView;
    private TextView mHintTv;
    private PopupTimeItemB mEmailSmsCodeInputView;
    private View mCompleteView;
    private View mJumpView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_complete_user_info_email, container, false);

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

        mHintTv = mRootView.findViewById(R.id.txt_hint);

        // A missing key yields an empty string rather than null before masking.
        String email = bundle.getString("key.email", "");

        // 組裝提示文案
        StringBuffer sb = new StringBuffer(
                ResourceUtils.getString(getAppViewActivity(), R.string.qihoo_accounts_sms_input_login_sub_item));

        // The hint is built before the layout choice because both branches show the same text,
        // only in different places.
        sb.append(" ").append(MaskUtils.maskEmail(email));
        String hint = sb.toString();

        boolean isFullPage = bundle.getBoolean("qihoo_account_is_full_page", false);

        TitleController controller = new TitleController(this, mRootView, bundle);
        if (isFullPage) {
            // In full-page layouts the hint becomes the subtitle, so the inline text view is
            // hidden to avoid showing it twice.
            mHintTv.setVisibility(View.GONE);

            controller.setTitleChecked(bundle, "", R.string.qihoo_accounts_complete_user_info_email, true);
            controller.setSubTitle(bundle, hint);

        } else {
            mHintTv.setVisibility(View.VISIBLE);
            mHintTv.setText(hint);

            controller.setTitleChecked(bundle, "", R.string.qihoo_accounts_complete_user_info_email, false);

        }

        mEmailSmsCodeInputView = new PopupTimeItemB(this, mRootView, null);

        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {

            @Override
            public void onComplete() {
                mCompleteView.performClick();
            }
        }, mEmailSmsCodeInputView);

        // Looked up after bindEnterKey, which works because that listener reads mCompleteView only
        // when Enter is pressed.
        mCompleteView = mRootView.findViewById(R.id.login_btn);
        mJumpView = mRootView.findViewById(R.id.qihoo_accounts_bind_phone_jump);

        InputHelper.enableWhenFilled(mCompleteView, mEmailSmsCodeInputView);
    }

    @Override
    public String getEmailSmsCode() {
        return mEmailSmsCodeInputView.getText();
    }

    @Override
    public void showSmsCountdown() {
        // Called by the presenter after a code request to restart the input widget's countdown.
        mEmailSmsCodeInputView.resetCountdown();
    }

    @Override
    public void showCaptchaView(Bundle mBundle) {

        if (isFullScreen()) {
            mBundle.putBoolean("qihoo_account_be_cover", false);
            mBundle.putBoolean("qihoo_account_is_full_page", true);
        } else {
            mBundle.putBoolean("qihoo_account_be_cover", false);
            mBundle.putBoolean("qihoo_account_is_full_page", false);
        }

        // The extra argument 15 goes straight to showView; the cover flag is false either way, and
        // only the full-page flag follows isFullScreen.
        showView("qihoo_account_sms_captcha_verify_view", mBundle,
                15);
    }

    @Override
    public void setSendSmsCodeListener(ActionCallback callback) {
        // The send-code callback is handed to the input widget itself rather than to a button in
        // this layout.
        mEmailSmsCodeInputView.setCallback(callback);
    }

    @Override
    public void setCompleteUserInfoListener(ActionCallback callback) {

        mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void showVerifyView(Bundle bundle) {

    }
}
