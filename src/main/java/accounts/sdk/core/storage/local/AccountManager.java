/*
 * Reads and writes a JSON array of account records in one private preferences file, under the key
 * given by setSecretKey, so that key must be set before getAccounts or saveAccount. Saving puts
 * the new record first and drops any older record with the same account name.
 */
package accounts.sdk.core.storage.local;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.qos.AccountInfo;

/**
 * The accounts that logged in with a password on this device, the latest first, kept in the app's
 * preferences under the store key.
 */
public class AccountManager {
    private String secretKey;

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public AccountInfo[] getAccounts(Context context) {
        List<AccountInfo> accounts = new ArrayList<>();
        try {
            // A missing entry reads as an empty array, so a first run returns no accounts.
            JSONArray list = new JSONArray(prefs(context).getString(secretKey, "[]"));
            for (int i = 0; i < list.length(); i++) {
                accounts.add(new AccountInfo(list.getJSONObject(i)));
            }
        } catch (JSONException | IllegalArgumentException e) {
            // A damaged store counts as empty.
        }
        return accounts.toArray(new AccountInfo[0]);
    }

    public void saveAccount(Context context, AccountInfo account) {
        JSONArray list = new JSONArray().put(account.toJson());
        // Example: stored [b, a], saving a gives [a, b]; the list is rebuilt from a fresh read
        // each time.
        for (AccountInfo saved : getAccounts(context)) {
            if (!saved.account.equals(account.account)) {
                list.put(saved.toJson());
            }
        }
        prefs(context).edit().putString(secretKey, list.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("qihoo_accounts_saved", Context.MODE_PRIVATE);
    }
}
