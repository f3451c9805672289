/*
 * Shows an empty loading layout and starts an authorization login at once for the login type
 * passed in the Bundle. Rather than wiring a button, setAuthClickListener resolves the type
 * through the platform registry and immediately calls the listener with that platform's name and
 * processor.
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
import com.qihoo360.accounts.ui.base.p.DirectAuthLoginPresenter;
import com.qihoo360.accounts.ui.base.view.AuthButtonView;
import com.qihoo360.accounts.ui.widget.platforms.LoginPlatform;
import com.qihoo360.accounts.ui.widget.platforms.PlatformRegistry;

@PageHandlers(DirectAuthLoginPresenter.class)
public class DirectAuthLoginViewFragment extends BasePage implements AuthButtonView {

    private View mRootView;
    private String mLoginType;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_fragment_loading_empty, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        // 【取出授權引導的登錄方式進行對應授權處理】
        mLoginType = bundle.getString("qihoo_accounts_auth_login_type", "");

        return mRootView;
    }

    @Override
    public void setAuthClickListener(final AuthClickListener authClickListener) {
        LoginPlatform platform = PlatformRegistry.getInstance().createPlatform(mLoginType);
        if (platform != null) {
            authClickListener.onAuthClick(platform.getPlatformName(), platform.getProcessor());
        } else {
            // No platform exists for this type, so the host activity is closed with result code 0
            // and no data.
            mActivity.finishWithResult(0, null);
        }
    }
}
