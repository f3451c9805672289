package app.account.request.rpc;

import android.content.Context;

import app.qos.crypto.PasswordCrypto;

/**
 * The key sensitive fields are encrypted with for the server: derived from the app's package
 * name, which the server knows the app by.
 */
public class RequestSigner {

    private String key;

    public void init(Context context) {
        key = PasswordCrypto.encode(context.getPackageName());
    }

    public String getKey() {
        return key;
    }
}
