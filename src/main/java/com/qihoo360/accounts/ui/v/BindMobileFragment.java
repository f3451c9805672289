/*
 * Builds the mobile-binding page: a phone input with an optional country code, an image-captcha
 * input, an SMS-code input with a resend countdown, and a bind button. The presenter reads the
 * entered values through the getters and installs its actions for binding, sending SMS, refreshing
 * the captcha and picking a country. Views are created once, in the first onCreateView, and kept
 * across later calls. Every method that touches a widget therefore needs onCreateView to have run
 * first.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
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
import com.qihoo360.accounts.ui.base.p.BindMobilePresenter;
import com.qihoo360.accounts.ui.base.view.BindMobileView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PhoneInput;
import com.qihoo360.accounts.ui.widget.PopupTimeItemA;
import com.qihoo360.accounts.ui.widget.TitleController;

@PageHandlers(BindMobilePresenter.class)
public class BindMobileFragment extends BasePage implements BindMobileView{
	private CaptchaInput mCaptchaInputView;
	private PopupTimeItemA mMobileSmsCodeInputView;
	private Button mLoginBtn;
	private PhoneInput mPhoneInputView;
	private View mRootView;
	/**
	 * Set in onCreateView before initViews runs, because initViews reads the title and subtitle
	 * keys from this field rather than from its parameter.
	 */
	private Bundle mArgsBundle;

	private void initViews( Bundle argsBundle) {
		TitleController tc = new TitleController(this,mRootView,argsBundle);
		tc.setTitle(mArgsBundle,"qihoo_account_bind_mobile_page_title",R.string.qihoo_accounts_bind_phone_title);
		tc.setSubTitleFromBundle(mArgsBundle, "qihoo_account_bind_mobile_top_tips");
		tc.checkFullPage(argsBundle);

		// 输入手机号码
		mPhoneInputView = new PhoneInput(this, mRootView);
		
		// 验证码输入
		mCaptchaInputView = new CaptchaInput(this,mRootView);

		// 短信验证码输入
		mMobileSmsCodeInputView = new PopupTimeItemA(this, mRootView,mCaptchaInputView);

		// 绑定手机号码
		mLoginBtn = (Button) mRootView.findViewById(R.id.bind_btn);

		// Pressing enter in the phone, captcha or SMS-code input clicks the bind button, so the
		// keyboard path runs the same listener as a tap.
		InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
			@Override
			public void onComplete() {
				mLoginBtn.performClick();
			}
		}, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView);

		// Only the SMS-code input is passed as the field the bind button's enabled state depends
		// on.
		InputHelper.enableWhenFilled(mLoginBtn, new InputWidget[]{mMobileSmsCodeInputView});
	}
	
	@Override
	public void fillSmsCodeET(String smsCode) {
		mMobileSmsCodeInputView.setText(smsCode);
		// Places the cursor after the filled text, so a six-digit code leaves it at position 6 and
		// further typing appends.
		mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
	}

	@Override
	public String getCaptcha() {
		return mCaptchaInputView.getText();
	}

	@Override
	public String getCountryCode() {
		return mPhoneInputView.getCountryCode();
	}

	@Override
	public String getPhoneNumber() {
		return mPhoneInputView.getText();
	}

	@Override
	public String getSmsCode() {
		return mMobileSmsCodeInputView.getText();
	}
	@Override
	public boolean isCaptchaVisiable() {
		return mCaptchaInputView.isVisible();
	}
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle args) {
		mArgsBundle = args;
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.view_fragment_bind_mobile,
					container, false);
			initViews(args);
		} else {
			// On later calls the existing view is reused without running initViews again. It is
			// first detached from any former parent, because Android refuses to add a view that
			// already has one.
			ViewParent vp = mRootView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(mRootView);
			}
		}

		return mRootView;
	}

	@Override
	public void setBindMobileListener(final ActionCallback callback) {
		// mLoginBtn is created in initViews, so this must follow onCreateView or it will have no
		// button to attach to.
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null callback the button stays clickable but does nothing.
				if (callback != null) callback.call();
			}
		});
	}

	@Override
	public void setBtnEnable(Boolean enable) {
		mLoginBtn.setEnabled(enable);
	}

	@Override
	public void setCountryAction(ActionCallback action) {
		mPhoneInputView.setCountryCodeListener(action);
	}

	@Override
	public void setPhoneNumber(String phoneNumber) {
		mPhoneInputView.setText(phoneNumber);
		InputHelper.moveCursorToEnd(mPhoneInputView.getEditText());
	}

	@Override
	public void setSendSmsListener(ActionCallback sendSmsAction) {
		mMobileSmsCodeInputView.setCallback(sendSmsAction);
	}

	@Override
	public void showCaptcha(Bitmap bitmap, ActionCallback callback) {
		mCaptchaInputView.showCaptcha(bitmap);
		mCaptchaInputView.setCaptchaClickListener(callback);
	}

	@Override
	public void showCountrySelectView(boolean flag) {
		mPhoneInputView.setCountryCodeVisible(flag);
	}

	@Override
	public void showSendSmsCountDown120s() {
		// Restarts the SMS input's countdown each time the presenter reports a send.
		mMobileSmsCodeInputView.resetCountdown();
	}

	@Override
	public void updateSelectedCountryInfo(String countryCode, String countryName) {
		// Only the code is applied; the country name is not used.
		mPhoneInputView.setCountryCode(countryCode);
	}
}
