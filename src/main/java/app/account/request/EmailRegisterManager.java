/*
 * Registers an account by email. registerByEmail validates input through buildRegisterRequest,
 * which reports problems to the listener and returns null, then runs an AccountInfoTask that reads
 * back the same listener field. That field is package-visible because the task calls it directly.
 */
package app.account.request;

import android.content.Context;
import android.text.TextUtils;

import app.account.request.callback.AccountListener;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.util.NetUtil;
import app.qos.crypto.PasswordCrypto;

/**
 * Description.
 */
public class EmailRegisterManager {

    public EmailRegisterManager(Context context, AppConfig appConfig, AccountListener listener) {
        this.context = context;
        this.config = appConfig;
        this.listener = listener;
    }

    /**
     * Calls listener.onError and returns null when the network is down (20100) or the user name or
     * password is empty (20015), so callers must stop on null. Otherwise the builder holds the
     * encoded password, the email code, type 8, keep-alive, the optional fields and head type, and
     * the sc/uc pair only when both are nonempty.
     */
    private final RequestBuilder buildRegisterRequest(String userName, String password, String sc, String uc,
        boolean need_active, String headType, String fields, String emailCode) {
        if (!NetUtil.isNetworkAvailable(context)) {
            listener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return null;
        }

        if ((TextUtils.isEmpty(userName)) || (TextUtils.isEmpty(password))) {
            listener.onError(10002, 20015, null);
            return null;
        }

        RequestBuilder builder = new RequestBuilder(context, this.config, "CommonAccount.register");
        builder.addParam("account", userName);
        builder.addParam("password", PasswordCrypto.encode(password));

        builder.addParam("emailcode", emailCode);
        builder.addParam("type", "8");

        builder.addParam("is_keep_alive", "1");
        builder.addParam("is_need_active", !need_active ? "0" : "1");

        if (!TextUtils.isEmpty(fields)) {
            builder.addParam("fields", fields);
        }

        if (!TextUtils.isEmpty(headType)) {
            builder.addParam("head_type", headType);
        }
        // 添加sc和uc
        if (!TextUtils.isEmpty(sc) && !TextUtils.isEmpty(uc)) {
            builder.addParam("sc", sc);
            builder.addParam("uc", uc);
        }
        return builder;
    }

    public final void registerByEmail(String userName, String password, String sc, String uc, String emailCode) {
        // The trimmed name is used for validation and for the request, but the task gets the
        // untrimmed userName. need_active false sends is_need_active 0. A null userName throws at
        // trim.
        RequestBuilder builder = buildRegisterRequest(userName.trim(), password, sc, uc, false, "s",
            "qid,username,nickname,loginemail,head_pic,mobile", emailCode);
        if (builder == null) {
            return;
        }
        AccountInfoTask task = new AccountInfoTask(this, this.context, builder, userName);
        task.execute();
    }

    private final Context context;
    private final AppConfig config;
    AccountListener listener;

}
