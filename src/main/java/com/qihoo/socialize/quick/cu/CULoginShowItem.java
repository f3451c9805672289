/*
 * Describes the "cu_login" entry on the login platform list. It supplies the drawable, string and
 * color resource ids used to draw that entry. getProcessor builds a new handler on each call, and
 * that handler wraps the context, bundle and callback in a UnicomOAuthListener.
 */
package com.qihoo.socialize.quick.cu;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.oauth.listener.UnicomOAuthListener;
import com.qihoo360.accounts.ui.base.view.BaseViewHandler;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;
import com.qihoo360.accounts.ui.widget.platforms.LoginPlatform;

public class CULoginShowItem implements LoginPlatform {
    @Override
    public String getPlatformName() {
        return "cu_login";
    }

    @Override
    public int getIconRes() {
        return R.drawable.icon_chinaunicom;
    }

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_umc_login;
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_chinaunicom;
    }

    @Override
    public int getMainShowNameRes() {
        // Uses the same string as getShowNameRes, so the main and the regular entry carry the same
        // label.
        return R.string.qihoo_accounts_umc_login;
    }

    @Override
    public int getShowColorResId() {
        return R.color.qihoo_accounts_passive_btn_quick;
    }

    @Override
    public int getPassiveMainIconRes() {
        return R.drawable.icon_passive_main_chinaunicom;
    }

    @Override
    public ThirdPartyAuthHandler getProcessor() {

        // The only override passes its three arguments unchanged to UnicomOAuthListener, so every
        // auth attempt started through this handler gets a new listener.
        return new BaseViewHandler() {
            @Override
            public AuthListener createAuthListener(Context context, Bundle bundle, OAuthCallback callback) {
                return new UnicomOAuthListener(context, bundle, callback);
            }
        };
    }
}
