package com.qihoo360.accounts.config;

import android.content.Context;

import app.account.request.rpc.AppConfig;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

/**
 * The resources the account UI words its requests in: the server's language is read from them at
 * init and again after a configuration change (a new locale).
 */
public class ResourceManager {

    private static final ResourceManager IMPL = new ResourceManager();

    private Context context;

    public static void init(Context context) {
        IMPL.context = context.getApplicationContext();
        IMPL.updateLanguage();
    }

    public static ResourceManager getImpl() {
        return IMPL;
    }

    public void updateLanguage() {
        if (context != null) {
            AppConfig.setLanguage(ResourceUtils.getString(context, R.string.quc_lang));
        }
    }
}
