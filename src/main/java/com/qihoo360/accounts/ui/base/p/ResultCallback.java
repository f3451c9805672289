/*
 * Callback that can be serialized and delivers a login result together with the page activity that
 * produced it.
 */
package com.qihoo360.accounts.ui.base.p;

import com.qihoo360.accounts.ui.base.BasePageActivity;

import app.account.request.model.LoginResult;

import java.io.Serializable;

public interface ResultCallback extends Serializable {

    void onResult(BasePageActivity activity, LoginResult loginResult);
}
