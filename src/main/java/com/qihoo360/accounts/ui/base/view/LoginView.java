/*
 * Account-and-password login over AccountLoginBaseView: fill both fields, focus the password, list
 * saved AccountInfo entries, and a success hook.
 */
package com.qihoo360.accounts.ui.base.view;

import app.qos.AccountInfo;

public interface LoginView extends AccountLoginBaseView {

    void setAccount(String account);

    void setPassword(String password);

    void focusPasswordView();

    void updateSavedAccounts(AccountInfo[] ais);

    /**
     * 当前登录方式show「上次登入」提示
     */
    void showLastLoggedAccount(boolean show);

    void onLoginSuccess();
}
