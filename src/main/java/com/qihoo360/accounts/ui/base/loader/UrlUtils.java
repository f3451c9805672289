package com.qihoo360.accounts.ui.base.loader;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The cache key of an image: the MD5 of its URL, marked for the round version; none for no URL.
 */
class UrlUtils {

    static String getImageUrlKey(String url, boolean circle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes());
            return String.format("%032x", new BigInteger(1, md5)) + (circle ? "_circle" : "");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
