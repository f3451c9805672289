package com.qihoo360.accounts.ui.base.loader;

import android.text.TextUtils;

class UrlUtils {

    /**
     * The cache key of an image: its URL's hash, with "_c" for the round version; null for no URL.
     */
    static String getImageUrlKey(String url, boolean circle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Integer.toHexString(url.hashCode()) + (circle ? "_c" : "");
    }
}
