/*
 * Describes the cm_login entry in the accounts login list. Its name ties it to CmLogin.NAME, its
 * processor supplies the handler that runs the auth flow, and the other getters return drawable,
 * color and string resource ids for showing it.
 */
package com.qihoo.socialize.quick.login;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;
import com.qihoo360.accounts.ui.base.view.BaseViewHandler;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.oauth.listener.MobileOAuthListener;
import com.qihoo360.accounts.ui.widget.platforms.LoginPlatform;

public class CmLoginShowItem implements LoginPlatform {
    @Override
    public String getPlatformName() {
        return CmLogin.NAME;
    }
    @Override
    public ThirdPartyAuthHandler getProcessor() {
        // A new anonymous handler is built on each call. Its only override makes the auth listener
        // a MobileOAuthListener built from the given context, platform bundle and callback.
        return new BaseViewHandler(){
            @Override
            public AuthListener createAuthListener(final Context context, Bundle platform, OAuthCallback callback) {
                return new MobileOAuthListener(context, platform, callback);
            }
        };
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_chinamobile;
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_chinamobile;
    }

    @Override
    public int getPassiveMainIconRes() {
        return R.drawable.icon_passive_main_chinamobile;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_btn_quick;
    }

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_umc_login;
    }

    @Override
    public int getMainShowNameRes() {
        // This is the same string resource as getShowNameRes, so the name reads the same in the
        // regular and main views.
        return R.string.qihoo_accounts_umc_login;
    }
}
