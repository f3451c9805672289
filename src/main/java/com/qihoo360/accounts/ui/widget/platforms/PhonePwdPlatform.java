/*
 * Describes the phone-and-password login way. On a tap its handler shows
 * "qihoo_account_phone_pwd_login_view". Because isAuthLogin is false and createAuthListener
 * returns null, no third-party auth is involved. The name, colour and icon getters return fixed
 * resources. The colour is the same passive default the account-and-password way uses, and all
 * three icon getters return the phone drawable.
 */
package com.qihoo360.accounts.ui.widget.platforms;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.p.BasePresenter;
import com.qihoo360.accounts.ui.base.view.ThirdPartyAuthHandler;

/**
 * Login with phone and password; registered under "PhonePwd".
 */
public class PhonePwdPlatform implements LoginPlatform {
    /**
     * Public, so other code can compare a platform name with this one without an instance.
     */
    public static final String PLATFORM_NAME = "PhonePwd";

    @Override
    public ThirdPartyAuthHandler getProcessor() {
        return new ThirdPartyAuthHandler() {

            @Override
            public boolean hasDisplayView() {
                return true;
            }

            @Override
            public boolean isAuthLogin() {
                // False here, paired with the null listener below: this way logs in inside the
                // app's own page.
                return false;
            }

            @Override
            public boolean executeEvent(String platform, BasePresenter presenter, Bundle bunlde) {
                // The last argument is true only when a bundle is given and is not flagged full
                // page; a null bundle passes false.
                presenter.showView("qihoo_account_phone_pwd_login_view", bunlde,
                    bunlde != null && !bunlde.getBoolean("qihoo_account_is_full_page", false));
                return false;
            }

            @Override
            public AuthListener createAuthListener(Context context, Bundle bunlde, OAuthCallback callBack) {
                // No listener, because no third-party auth runs for this platform.
                return null;
            }
        };
    }

    @Override
    public String getPlatformName() {
        return PLATFORM_NAME;
    }

    @Override
    public int getShowNameRes() {
        return R.string.qihoo_accounts_auth_phone_pwd;
    }

    @Override
    public int getMainShowNameRes() {
        return R.string.qihoo_accounts_quick_login_phone_pwd;
    }

    @Override
    public int getShowColorResId() {
        // Shares R.color.qihoo_accounts_passive_default with DefaultPlatform.
        return R.color.qihoo_accounts_passive_default;
    }

    @Override
    public int getIconRes() {
        // The same drawable as getMainIconRes and getPassiveMainIconRes.
        return R.drawable.but_icon_phone;
    }

    @Override
    public int getMainIconRes() {
        return R.drawable.but_icon_phone;
    }

    @Override
    public int getPassiveMainIconRes() {
        return R.drawable.but_icon_phone;
    }
}
