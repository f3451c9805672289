package com.qihoo360.accounts.ui.base.cache;

import android.content.Context;

/**
 * Keeps one String in its own preferences file as given; saving an empty string makes load return
 * null.
 */
public class SimpleStringCache extends PrefsCache<String> {
    /**
     * Changing this name or the key below makes values saved earlier unreachable.
     */
    private static final String PREF_FILE_NAME = "b8c1d9da264643206fbf1627496082";

    public SimpleStringCache(Context context) {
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
        return "c2qa0v26oe2fa1o1627496082";
    }
}
