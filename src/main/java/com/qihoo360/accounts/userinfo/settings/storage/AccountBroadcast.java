package com.qihoo360.accounts.userinfo.settings.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qihoo360.accounts.userinfo.settings.tools.ProvinceHelper;

/**
 * Sends and receives account-change broadcasts through LocalBroadcastManager using the action
 * "com.quc.sdk.local.action.QIHOOACCOUNT".
 */
public class AccountBroadcast {
    /**
     * 单实例对象
     */
    private static volatile AccountBroadcast instance;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 本地广播管理器
     */
    private LocalBroadcastManager localManager;

    /**
     * 获取单实例对象
     *
     * @param context
     * @return 单实例对象
     */
    public static AccountBroadcast getInstance(Context context) {
        // Keeps only the application context. Locks ProvinceHelper.class, the same monitor
        // AccountStorage.getInstance uses.
        if (instance == null) {
            synchronized (ProvinceHelper.class) {
                if (instance == null) {
                    instance = new AccountBroadcast(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * 构造方法
     *
     * @param context
     */
    private AccountBroadcast(Context context) {
        this.context = context;
        localManager = LocalBroadcastManager.getInstance(this.context);
    }

    /**
     * 注销广播
     *
     * @param receiver
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        localManager.unregisterReceiver(receiver);
    }

    /**
     * 获得intentfilter
     */
    public IntentFilter getIntentFilter() {
        // This action must stay equal to getAction(), or registered receivers miss the broadcasts.
        return new IntentFilter("com.quc.sdk.local.action.QIHOOACCOUNT");
    }

    /**
     * 注册广播
     * @param receiver
     */
    public void registerReceiver(BroadcastReceiver receiver) {
        // Registers with a copy of the filter from getIntentFilter().
        localManager.registerReceiver(receiver, new IntentFilter(getIntentFilter()));
    }

    /**
     * 发送账号变更广播
     *
     * @param accountInfo: accountInfo
     */
    public void sendAccountBroadcast(app.qos.AccountInfo accountInfo) {
        Intent intent = new Intent(getAction());
        // The extra holds AccountCodec.encodeAccount output, which is "" for a null account.
        // Receivers read it under getExtraKey() and decode it with AccountCodec.decodeAccount.
        intent.putExtra(getExtraKey(), AccountCodec.encodeAccount(context, accountInfo));
        localManager.sendBroadcast(intent);
    }

    /**
     * 获取Action
     *
     * @return action
     */
    public String getAction() {
        return "com.quc.sdk.local.action.QIHOOACCOUNT";
    }

    /**
     * 获取Extra
     *
     * @return extra key
     */
    public String getExtraKey() {
        return "key.qihooaccount";
    }
}
