/*
 * Specializes the shared change-bound-phone page for entering a new number. After the base setup
 * it hides the masked-number area, shows the editable phone input and makes the enter key click
 * the confirm button. The presenter's country-code and confirm actions go to the inherited
 * widgets.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.View;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.BindNewPhonePresenter;
import com.qihoo360.accounts.ui.util.InputHelper;

@PageHandlers(BindNewPhonePresenter.class)
public class BindNewPhoneFragment extends BaseChangeBindPhoneFragment {

	@Override
	public String getCountryCode() {
		return  mPhoneInputView.getCountryCode();
	}

	@Override
	public String getCurrentMobile() {
		// Trims leading and trailing spaces typed into the field before the number is handed on.
		return mPhoneInputView.getText().trim();
	}

	@Override
	public void initViews(Bundle argsBundle) {
		// Runs first so the steps below act on the inherited views the base setup leaves in place.
		super.initViews(argsBundle);
		mRootView.findViewById(R.id.mask_mobile_layout).setVisibility(View.GONE);
		mPhoneInputView.setVisibility(View.VISIBLE);
		InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
			@Override
			public void onComplete() {
				mBtnConfirm.performClick();
			}
		}, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView);
	}

	@Override
	public void setBtnConfirmListener(View.OnClickListener onClickListener) {
		mBtnConfirm.setOnClickListener(onClickListener);
	}

	@Override
	public void setCountryAction(ActionCallback countryCodeAction) {
		mPhoneInputView.setCountryCodeListener(countryCodeAction);
	}

	@Override
	public void showCountrySelectView(boolean flag) {
		mPhoneInputView.setCountryCodeVisible(flag);
	}


	@Override
	public void updateSelectedCountryInfo(String name, String code) {
		// Only the second argument is applied, and it is used as the country code.
		mPhoneInputView.setCountryCode(code);
	}

}
