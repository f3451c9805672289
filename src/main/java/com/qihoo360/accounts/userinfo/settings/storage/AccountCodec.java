/*
 * Converts account objects to and from the strings kept in storage. Encoding serialises the object
 * to JSON, encrypts the text with the shared key after SecretKeys.init, then Base64-encodes it.
 * Decoding reverses those steps. Each of the two AccountInfo types has its own encode and decode
 * pair, and both encoders share encodeJson. Failures return "" or null instead of throwing checked
 * exceptions.
 */
package com.qihoo360.accounts.userinfo.settings.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo360.accounts.userinfo.settings.model.AccountInfo;

import java.security.GeneralSecurityException;

import org.json.JSONObject;

import app.qos.util.crypto.CryptoUtils;
import app.qos.util.crypto.SecretKeys;

/**
 * Stores accounts as Base64 text of encrypted JSON using SecretKeys.key. Both directions pass the
 * flag value 3 (NO_PADDING | NO_WRAP) to Base64, and the two must stay equal.
 */
public class AccountCodec {
    /**
     * 将账号信息加密
     *
     * @param info
     * @return 账号密文
     */
    public static String encodeAccountInfo(Context context, AccountInfo info) {
        // A null account encodes to "", which is how AccountStorage.saveAccount(key, null) blanks
        // a slot.
        if (info == null) {
            return "";
        }

        return encodeJson(context, info.toJson());
    }

    /**
     * 解析指定的密文
     *
     * @param str
     * @return account information
     */
    public static app.qos.AccountInfo decodeAccount(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        // The key must be initialised before SecretKeys.key is read.
        SecretKeys.init(context);
        try {
            // If decryption throws, str still holds the Base64 text and goes to the JSON parser,
            // which gives null if it does not parse.
            str = CryptoUtils.decrypt(SecretKeys.key, Base64.decode(str, 3));
        } catch (GeneralSecurityException e1) {
            e1.printStackTrace();
        }

        app.qos.AccountInfo info = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                // Any failure while parsing or building the account is caught, leaving info null.
                info = new app.qos.AccountInfo(jsonObject);
            } catch (Throwable exp) {
                // 解析失败时返回null
            }
        }

        if (TextUtils.isEmpty(str)) {
        }

        return info;
    }

    /**
     * 将账号信息加密
     *
     * @param context
     * @param info
     * @return 账号密文
     */
    public static String encodeAccount(Context context, app.qos.AccountInfo info) {
        if (info == null) {
            return "";
        }

        return encodeJson(context, info.toJson());
    }

    /**
     * 解析指定的密文
     *
     * @param context
     * @param cipher
     * @return account information
     */
    public static AccountInfo decodeAccountInfo(Context context, String cipher) {
        if (TextUtils.isEmpty(cipher)) {
            return null;
        }

        SecretKeys.init(context);
        try {
            // As in decodeAccount, a decryption failure leaves cipher as the Base64 input.
            cipher = CryptoUtils.decrypt(SecretKeys.key, Base64.decode(cipher, 3));
        } catch (GeneralSecurityException e1) {
            e1.printStackTrace();
        }

        AccountInfo info = null;
        if (!TextUtils.isEmpty(cipher)) {
            try {
                JSONObject jsonObject = new JSONObject(cipher);
                // Builds the model AccountInfo, whose constructor throws on a null object; that is
                // also caught here.
                info = new AccountInfo(jsonObject);
            } catch (Throwable exp) {
                // 解析失败时返回null
            }
        }

        if (TextUtils.isEmpty(cipher)) {
        }

        return info;
    }

    /**
     * 返回jsonObject的密文
     *
     * @param context
     * @param jsonObject
     * @return jsonObject的密文
     */
    private static String encodeJson(Context context, JSONObject jsonObject) {
        String cipher = "";

        if (jsonObject == null) {
            return cipher;
        }

        // An empty JSON serialisation is treated like null and encodes to "".
        String plainContent = jsonObject.toString();
        if (TextUtils.isEmpty(plainContent)) {
            return cipher;
        }

        SecretKeys.init(context);
        try {
            // An encryption failure leaves cipher at its "" initial value.
            cipher = Base64.encodeToString(CryptoUtils.encrypt(SecretKeys.key, plainContent), 3);
        } catch (GeneralSecurityException ex) {
            // 加密失败时返回空串
        }

        if (TextUtils.isEmpty(cipher)) {
        }

        return cipher;
    }
}
