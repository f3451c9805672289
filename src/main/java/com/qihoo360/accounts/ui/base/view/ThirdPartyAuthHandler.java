/*
 * One third-party auth handler: reports login and display flags, handles a named event with a
 * presenter and Bundle, returning a boolean, and builds the AuthListener for the OAuth callback.
 */
package com.qihoo360.accounts.ui.base.view;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.socialize.AuthListener;
import com.qihoo360.accounts.ui.base.oauth.listener.OAuthCallback;
import com.qihoo360.accounts.ui.base.p.BasePresenter;

public interface ThirdPartyAuthHandler {
    boolean isAuthLogin();

    boolean executeEvent(String event, BasePresenter presenter, Bundle data);

    boolean hasDisplayView();

    AuthListener createAuthListener(Context context, Bundle data, OAuthCallback callback);
}
