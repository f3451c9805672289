/*
 * Keeps a single AccountEntry as a JSON string in its own SharedPreferences file through
 * PrefsCache, which calls encode on save and decode on load under the key from getKey. The phone
 * goes under "pn", and the country's name, code, pattern and group go under "n", "c", "p" and "g";
 * decode reads the same keys back. A null CountryInfo is replaced at save time by the context's
 * default country, so a later load returns that default rather than null.
 */
package com.qihoo360.accounts.ui.base.cache;

import android.content.Context;

import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.model.CountryInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountListCache extends PrefsCache<AccountEntry> {
    private static final String PREF_FILE_NAME = "51b8c1d9da264643206fbf9e400330bf";
    private CountryInfo fallbackAccount;

    public AccountListCache(Context context) {
        super(context, PREF_FILE_NAME);
        // Looked up once here, so a default that changes later is not seen by this instance.
        fallbackAccount = CountryPrefs.getDefaultCountry(context);
    }

    @Override
    protected String encode(AccountEntry entry) {
        JSONObject jo = new JSONObject();
        putJsonValue(jo, "pn", entry.getPhone());
        CountryInfo account = entry.getAccount();
        if (account == null) {
            account = fallbackAccount;
        }
        putJsonValue(jo, "n", account.getCountryName());
        putJsonValue(jo, "c", account.getCountryCode());
        putJsonValue(jo, "p", account.getPattern());
        putJsonValue(jo, "g", account.getGroup());
        return jo.toString();
    }

    /**
     * Wraps put so encode need not handle JSONException; a value that cannot be put is skipped and
     * the other fields are still written.
     */
    private void putJsonValue(JSONObject jo, String key, String value) {
        try {
            jo.put(key, value);
        } catch (JSONException e) {
        }
    }

    /**
     * Returns null when the stored text is not valid JSON, and load passes that null straight to
     * its caller.
     */
    @Override
    protected AccountEntry decode(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            String phone = getJsonValue(jo, "pn");
            CountryInfo account = new CountryInfo(
                    getJsonValue(jo, "n"),
                    getJsonValue(jo, "c"),
                    getJsonValue(jo, "p"),
                    getJsonValue(jo, "g")
            );
            return new AccountEntry(phone, account);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * optString gives an empty string for a missing key, so a record lacking any field still
     * decodes, with "" in that field.
     */
    private String getJsonValue(JSONObject jo, String key) {
        try {
            return jo.optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected String getKey() {
        return "6989aaa88295a520d5effbd555bf5545";
    }
}
