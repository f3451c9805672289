/*
 * Sends and receives account information inside the app process through a single
 * LocalBroadcastManager. sendBroadcast encrypts an AccountInfo with AccountStoreSecurityUtils and
 * puts the resulting string under the extra key on an Intent with the fixed action. Receivers
 * subscribe with registerBroadcast, which filters on that same action, and must later call
 * unregisterBroadcast.
 */
package com.qihoo360.accounts.userinfo.settings.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.qos.AccountInfo;

// QihooAccount信息通过自定义Action发送出来后，需要先解密后才能使用
// 需要注册Action为 com.quc.sdk.local.action.QIHOOACCOUNT 的BroadcastReceiver来取QihooAccount信息
// QihooAccount信息在Bundle中，key为 key.qihooaccount
public class LocalBroadcastHelper {

    private static final String KEY_EXTRA_QIHOOACCOUNT = "key.qihooaccount";

    private static final String LOCAL_ACTION_QIHOOACCOUNT = "com.quc.sdk.local.action.QIHOOACCOUNT";

    /**
     * Volatile, so the double-checked lock in getInstance cannot publish a reference before
     * construction finishes.
     */
    private static volatile LocalBroadcastHelper INSTANCE;

    private Context mContext;

    private LocalBroadcastManager mLocalBroadcastManager;

    private LocalBroadcastHelper(Context context) {
        mContext = context;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    /**
     * Only the first caller's context is used, and later contexts are ignored. It is reduced to
     * the application context so the singleton holds no Activity.
     */
    public static LocalBroadcastHelper getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ProvinceHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LocalBroadcastHelper(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter(LOCAL_ACTION_QIHOOACCOUNT);
    }

    public LocalBroadcastManager getLocalBroadcastManager() {
        return mLocalBroadcastManager;
    }

    public void registerBroadcast(BroadcastReceiver receiver) {
        // Registers with a copy of the filter built by getIntentFilter, so only this one action
        // reaches the receiver.
        mLocalBroadcastManager.registerReceiver(receiver, new IntentFilter(getIntentFilter()));
    }

    public void sendBroadcast(AccountInfo account) {
        Intent intent = new Intent(getAction());
        // Receivers read this encrypted string back under getExtraKey; the AccountInfo object
        // itself is never put on the Intent.
        String encryptStr = AccountStoreSecurityUtils.encrypt(mContext, account);
        intent.putExtra(getExtraKey(), encryptStr);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    public void unregisterBroadcast(BroadcastReceiver receiver) {
        mLocalBroadcastManager.unregisterReceiver(receiver);
    }

    public String getAction() {
        return LOCAL_ACTION_QIHOOACCOUNT;
    }

    public String getExtraKey() {
        return KEY_EXTRA_QIHOOACCOUNT;
    }
}
