/*
 * Page that verifies an email security method with a code; its annotation names
 * VerifySecWayEmailPresenter as the handler. onCreateView inflates the root once, and initViews
 * sets the title, the tips and email labels, the code input and the next button. The handler fills
 * the labels, installs the next action and the resend callback, and reads the code back through
 * getSmsCode. Every setter dereferences views from initViews, so onCreateView must run first.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.VerifySecWayEmailPresenter;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.VerifyEmailView;
import com.qihoo360.accounts.ui.util.InputHelper;
import com.qihoo360.accounts.ui.widget.InputWidget;
import com.qihoo360.accounts.ui.widget.PopupTimeItemB;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageHandlers(VerifySecWayEmailPresenter.class)
public class VerifySecWayEmailFragment extends BasePage implements VerifyEmailView {
	private View mRootView;
	private PopupTimeItemB mEmailCodeInputView;
	
    private TextView mEmailTV;
    private TextView mTipsTV;

    private Button mNextBtn;

    private void initViews(Bundle argsBundle) {
    	new TitleBar(this, mRootView, argsBundle)
    	.setTitleRes(R.string.qihoo_accounts_sec_way_verify_title);
    	
        mTipsTV = (TextView) mRootView.findViewById(R.id.verify_tips);
        mEmailTV = (TextView) mRootView.findViewById(R.id.selected_sec_way_email);

        mEmailCodeInputView = new PopupTimeItemB(this, mRootView, null);
        mEmailCodeInputView.setHintText(ResourceUtils.getString(mActivity, R.string.qihoo_accounts_email_input_hint));

        mNextBtn = (Button) mRootView.findViewById(R.id.next_btn);

        // Enter on the code field clicks the next button, so a keyboard submit runs whatever
        // setNextActoin installed.
        InputHelper.bindEnterKey(mActivity, new InputHelper.OnCompleteListener() {
			
			@Override
			public void onComplete() {
				mNextBtn.performClick();
			}
		
		}, new InputWidget[]{mEmailCodeInputView});
    }

    @Override
    public String getSmsCode() {
        return mEmailCodeInputView.getText();
    }

	@Override
	protected View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Views are set up only on the first call. A reused root is detached from its old parent
		// before it is returned.
		if(mRootView == null) {
			mRootView = inflater.inflate(R.layout.view_fragment_verify_sec_way_email, container, false);
			initViews(savedInstanceState);
		} else {
			ViewParent parent = mRootView.getParent();
			if(parent != null) {
				((ViewGroup)parent).removeView(mRootView);
			}
		}
		return mRootView;
	}

	@Override
	public void setNextActoin(final ActionCallback callback) {
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			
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
		// The code input runs this callback for its resend action.
		mEmailCodeInputView.setCallback(callback);
	}

	@Override
	public void showSendSmsCountDown120s() {
		mEmailCodeInputView.resetCountdown();
	}
	
	@Override
	public void setVerifyEmail(String email) {
		mEmailTV.setText(email);
	}

	@Override
	public void setVerifyEmailTips(String tips) {
		mTipsTV.setText(tips);
	}
}
