/*
 * Binds a new mobile number to the signed-in account: the user may pick a country, asks for an SMS
 * code, then enters it to confirm. sendSms validates the input and calls submitBind, which sends
 * the code. On confirm, checkSecWay calls CommonAccount.modifyMobile with the account's Q/T
 * cookies, and fetchUserAndFinish reloads the user with the returned cookies and finishes the
 * activity. phoneRegex is shared between country selection and phone validation. currentPhone
 * carries the combined number from the modify request to the final masking. smsSender is built
 * once and then reused.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.cache.PrefsCache;
import com.qihoo360.accounts.ui.base.cache.SimpleStringCache;
import com.qihoo360.accounts.ui.base.model.CountryInfo;

import app.account.request.LoginRpcTask;
import app.account.request.RpcRequest;
import app.account.request.SmsCaptchaSender;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.UserInfoCallback;
import app.account.request.model.LoginResult;

import java.util.HashMap;

public class BindNewPhonePresenter extends BaseChangeBindPhonePresenter {
	private SmsCaptchaSender smsSender;
	private ResultCallback bindCallback;
	private String currentPhone;
	private boolean supportOversea;
	/**
	 * Default pattern: optional leading whitespace followed by 5 to 15 digits; replaced when a
	 * country is picked.
	 */
	private String phoneRegex = "\\s*[0-9]{5,15}";
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 17 is the same request code passed to showView for the country picker, so only that
		// result is handled, and only when oversea numbers are enabled.
		if (requestCode == 17
				&& resultCode == Activity.RESULT_OK && supportOversea) {
			CountryInfo country = data.getParcelableExtra("data");
			mView.updateSelectedCountryInfo(country.getCountryName(), country.getCountryCode());
			// The picked country's pattern replaces the digit rule that sendSms passes to
			// validatePhone.
			phoneRegex = country.getPattern();
		}
	}
	
	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		
		// May be null; the success path checks before calling it.
		bindCallback = (ResultCallback) args.getSerializable("qihoo_account_bind_mobile_callback");
		supportOversea = args.getBoolean("support_oversea_type", false);
		mView.showCountrySelectView(supportOversea);
		
		PrefsCache<String> prefs = new SimpleStringCache(mActivity);
		// A non-empty cached value is restored as the country code shown in the view.
		if (!TextUtils.isEmpty(prefs.load())) {
			// Built with the same default pattern as the field, so phoneRegex keeps the 5–15 digit
			// rule for a restored code.
			CountryInfo country = new CountryInfo("", prefs.load(), "\\s*[0-9]{5,15}", "");
			phoneRegex = country.getPattern();
			mView.updateSelectedCountryInfo(country.getCountryName(), country.getCountryCode());
		}
	}
	
	@Override
	public void onResume() {
		// All view listeners are installed again on each resume.
		mView.setSendSmsListener(new ActionCallback() {
			@Override
			public void call() {
				sendSms();
			}
		});
		mView.setOnTitleBarBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.goBack();
			}
		});
		
		mView.setBtnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String smsCode = mView.getSmsCode();
				// An invalid code stops here, before any request is made.
				if (!CodeValidator.validateSmsCode(mActivity, smsCode)) {
					return;
				}
				
				checkSecWay(smsCode);
			}
		});
		
		mView.setCountryAction(new ActionCallback() {
			
			@Override
			public void call() {
				showView("qihoo_account_select_country", null, 17);
			}
		});
	}
	
	@Override
	protected void submitBind() {
		// The country code text is placed directly before the mobile digits, with no separator.
		String phone = mView.getCountryCode() + mView.getCurrentMobile();
		String captchaCode = "";
		if (captcha != null) {
			captchaCode = mView.getCaptcha();
		}
		String imgCapToken = "";
		// An image captcha token is sent only when a captcha is present and its text is non-empty.
		if (captcha != null && !TextUtils.isEmpty(captchaCode)) {
			imgCapToken = captcha.sc;
		}

		// Built on the first send only; later sends reuse the same sender and its inherited
		// smsSendCallback.
		if (smsSender == null) {
			SmsCaptchaSender.SmsCaptchaSenderBuilder builder = new SmsCaptchaSender.SmsCaptchaSenderBuilder(mActivity);
			builder.setAccountConfig(AppConfig.getInstance());
			builder.setCondition("2");
			builder.setCallback(smsSendCallback);
			builder.setSmsScene("7");
			smsSender = builder.build();
		}
		
		// When a token from an earlier send exists, the resend goes by token; otherwise it goes by
		// the image captcha pair, which may be empty strings.
		if (smsToken != null) {
			smsSender.send(phone, smsToken);
		} else {
			smsSender.send(phone, imgCapToken, captchaCode);
		}
	}
	
	@Override
	protected void sendSms() {
		KeyboardUtils.hideKeyboard(mActivity);
		// Ignores taps while a send is in flight.
		if (requestPending) {
			return;
		}
		
		String captchaCode = "";
		if(captcha != null) {
			captchaCode = mView.getCaptcha();
		}	
		if (captcha != null && !CodeValidator.validateImageCaptcha(mActivity, captchaCode)) {
			return;
		}
		
		String phoneNumber = mView.getCurrentMobile();
		if (!FormValidator.validatePhone(mActivity, phoneNumber, mView.getCountryCode(), phoneRegex)) {
			return;
		}
		
		// Set before the dialog and the send so a second tap during the request returns early.
		requestPending = true;
		loadingDialog = DialogManager.getInstance().showDialog(mActivity,
				5, dismissListener);
		submitBind();
		
	}
	
	private void checkSecWay(final String smsCode) {
		// Stored in a field because both the request params and the later masking read it.
		currentPhone = mView.getCountryCode() + mView.getCurrentMobile();
		RpcRequest request = new RpcRequest(mActivity, 
				AppConfig.getInstance(), new RpcCallback() {

			@Override
			public void onRpcError(final int errorCode, 
					final int subCode, final String message, RpcResponse r) {
				MessageHelper.getInstance().show(
						mActivity, ErrorMessages.getErrorMessage(
								mActivity, errorCode, subCode, message));
			}

			@Override
			public void onRpcSuccess(RpcResponse response) {
				// The new Q and T cookies from the modify response authorize the user-info fetch.
				fetchUserAndFinish(currentPhone, (String) response.getCookies().get("Q"),
						(String) response.getCookies().get("T"));
			}
			
		});
		// The account's current cookies authorize the mobile change.
		HashMap<String, String> cookies = new HashMap<String, String>();
		cookies.put("Q", accountQ);
		cookies.put("T", accountT);
		
		// The anonymous map's initializer reads currentPhone and smsToken when the map is built,
		// before the request is sent.
		request.request("CommonAccount.modifyMobile", new HashMap<String, String>()
		 {{
			put("newmobile", currentPhone);
			put("smscode", smsCode);
			put("vt", smsToken);
		 }}, cookies);
		
	}
	
	

	private void fetchUserAndFinish(String phone, String Q, String T) {
		LoginRpcTask getInfoTask = new LoginRpcTask(mActivity, AppConfig.getInstance(), new UserInfoCallback(){

			@Override
			public void onSuccess(LoginResult result) {
				// The reported account is the masked form of the new number.
				result.account = MaskUtils.maskPhone(currentPhone);
				if (bindCallback != null) {
					bindCallback.onResult(mActivity, result);
				}
				// The user info is added to the activity's own intent and returned with the finish
				// result.
				Intent intent = mActivity.getIntent();
				Bundle args = new Bundle();
				args.putParcelable("qihoo_account_user_info", result.getData());
				intent.putExtras(args);
				mActivity.finishWithResult(2834, intent);
			}

			@Override
			public void onError(final int errorCode, final int subCode, final String message) {
				MessageHelper.getInstance().show(
						mActivity, ErrorMessages.getErrorMessage(
								mActivity, errorCode, subCode, message));
			}

			@Override
			public void onFail(final int errorCode, final int subCode, final String message) {
				MessageHelper.getInstance().show(mActivity,
						ErrorMessages.getErrorMessage(mActivity, errorCode, subCode, message));
			}

			@Override
			public void onProgress(String encryptData) {
				
			}
			
		});
		getInfoTask.execute(phone, Q, T);
	}
}
