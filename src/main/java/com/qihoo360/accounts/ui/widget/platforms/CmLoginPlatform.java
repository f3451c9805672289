/*
 * Inherits everything from UmcLoginPlatform except the tap handler and the name "cm_login". A tap
 * shows "qihoo_account_umc_cm_login_view". The last showView argument is true only for a non-null
 * bundle not flagged "qihoo_account_is_full_page". Because isAuthLogin is true, the result arrives
 * through the MobileOAuthListener that createAuthListener builds.
 */
package com.qihoo360.accounts.ui.widget.platforms;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.MobileOAuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.p.BasePresenter;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;

/**
 * China Mobile's one-tap login: shows its own login page; the listener is MobileOAuthListener.
 */
public class CmLoginPlatform extends UmcLoginPlatform {

    @Override
    public ThirdPartyAuthHandler getProcessor() {
        return new ThirdPartyAuthHandler() {

            @Override
            public boolean hasDisplayView() {
                return true;
            }

            @Override
            public boolean executeEvent(String platform, BasePresenter presenter, Bundle bunlde) {
                // With a null bundle the last argument is false and the bundle is passed on as
                // null.
                presenter.showView("qihoo_account_umc_cm_login_view", bunlde,
                        bunlde != null && !bunlde.getBoolean("qihoo_account_is_full_page", false));
                return false;
            }

            @Override
            public boolean isAuthLogin() {
                return true;
            }

            @Override
            public AuthListener createAuthListener(Context context, Bundle bunlde, OAuthCallback callBack) {
                return new MobileOAuthListener(context, bunlde, callBack);
            }
        };
    }

    @Override
    public String getPlatformName() {
        // Replaces the name the parent class returns, so this platform is told apart from it by
        // "cm_login".
        return "cm_login";
    }
}
