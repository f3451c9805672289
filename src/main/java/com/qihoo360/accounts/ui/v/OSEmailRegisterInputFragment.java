/*
 * Runs the email registration entry page for EmailRegisterInputPresenter through
 * RegisterEmailView. The page holds a title (with a subtitle in full-page mode), an email input
 * whose drop-down matches its layout width, a protocol view with license and privacy links, and a
 * register button. The presenter installs the register action via setSendSmsListener, reads the
 * email and checkbox state, and later opens the verify, captcha or login page with a bundle.
 * showVerifyView and showCaptchaView copy the current full-screen state into that bundle. The root
 * is inflated and bound once, and later onCreateView calls reattach it.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.RegisterEmailView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.EmailRegisterInputPresenter;
import com.qihoo360.accounts.ui.widget.AccountInput;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;
import com.qihoo360.accounts.ui.widget.TitleController;
import com.qihoo360.accounts.ui.util.InputHelper;

@PageHandlers(value = {
		EmailRegisterInputPresenter.class
})
public class OSEmailRegisterInputFragment extends BasePage implements RegisterEmailView {
	
	private View mRootView;

	private Bundle mArgsBundle;

	private Button mRegisterBtn;

	private ProtocolView mProtocolView;

	private AccountInput mEmailInputView;

	private QAccountEditText mQAccountEdit;

	private void initViews(Bundle savedInstanceState) {
		
		// A missing flag reads as false, which gives the plain title without a subtitle.
		final boolean isFullPage = savedInstanceState.getBoolean("qihoo_account_is_full_page", false);
		// title
		TitleController titleController = new TitleController(OSEmailRegisterInputFragment.this, mRootView, savedInstanceState);
		if (isFullPage) {
			titleController.setTitleChecked(mArgsBundle,"qihoo_account_email_register_page_title",R.string.qihoo_accounts_register_email, true);
			String hintString = ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_register_hint);
			titleController.setSubTitle(mArgsBundle, hintString);
		} else {
			titleController.setTitleChecked(mArgsBundle,"qihoo_account_email_register_page_title",R.string.qihoo_accounts_register_email, false);
		}

		// Email
		mEmailInputView = new AccountInput(OSEmailRegisterInputFragment.this, mRootView);
		mEmailInputView.setLabelBackground(R.drawable.qihoo_accounts_email);
		mQAccountEdit = (QAccountEditText)mRootView.findViewById(R.id.qihoo_accounts_zhang_hao);
		final View textLayout = mRootView.findViewById(R.id.qihoo_accounts_text_layout);
		// The measured width is 0 before layout, so the listener waits for the first nonzero
		// width. It then sizes the drop-down to match and removes itself so this runs once.
		// Returning true lets drawing go on in both cases.
		textLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int width = textLayout.getMeasuredWidth();
				if (width == 0) {
					return true;
				} else {
					mQAccountEdit.setDropDownWidth(textLayout.getMeasuredWidth());
					mQAccountEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					textLayout.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			}
		});
		mQAccountEdit.setLoginStatBoolean(false);
		mEmailInputView.getEditText().setHint(
				ResourceUtils.getString(mActivity, R.string.qihoo_accounts_register_email_input_hint));

		// register btn
		mRegisterBtn = (Button) mRootView.findViewById(R.id.register_btn);

		// protocol view
		String licenseUrl = savedInstanceState.getString("qihoo_account_license_url");
		// Either URL is null when its key is absent, and is passed to ProtocolView as is.
		String privacyUrl = savedInstanceState.getString("qihoo_account_privacy_url");
		mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);

		// binding enter key
		InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
			@Override
			public void onComplete() {
				mRegisterBtn.performClick();
			}
		}, mEmailInputView);

		// register btn will be disabled if emailInput is unfilled.
		InputHelper.enableWhenFilled(mRegisterBtn, mEmailInputView);
	}

	@Override
	public String getEmail() {
		return mEmailInputView.getText();
	}

	@Override
	public void setMobileRegisterAction(final ActionCallback cb) {
	}

	@Override
	public void jumpToLoginPage(final Bundle bundle) {
		showView("qihoo_account_overseas_email_login_view", bundle, true);
	}
	
	@Override
	public void setSendSmsListener(final ActionCallback action) {
		// Despite the method name, this wires the register button. A null action makes taps do
		// nothing.
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (action != null) {
					action.call();
				}
			}
		});
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mArgsBundle = savedInstanceState;
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.view_fragment_overseas_email_register_input, container, false);
			initViews(savedInstanceState);
		} else {
			ViewParent p = mRootView.getParent();
			if (p != null) {
				((ViewGroup) p).removeView(mRootView);
			}
		}
		return mRootView;
	}

	@Override
	public boolean isProtocolChecked() {
		return mProtocolView.isProtocolChecked();
	}
	
	@Override
	public int getRegisterAccountColor() {
		return ResourceUtils.getColor(getAppViewActivity(),
				R.color.qihoo_accounts_has_registed_color);
	}
	@Override
	public void showVerifyView(Bundle bundle) {
		// The next page gets the current full-screen state as "qihoo_account_is_full_page". bundle
		// must be non-null.
		if (isFullScreen()) {
			bundle.putBoolean("qihoo_account_is_full_page", true);
		} else {
			bundle.putBoolean("qihoo_account_is_full_page", false);
		}
		showView("qihoo_account_email_register", bundle);
	}

	@Override
	public void showCaptchaView(Bundle bundle) {
		if (isFullScreen()) {
			// "qihoo_account_be_cover" is false in both branches, so only the full-page flag
			// depends on isFullScreen.
			bundle.putBoolean("qihoo_account_be_cover", false);
			bundle.putBoolean("qihoo_account_is_full_page", true);
		} else {
			bundle.putBoolean("qihoo_account_be_cover", false);
			bundle.putBoolean("qihoo_account_is_full_page", false);
		}
		showView("qihoo_account_sms_captcha_verify_view", bundle, 15);
	}
}
