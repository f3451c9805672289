package com.qihoo360.accounts.ui.base.cache;

import android.content.Context;

/**
 * Same behaviour as SimpleStringCache, with its own file name and key, so the two never overwrite
 * each other.
 */
public class SecondStringCache extends PrefsCache<String> {
    /**
     * Must stay fixed, like the key, for values saved earlier to load.
     */
    private static final String PREF_FILE_NAME = "b8c1d9da264643206fbf9e400330bf";

    public SecondStringCache(Context context) {
        super(context, PREF_FILE_NAME);
    }

    @Override
    protected String encode(String data) {
        // the hook's result is not used; the value is stored as given
        normalizeOutput(data);
        return data;
    }

    protected String normalizeOutput(String data){
        return data;
    }

    @Override
    protected String decode(String content) {
        // the hook's result is not used; the value is returned as stored
        normalizeInput(content);
        return content;
    }

    protected String normalizeInput(String content) {
        return content;
    }

    @Override
    protected String getKey() {
        return "c2qa0v26oe2fa1oq4vzisx7xw";
    }
}
