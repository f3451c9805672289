/*
 * Presents an image-captcha check as a dialog-style page, then forwards to the page that asked for
 * it. initViews builds three things: the captcha input, a submit button that calls the presenter's
 * action and logs a trace event, and a translucent backdrop that closes the page. After
 * verification the presenter calls showVerifyView. That method reads the verify mode from the
 * state bundle and opens the matching follow-up page, passing the same bundle along with cover and
 * full-screen flags.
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
import com.qihoo360.accounts.ui.base.p.CaptchaVerifyPresenter;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.VerifyView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.util.ViewHeightHelper;
import com.qihoo360.accounts.ui.widget.CaptchaInput;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.TitleController;

import app.qos.TraceReporter;

@PageHandlers(CaptchaVerifyPresenter.class)
public class CaptchaVerifyViewFragment extends BasePage implements VerifyView {
	private Button mSendMsgBtn;
	private Bundle mArgsBundle;
	private CaptchaInput mCaptchaInputView;
	private View mRootView;

	@Override
	public String getCaptcha() {
		return mCaptchaInputView.getText();
	}

	/**
	 * Looks up the registered-account highlight color through the hosting activity's resources.
	 */
	public int getRegisterAccountColor() {
		return ResourceUtils.getColor(getAppViewActivity(), R.color.qihoo_accounts_has_registed_color);
	}

	private void initViews(Bundle argsBundle) {
        // Does nothing if the layout has not been inflated yet.
        if(mRootView == null){
            return;
        }
        View dialogRootLayout = mRootView.findViewById(R.id.qihoo_accounts_captcha_verify);
        // The height adjustment applies only when the layout contains this dialog root.
        if (dialogRootLayout != null) {
            ViewHeightHelper.adjustHeightForPage(getAppViewActivity(), this, dialogRootLayout);
        }

        // Arguments without this flag count as full page and keep the backdrop visible. With false
        // the backdrop is hidden, though its click listener is still attached below.
        boolean isFullPage = argsBundle.getBoolean("qihoo_account_is_full_page",true);
        View transView = mRootView.findViewById(R.id.qihoo_accounts_translucent_view);
        if(!isFullPage){
            transView.setVisibility(View.GONE);
        }
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A backdrop click finishes with result 0 and no data, but only while the page has
                // an activity.
                if(mActivity != null){
                    mActivity.finishWithResult(0, null);
                }
            }
        });

		TitleController tc = new TitleController(this,mRootView, argsBundle);
		tc.setTitleChecked(mArgsBundle,"qihoo_account_sms_captcha_verify_page_title",R.string.qihoo_accounts_sms_captcha_verify_login_item,false);
		tc.hideFullTitle();
		tc.setTitleBold();

		mCaptchaInputView = new CaptchaInput(this,mRootView);

		mSendMsgBtn = (Button) mRootView.findViewById(R.id.login_btn);
		// The submit button's label is replaced with the SMS relogin string from resources.
		mSendMsgBtn.setText(ResourceUtils.getString(getAppViewActivity(),R.string.qihoo_accounts_login_sms_relogin));

		InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
			@Override
			public void onComplete() {
				mSendMsgBtn.performClick();
			}
		}, mCaptchaInputView);

		// Opens the keyboard on the captcha field straight away, and the submit button's enabled
		// state depends on that same field.
		InputHelper.showKeyboard(getAppViewActivity(), mCaptchaInputView.getEditText());
		InputHelper.enableWhenFilled(mSendMsgBtn, new InputWidget[]{mCaptchaInputView});
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle args) {
		mArgsBundle = args;
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.view_fragment_captcha_verify,
					container, false);
			initViews(args);
		} else {
			ViewParent vp = mRootView.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(mRootView);
			}
		}

		return mRootView;
	}

	@Override
	public void setSendSmsListener(final ActionCallback sendSmsAction) {
		mSendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trace event is reported on every click, even when no action was set.
				if (sendSmsAction != null) sendSmsAction.call();
				TraceReporter.getInstance().report("picCaptcha_submit_button");
			}
		});
	}

	@Override
	public void showCaptcha(Bitmap bitmap,ActionCallback callback) {
		mCaptchaInputView.showCaptcha(bitmap);
		mCaptchaInputView.setCaptchaClickListener(callback);
	}

    @Override
    public void showVerifyView(Bundle savedState) {
        // A true "key.source.verify" flag returns to the previous view instead of moving forward.
        // When the flag is absent, getBoolean yields false and forwarding proceeds.
        if (savedState.getBoolean("key.source.verify")) {
            backView();
        } else {
            // These flags are written into the bundle that goes to the next page, so that page
            // opens as a cover and takes this page's full-screen state.
            savedState.putBoolean("qihoo_account_be_cover", true);
            savedState.putBoolean("qihoo_account_is_full_page", isFullScreen());
            // A missing mode defaults to LOGINSMS, which opens "qihoo_account_sms_verify_view". A
            // stored name that matches no constant makes valueOf throw IllegalArgumentException.
            CaptchaVerifyPresenter.VerifyMode type = CaptchaVerifyPresenter.VerifyMode.valueOf(savedState.getString("qihoo_account_verify_mode",
                    CaptchaVerifyPresenter.VerifyMode.LOGINSMS.name()));
            switch (type) {
                case LOGINSMS:
                    showView("qihoo_account_sms_verify_view", savedState);
                    break;
                case LOGINEMAIL:
                    break;
                case FINDPASSMS:
                    showView("qihoo_account_find_pwd", savedState);
                    break;
                case FINDPASEMAIL:
                    showView("qihoo_account_find_pwd_other", savedState);
                    break;
                case REGISTEREMAIL:
                    showView("qihoo_account_email_register", savedState);
                    break;
                case REGISTERSMS:
                    showView("qihoo_account_mobile_register", savedState);
                    break;
                case COMPLETESMS:
                    showView("qihoo_account_complete_user_info", savedState);
                    break;
                case COMPLETEEMAIL:
                    showView("qihoo_account_complete_user_email_info", savedState);
                    break;
                default:
                    showView("qihoo_account_sms_verify_view", savedState);
                    break;
            }
        }
    }
}
