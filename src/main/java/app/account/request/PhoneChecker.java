/*
 * Sends a phone number to CommonAccount.checkPhone after a network check and lets CheckPhoneTask
 * report the outcome through the listener.
 */
package app.account.request;

import android.content.Context;

import app.account.request.callback.PhoneCheckListener;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.util.NetUtil;

/**
 * Description.
 */
public class PhoneChecker {
    public PhoneChecker(Context context, AppConfig config, PhoneCheckListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    public void checkPhone(String areaCode, String userName) {
        if (!NetUtil.isNetworkAvailable(this.context)) {
            this.listener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        RequestBuilder builder = new RequestBuilder(this.context, this.config, "CommonAccount.checkPhone");
        // Area code and number are joined with no separator, so "86" and "5550100" give
        // "865550100". A null part becomes the text null.
        builder.addParam("account", areaCode + userName);
        CheckPhoneTask task = new CheckPhoneTask(this, this.context, builder);
        task.execute();
    }

    private final Context context;
    private final AppConfig config;
    final PhoneCheckListener listener;
}
