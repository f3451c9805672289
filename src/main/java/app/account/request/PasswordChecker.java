/*
 * Asks the server whether a password is weak. After a network check it initializes a
 * RequestSigner, encrypts the password with that signer's key, sends CommonAccount.checkWeakPwd
 * and lets CheckWeakPwdTask report to the listener.
 */
package app.account.request;

import android.content.Context;

import app.account.request.callback.WeakPasswordListener;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.RequestBuilder;
import app.account.request.rpc.RequestSigner;
import app.account.util.NetUtil;
import app.qos.crypto.PasswordEncryptor;

/**
 * Description.
 */
public class PasswordChecker {
    public PasswordChecker(Context context, AppConfig config, WeakPasswordListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        encryptor = new RequestSigner();
    }

    public void checkWeakPassword(String userName, String password) {
        if (!NetUtil.isNetworkAvailable(this.context)) {
            this.listener.onError(10001, 20100, "网络异常，连接服务器时出错");
            return;
        }

        // init is repeated on each check and must come before getKey is read for the encryption.
        encryptor.init(this.context);

        RequestBuilder builder = new RequestBuilder(this.context, this.config, "CommonAccount.checkWeakPwd");
        builder.addParam("account", userName);
        // The password is encrypted with the signer's key here, unlike login and registration,
        // which use PasswordCrypto.encode.
        builder.addParam("pwd", PasswordEncryptor.encrypt(password, encryptor.getKey()));
        CheckWeakPwdTask task = new CheckWeakPwdTask(this, this.context, builder);
        task.execute();
    }

    private final Context context;
    private final AppConfig config;
    final WeakPasswordListener listener;
    private final RequestSigner encryptor;
}
