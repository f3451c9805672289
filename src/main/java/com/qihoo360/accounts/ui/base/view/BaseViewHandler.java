/*
 * Default ThirdPartyAuthHandler: counts as an auth login, handles no event because executeEvent
 * returns false, and shows no view. Subclasses override what they need.
 */
package com.qihoo360.accounts.ui.base.view;

import android.os.Bundle;

import com.qihoo360.accounts.ui.base.p.BasePresenter;

public abstract class BaseViewHandler implements ThirdPartyAuthHandler {

    @Override
    public boolean isAuthLogin() {
        return true;
    }

    @Override
    public boolean executeEvent(String eventName, BasePresenter presenter, Bundle bundle) {
        return false;
    }

    @Override
    public boolean hasDisplayView() {
        return false;
    }
}
