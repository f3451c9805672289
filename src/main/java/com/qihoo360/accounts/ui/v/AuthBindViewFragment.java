/*
 * Shows a loading placeholder page and, once the presenter supplies a click listener, resolves the
 * login type from the page arguments to a platform. It hands that platform's name and processor
 * straight to the listener, so authorization starts without any user input. onCreateView must run
 * before setAuthClickListener, because mLoginType is filled only there. When no platform matches,
 * the page closes with result 0.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.PageHandlers;
import com.qihoo360.accounts.ui.base.p.AuthBindPresenter;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.widget.platforms.LoginPlatform;
import com.qihoo360.accounts.ui.widget.platforms.PlatformRegistry;

@SuppressWarnings("unused")
@PageHandlers(AuthBindPresenter.class)
public class AuthBindViewFragment extends BasePage implements AuthButtonView{
	private View mRootView;
	private String mLoginType;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args){
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.view_fragment_loading_empty,container,false);
		}else{
			ViewParent vp = mRootView.getParent();
			if(vp != null){
				ViewGroup parent = (ViewGroup)vp;
				parent.removeView(mRootView);
			}
		}

		// Bundle.getString with a default returns the empty string when the key is missing or
		// mapped to null, so mLoginType is never null after this.
		mLoginType = args.getString("qihoo_accounts_auth_login_type","");
		
		return mRootView;
	}

	@Override
	public void setAuthClickListener(final AuthClickListener authClickListener) {
		LoginPlatform platform = PlatformRegistry.getInstance().createPlatform(mLoginType);
		if (platform != null) {
			authClickListener.onAuthClick(platform.getPlatformName(),platform.getProcessor());
		} else {
			// 直接关闭页面
			mActivity.finishWithResult(0, null);
		}
	}
	
}
