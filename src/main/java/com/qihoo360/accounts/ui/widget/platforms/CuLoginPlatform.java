/*
 * Defines the second carrier login entry on the shared carrier base, which supplies its label,
 * color and icons. Its handler opens its own carrier login view with the caller's bundle and
 * builds the same TelecomOAuthListener as the telecom entry when an auth listener is asked for.
 * The entry is identified by the key "cu_login".
 */
package com.qihoo360.accounts.ui.widget.platforms;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.oauth.listener.TelecomOAuthListener;
import com.qihoo360.accounts.ui.base.p.BasePresenter;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;

/**
 * 联通登录
 */

public class CuLoginPlatform extends UmcLoginPlatform {

    @Override
    public ThirdPartyAuthHandler getProcessor() {
        return new ThirdPartyAuthHandler() {

            @Override
            public boolean hasDisplayView() {
                return true;
            }

            @Override
            public boolean executeEvent(String platform, BasePresenter presenter, Bundle bunlde) {
                // The last argument is true only for a non-null bundle whose
                // "qihoo_account_is_full_page" flag is absent or false.
                presenter.showView(
                        "qihoo_account_umc_cu_login_view",
                        bunlde, bunlde != null && !bunlde.getBoolean("qihoo_account_is_full_page", false));
                return false;
            }

            @Override
            public boolean isAuthLogin() {
                return true;
            }

            @Override
            public AuthListener createAuthListener(Context context, Bundle bunlde, OAuthCallback callBack) {
                return new TelecomOAuthListener(context, bunlde, callBack);
            }
        };
    }


    @Override
    public String getPlatformName() {
        return "cu_login";
    }
}
