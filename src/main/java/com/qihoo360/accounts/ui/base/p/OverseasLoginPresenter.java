/*
 * Closes an overseas login or register page once login or registration succeeds. The presenter
 * registers a local broadcast receiver in onCreate and unregisters it in onDestroy; the receiver
 * finishes the activity. AccountListener wraps another IAccountListener and forwards every
 * callback to it when it is not null. On login or register success it also sends the broadcast
 * that the receiver listens for, so a success reported through the wrapper closes this page. Page
 * start and end are reported to the stat manager.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.qihoo360.accounts.QHStatManager;
import app.account.request.model.LoginResult;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.v.IAccountLoginView;

/**
 * 注册登录页面；适用于海外版
 */
public class OverseasLoginPresenter extends BasePresenter<IAccountLoginView> {
    /**
     * Set only by the constructor; used for broadcast registration, unregistration and finish().
     */
    private Activity mActivity;
    private LocalBroadcastReceiver mLocalReceiver;

    public OverseasLoginPresenter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 后台监控：页面 启动 和 结束
        QHStatManager.getInstance().onPageStart("login_account_overseas_page");

        // 注册本地广播：登录成功后关闭页面
        mLocalReceiver = new LocalBroadcastReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("qihoo_account_login_success");
        // Only in-process broadcasts carrying this exact action reach the receiver; the action
        // string must match the one AccountListener sends.
        localBroadcastManager.registerReceiver(mLocalReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mActivity != null) {
            // Uses the same receiver instance that onCreate registered, so registration and
            // removal pair up.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLocalReceiver);
        }

        QHStatManager.getInstance().onPageEnd("login_account_overseas_page");

    }

    // 广播：关闭页面
    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the activity passed to the constructor; the intent's contents are not read.
            mActivity.finish();
        }
    }

    public static class AccountListener implements IAccountListener {
        /**
         * May be null; each callback checks it before forwarding.
         */
        private final IAccountListener mAcountListener;

        public AccountListener(IAccountListener accountListener) {
            mAcountListener = accountListener;
        }

        @Override
        public boolean handleLoginSuccess(final AppViewActivity activity, LoginResult tokenInfo) {
            if (mAcountListener != null) {
                mAcountListener.handleLoginSuccess(activity, tokenInfo);
            }
            // 广播：关闭页面
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(
                    "qihoo_account_login_success"));
            // Returns false whatever the wrapped listener returned; its result is discarded.
            return false;
        }

        @Override
        public boolean handleLoginError(int code, int subid, String msg) {
            if (mAcountListener != null) {
                mAcountListener.handleLoginError(code, subid, msg);
            }
            // Errors are only forwarded and send no broadcast, so the page stays open.
            return false;
        }

        @Override
        public boolean handleRegisterSuccess(AppViewActivity activity, LoginResult tokenInfo) {
            if (mAcountListener != null) {
                mAcountListener.handleRegisterSuccess(activity, tokenInfo);
            }

            // 广播：关闭页面
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(
                    "qihoo_account_login_success"));
            return false;
        }

        @Override
        public boolean handleRegisterError(int code, int subid, String msg) {
            if (mAcountListener != null) {
                mAcountListener.handleRegisterError(code, subid, msg);
            }
            return false;
        }
    }
}
