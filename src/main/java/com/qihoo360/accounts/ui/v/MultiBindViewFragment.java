/*
 * Shows a prompt text, a protocol checkbox, a continue button and a help link for
 * MultiBindPresenter through ContinueView. The title comes from TitleController, using the args
 * bundle key "qihoo_account_bind_mobile_page_title" and a default string resource. The presenter
 * sets the prompt, installs the continue action and reads the checkbox state. Unlike the modify
 * pages, views are bound only on the first inflation, and later calls just reattach the kept root.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.helper.WebArgs;
import com.qihoo360.accounts.ui.base.view.ContinueView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.MultiBindPresenter;
import com.qihoo360.accounts.ui.widget.TitleController;

@PageHandlers(value = {
		MultiBindPresenter.class 
})
public class MultiBindViewFragment extends BasePage implements ContinueView {

	private View mRootView;
	// Refreshed on every onCreateView, but initViews reads it only on the first inflation.
	private Bundle mArgsBundle;
	private TextView mPromptContentView;
	private CheckBox mCheckView;
	private Button mContinueBtn;

	private void initViews() {
		// title
		TitleController titleController = new TitleController(MultiBindViewFragment.this, mRootView, mArgsBundle);
		titleController.setTitle(mArgsBundle, "qihoo_account_bind_mobile_page_title",
				R.string.qihoo_accounts_bind_phone_title);

		// prompt
		mPromptContentView = (TextView) mRootView.findViewById(R.id.prompt_content_view);

		// check
		mCheckView = (CheckBox) mRootView.findViewById(R.id.protocol_checkbox);

		// continue
		mContinueBtn = (Button) mRootView.findViewById(R.id.continue_btn); 
		
		// question
		mRootView.findViewById(R.id.question_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The help button opens the web view page, with a localized title and the help URL
				// packed by WebArgs.
				Bundle args = WebArgs.create(
						ResourceUtils.getString(mActivity, R.string.qihoo_accounts_multi_bind_web_title), 
						"https://accounts.example/findpwdwap/customerhelper?client=app");
				showView("qihoo_account_web_view", args);
			}
		});
		
	}
	
	@Override
	public void showPrompt(String prompt) {
		mPromptContentView.setText(prompt);
	}
	
	@Override
	public boolean isProtocolChecked() {
		return mCheckView.isChecked();
	}
	
	@Override
	public void onContinueButtonClick(final ActionCallback callback) {
		// Replaces any earlier listener. With a null callback, taps do nothing.
		mContinueBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.call();
				}
			}
		});
	}
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mArgsBundle = savedInstanceState;
		// On the first call the layout is inflated and bound. Later calls detach the kept root
		// from its old parent so it can be returned again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.view_fragment_multi_bind, container, false);
			initViews();
		} else {
			ViewParent p = mRootView.getParent();
			if (p != null) {
				((ViewGroup) p).removeView(mRootView);
			}
		}
		return mRootView;
	}
}
