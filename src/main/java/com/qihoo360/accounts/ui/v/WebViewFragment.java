/*
 * Page that hosts a WebView under a title bar; its annotation names WebViewPresenter as the
 * handler. onCreateView sets the window to resize for the keyboard, inflates or reuses the root,
 * and on each call builds a new title bar from the bundle's "title" in the loading state.
 * onPageStarted and onPageFinished show and hide the loading state, and onUpdateTitle replaces the
 * title text. onPageDestroyed switches the window back to adjust-nothing.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.WebViewPresenter;
import com.qihoo360.accounts.ui.base.view.WebPageView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageHandlers(WebViewPresenter.class)
public class WebViewFragment extends BasePage implements WebPageView {
	private View mRootView;
	private String mTitle;
	
	private TitleBar mTitleBar;
    
    private void initView(Bundle argsBundle) {
    	// Both this button and backView hand back navigation to the activity.
    	mRootView.findViewById(R.id.qihoo_accounts_top_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.onBackPressed();
			}
		});
    	mTitleBar = new TitleBar(this, mRootView, argsBundle);
    	mTitleBar.setTitle(mTitle);
    	mTitleBar.showLoading();
    }

    @Override
    public WebView getWebView() {
        // The WebView is looked up on each call, so onCreateView must have run first.
        return (WebView) mRootView.findViewById(R.id.web_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle argsBundle) {
    	try {
			// Resize mode lets the page shrink above the keyboard. A failure here is only printed,
			// and the view is still built.
			mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if(mRootView == null) {
    		mRootView = inflater.inflate(R.layout.view_fragment_webview, container, false);
    	} else {
			ViewParent parent = mRootView.getParent();
			if(parent != null) {
				((ViewGroup)parent).removeView(mRootView);
			}
		}
    	// argsBundle is read without a null check, and a missing "title" gives null.
    	mTitle = argsBundle.getString("title");
    	initView(argsBundle);
		return mRootView;
	}

	@Override
	public void backView() {
		mActivity.onBackPressed();
	}

	@Override
	public boolean isNotShowBack() {
		return false;
	}

	@Override
	public void onUpdateTitle(String title) {
		mTitleBar.setTitle(title);
	}

	@Override
	public void onPageDestroyed() {
		try {
			mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageFinished() {
		mTitleBar.hideLoading();
	}

	@Override
	public void onPageStarted() {
		mTitleBar.showLoading();
	}
}
