/*
 * Describes one login option for a platform list by returning string, color and drawable resource
 * ids, the fixed identifier "ct_login", and a factory for its auth handler. The same string
 * resource serves as both the regular and the main label. getProcessor supplies the behaviour: its
 * handler's only override builds a TelecomOAuthListener from the caller's context, bundle and
 * callback.
 */
package com.qihoo.socialize.quick.ct;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;
import com.qihoo360.accounts.ui.base.view.BaseViewHandler;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.oauth.listener.TelecomOAuthListener;
import com.qihoo360.accounts.ui.widget.platforms.LoginPlatform;

public class CTLoginShowItem implements LoginPlatform {
    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_umc_login;
    }

    @Override
    public String getPlatformName() {
        return "ct_login";
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_btn_quick;
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_chinatelecom;
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_chinatelecom;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_umc_login;
    }

    @Override
    public int getPassiveMainIconRes() {
        return R.drawable.icon_passive_main_chinatelecom;
    }

    @Override
    public ThirdPartyAuthHandler getProcessor() {
        // Each call returns a new anonymous handler, so separate logins share no handler state.
        return new BaseViewHandler() {
            @Override
            public AuthListener createAuthListener(Context context, Bundle bundle, OAuthCallback oAuthCallback) {
                // The context, bundle and callback are passed straight through without checks.
                return new TelecomOAuthListener(context, bundle, oAuthCallback);
            }
        };
    }
}
