/*
 * Adds UI parameters to every request built from the shared AppConfig. addExtraParams installs a
 * wrapping ParamsProvider around whatever provider is set. Each getParams call then takes the
 * wrapped provider's map, adds a UI version entry and copies in the string values of the stored
 * Bundle.
 */
package com.qihoo360.accounts.ui.util;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.account.request.rpc.AppConfig;
import app.account.request.rpc.ParamsProvider;

public class ExtraParamsInjector {

    public static void addExtraParams(Bundle extras) {
        AppConfig config = AppConfig.getInstance();
        ParamsProvider delegate = config.getParamsProvider();
        // The wrapper is installed around any provider already configured. Later calls replace
        // the extras of the installed wrapper instead of wrapping it again.
        if (delegate instanceof ExtraParamsProvider) {
            ((ExtraParamsProvider) delegate).extras = extras;
        } else {
            config.setParamsProvider(new ExtraParamsProvider(delegate, extras));
        }
    }

    static class ExtraParamsProvider implements ParamsProvider {

        private ParamsProvider delegate;
        private Bundle extras;

        public ExtraParamsProvider(ParamsProvider delegate, Bundle extras) {
            this.delegate = delegate;
            this.extras = extras;
        }

        @Override
        public Map<String, String> getParams(String host) {
            // With no delegate, or a delegate that returns null, a new map is used so the entries
            // below are still sent.
            Map<String, String> params = delegate != null ? delegate.getParams(host) : null;
            if (params == null) {
                params = new HashMap<String, String>();
            }

            // 版本号
            params.put("ui_ver", "4.1.15-alert-ui");

            // 附加参数
            if (extras != null) {
                // Bundle keys are copied after the version entry, so a Bundle key of the same name
                // overwrites it. The Bundle is held by reference, so its contents are read again
                // at each call.
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    try {
                        // A key whose read throws is skipped, and the remaining keys are still
                        // copied.
                        params.put(key, extras.getString(key));
                    } catch (Exception ignore) {
                    }
                }
            }
            return params;
        }
    }

}
