package com.qihoo360.accounts.ui.base;

import android.content.Context;

import app.qos.AccountInfo;

/**
 * Implemented by the class LogoutHelper loads by name. That class needs a public no-arg
 * constructor.
 */
public interface SsoAccountManagerApi {

    interface Callback<T> {
        /**
         * 回调的结果
         * @param result T
         */
        void onResult(T result);
    }

    /**
     * 退出账号
     * @param context context
     * @param account 账户信息
     * @param callback callback
     */
    void logoutSso(Context context, AccountInfo account, Callback<Boolean> callback);

}
