/*
 * Page where the user enters an SMS verification code; its annotation names SmsVerifyPresenter as
 * the handler. onCreateView builds the views once through initViews: the title, the masked phone
 * hint, the code input and the login button. Later calls reuse the cached root. The handler-facing
 * methods dereference these views, so they must be called after onCreateView. A six-character code
 * triggers login automatically while the submit button is not visible. Back presses ask for
 * confirmation before leaving.
 */
package com.qihoo360.accounts.ui.v;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.qihoo360.accounts.ui.base.p.SmsVerifyPresenter;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.SmsLoginView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PopupTimeItemA;
import com.qihoo360.accounts.ui.widget.TitleController;

import app.qos.TraceReporter;

/**
 * 短信验证码验证
 */
@PageHandlers(SmsVerifyPresenter.class)
public class SmsVerifyViewFragment extends BasePage implements SmsLoginView {
	
	private View mRootView;
    private Button mLoginBtn;
    private PopupTimeItemA mMobileSmsCodeInputView;
    /**
     * Bundle from the latest onCreateView. initViews passes it to the title controller; on the
     * first call it is the same bundle initViews receives.
     */
    private Bundle mArgsBundle;

    private void initViews(Bundle argsBundle) {
    	// Written into the caller's bundle before the TitleController is given that bundle.
    	argsBundle.putString("qihoo_account_current_page", "qihoo_account_sms_verify_view");
    	TitleController titleController = new TitleController(this, mRootView, argsBundle);
    	titleController.setBackClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
    	
        // Uses the default country from CountryPrefs when none was passed.
        CountryInfo countryInfo = argsBundle.getParcelable("key.sms.country");
        if (countryInfo == null) {
            countryInfo = CountryPrefs.getDefaultCountry(mActivity);
        }
        
        String countryCode = countryInfo.getCountryCode();
        String mobile = argsBundle.getString("key.sms.mobile", "");
        
        // The hint is the sub-item text, a space, and then maskPhone applied to the country code
        // joined directly to the mobile number. A missing mobile gives "", so only the country
        // code is masked.
        StringBuffer subHint = new StringBuffer(ResourceUtils.getString(getAppViewActivity(), R.string.qihoo_accounts_sms_input_login_sub_item));
        StringBuffer fullPhoneNum = new StringBuffer(countryCode).append(mobile);
        subHint = subHint.append(" ").append(MaskUtils.maskPhone(fullPhoneNum.toString()));
        
        // In full screen the hint becomes the subtitle. Otherwise the title is set with false and
        // the hint goes into the in-page text view, which is made visible.
        if(isFullScreen()) {
        	titleController.setTitleChecked(mArgsBundle, "qihoo_account_sms_verify_page_title", R.string.qihoo_accounts_sms_input_captcha_item, true);
        	titleController.setSubTitle(mArgsBundle, subHint.toString());
        } else {
        	titleController.setTitleChecked(mArgsBundle, "qihoo_account_sms_verify_page_title", R.string.qihoo_accounts_sms_input_captcha_item, false);
        	
        	mRootView.findViewById(R.id.qihoo_account_sms_hint).setVisibility(View.VISIBLE);
    		((TextView)mRootView.findViewById(R.id.qihoo_accounts_sms_phone)).setText(subHint.toString());
        }
        mLoginBtn = (Button) mRootView.findViewById(R.id.login_btn);
        mLoginBtn.setText(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_sms_relogin));
        
        mMobileSmsCodeInputView = new PopupTimeItemA(this, mRootView, null);
        // At six characters, login fires by clicking the button, but only while that button is not
        // visible. Once fillSmsCode has shown the button, the user submits by hand.
        InputHelper.notifyOnFullLength(6, new InputHelper.OnCompleteListener() {
        	
			@Override
			public void onComplete() {
				if(mLoginBtn.getVisibility() != View.VISIBLE) {
					mLoginBtn.performClick();
				}
			}
		}, mMobileSmsCodeInputView);
        
        InputHelper.showKeyboard(getAppViewActivity(), mMobileSmsCodeInputView.getEditText());
        InputHelper.enableWhenFilled(mLoginBtn, new InputWidget[]{mMobileSmsCodeInputView});
        setBackPressState(false);
    }

    @Override
    public void fillSmsCode(String smsCode) {
    	// A non-empty code fills the field and puts the cursor at its end, which can reach the
    	// six-character length watched in initViews. A null or empty code shows the submit button
    	// and reports that it was shown.
    	if(!TextUtils.isEmpty(smsCode)) {
    		mMobileSmsCodeInputView.setText(smsCode);
    		mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
    	} else {
    		//没有验证码时显示提交按钮
    		mLoginBtn.setVisibility(View.VISIBLE);
    		TraceReporter.getInstance().report("smsCaptcha_showSumbitButton_jk");
    	}
    }
    
    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }
    
    @Override
    public void onBackPressed() {
    	// Asks whether to keep waiting for the code. Button 1 closes the dialog and leaves through
    	// backView; button 0 only closes it.
    	PromptDialogHelper.getInstance().showDialog(mActivity, 
				ResourceUtils.getString(mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_dialog_sms_code_delay_hint), 
				new DialogButtonListener() {
					
					@Override
					public void onButtonClick(Dialog dialog, int which) {
						switch (which) {
						case 1:
							dialog.dismiss();
							backView();
							break;
						case 0:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}, 
				ResourceUtils.getString(this.mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_dialog_sms_code_wait), 
				ResourceUtils.getString(this.mActivity, com.qihoo360.accounts.ui.base.R.string.qihoo_accounts_dialog_sms_code_not_wait));
    }
    
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle argsBundle) {
		// The bundle is stored on every call, but the views are built only once. Later calls
		// detach the cached root from its old parent so the container can attach it again.
		mArgsBundle = argsBundle;
		if(mRootView == null) {
			mRootView = inflater.inflate(R.layout.view_fragment_sms_verify, container, false);
			initViews(argsBundle);
		} else {
			ViewParent parent = mRootView.getParent();
			if(parent != null) {
				((ViewGroup)parent).removeView(mRootView);
			}
		}
		return mRootView;
	}

	@Override
	public void setLoginListener(final ActionCallback callback) {
		// Dereferences mLoginBtn, so it must be called after onCreateView. A null callback leaves
		// the button doing nothing.
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback != null) {
					callback.call();
				}
			}
		});
	}

	@Override
	public void setSendSmsListener(ActionCallback callback) {
		mMobileSmsCodeInputView.setCallback(callback);
	}

	@Override
	public void showSendSmsCountDown120s() {
		// Restarts the resend countdown on the code input.
		mMobileSmsCodeInputView.resetCountdown();
	}
    
	
}
