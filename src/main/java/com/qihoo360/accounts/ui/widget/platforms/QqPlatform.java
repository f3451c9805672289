/*
 * Describes the QQ login entry. Its handler is a BaseViewHandler whose only override builds an
 * OpenIdOAuthListener from the context, bundle and callback passed in. The other getters return
 * fixed string, color and drawable resource ids for the auth list, the main quick-login button and
 * the passive main icon, and the key "qq" is the one the platform registry uses.
 */
package com.qihoo360.accounts.ui.widget.platforms;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.oauth.listener.OpenIdOAuthListener;
import com.qihoo360.accounts.ui.base.view.BaseViewHandler;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;

public class QqPlatform implements LoginPlatform {
    public static final String PLATFORM_NAME = "qq";

    @Override
    public ThirdPartyAuthHandler getProcessor() {
        return new BaseViewHandler() {
            @Override
            public AuthListener createAuthListener(Context context, Bundle bunlde, OAuthCallback callBack) {
                return new OpenIdOAuthListener(context, bunlde, callBack);
            }
        };
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_auth_qq;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_quick_login_qq;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_qq;
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_qq;
    }

    @Override
    public int getPassiveMainIconRes() {
        return R.drawable.icon_passive_main_qq;
    }
}
