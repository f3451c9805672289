/*
 * Supplies the processor behind a passive login item whose platform name is cu_login. The
 * processor builds a CTAuthListener for the auth callback and, for any event, shows the
 * qihoo_account_umc_cu_login_view page with the given arguments. It reports both a display view
 * and an auth login.
 */
package com.qihoo360.accounts.ui.widget.passive.item;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.AuthLoginListener;
import com.qihoo360.accounts.ui.base.oauth.listener.CTAuthListener;
import com.qihoo360.accounts.ui.base.p.BasePresenter;
import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

public class CuPassiveShowItem extends UmcPassiveShowItem {


    /**
     * The public no-argument constructor lets Class.newInstance build this item, which is how
     * PassiveShowItemFactory.create instantiates registered classes.
     */
    public CuPassiveShowItem() {
    }

    @Override
    public IAuthListenerProcessor getProcessor() {
        return new IAuthListenerProcessor() {

            @Override
            public AuthListener createAuthListener(Context context, Bundle bundle, AuthLoginListener listener) {
                return new CTAuthListener(context, bundle, listener);
            }

            @Override
            public boolean executeEvent(String event, BasePresenter presenter, Bundle args) {
                // The third argument is true only when args exist and do not flag a full-page
                // launch; null args give false.
                presenter.showView("qihoo_account_umc_cu_login_view", args,
                        args != null ? !args.getBoolean("qihoo_account_is_full_page", false) : false);
                return false;
            }

            @Override
            public boolean hasDisplayView() {
                return true;
            }

            @Override
            public boolean isAuthLogin() {
                return true;
            }
        };
    }

    @Override
    public String getPlatformName() {
        return "cu_login";
    }

}
