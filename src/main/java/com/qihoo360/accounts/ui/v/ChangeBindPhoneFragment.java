/*
 * Adapts the inherited change-bind-phone page so the user confirms the already bound number, shown
 * masked, instead of typing one, and keeps the opening Bundle so the next page gets the same
 * arguments. Enter in either code field clicks the confirm button, which runs whatever listener
 * the presenter installs through setBtnConfirmListener.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.View;

import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.BaseChangeBindPhonePresenter;
import com.qihoo360.accounts.ui.util.InputHelper;

/***********************************************************************
 * <註釋> 【初始化當前頁面，通過Bundle取值綁定view】 <br>
 *
 ***********************************************************************/
@PageHandlers(BaseChangeBindPhonePresenter.class)
public class ChangeBindPhoneFragment extends BaseChangeBindPhoneFragment {

    private Bundle mBundle;

    @Override
    public void initViews(Bundle bundle) {
        super.initViews(bundle);

        // Stored for nextPageAction, which forwards these same arguments to the new-mobile page.
        mBundle = bundle;

        //掩碼提示
        mMaskMobileView.setVisibility(View.VISIBLE);

        // 隱藏手機號輸入框
        mPhoneInputView.setVisibility(View.GONE);

        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
            @Override
            public void onComplete() {
                mBtnConfirm.performClick();
            }
        }, mCaptchaInputView, mMobileSmsCodeInputView);
    }

    @Override
    public void nextPageAction() {
        showView("qihoo_account_bind_new_mobile_view", mBundle);
    }

    @Override
    public void setBtnConfirmListener(View.OnClickListener onClickListener) {
        mBtnConfirm.setOnClickListener(onClickListener);
    }

}
