package app.qos.util.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * The app's own key for the account data it keeps and broadcasts: 16 random bytes made on first
 * use and kept in the app's private preferences.
 */
public class SecretKeys {

    public static byte[] key;

    public static synchronized void init(Context context) {
        if (key != null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("qihoo_account_keys", Context.MODE_PRIVATE);
        String stored = prefs.getString("key", null);
        if (stored == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            stored = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("key", stored).commit();
        }
        key = Base64.decode(stored, Base64.NO_WRAP);
    }
}
