package com.qihoo360.accounts.config;

import android.content.Context;

import com.qihoo360.accounts.ui.base.R;

import app.account.request.rpc.AppConfig;

/**
 * The account SDK's resources: the language the account server words its messages in is the app's
 * quc_lang, read at init and again when the configuration changes.
 */
public class ResourceManager {
    private static ResourceManager impl;
    private final Context context;

    private ResourceManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        impl = new ResourceManager(context.getApplicationContext());
        impl.updateLanguage();
    }

    public static ResourceManager getImpl() {
        return impl;
    }

    public void updateLanguage() {
        AppConfig.setLanguage(context.getString(R.string.quc_lang));
    }
}
