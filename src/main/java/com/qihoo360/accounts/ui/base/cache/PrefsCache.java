/*
 * Base for caches that keep one value as a string in a private SharedPreferences file: subclasses
 * supply encode, decode and the key, and save, load and clear apply them.
 */
package com.qihoo360.accounts.ui.base.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class PrefsCache<T> {

    private SharedPreferences prefs;

    private String prefName;

    public PrefsCache(Context context, String prefName) {
        this.prefName = prefName;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(prefName, 0);
    }

    /**
     * Removes every entry in the file, not only this cache's key; commit writes synchronously.
     */
    public void clear() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    public void save(T entry) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(getKey(), encode(entry));
        edit.commit();
    }

    /**
     * An absent or empty stored string yields null without calling decode.
     */
    public T load() {
        String data = prefs.getString(getKey(), "");
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            return decode(data);
        }
    }

    protected abstract String encode(T cache);

    protected abstract T decode(String content);

    protected abstract String getKey();

}
