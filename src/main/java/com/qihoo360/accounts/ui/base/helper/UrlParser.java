/*
 * Static URL helpers: one tests whether a link is an account.example link carrying the qucmsec
 * target, the other splits a URL's query part into a key-value map.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class UrlParser {

    public static boolean isQucSecureLink(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // Requires the target marker anywhere and the account.example host over http or https.
        return s.contains("target=qucmsec") && (s.startsWith("http://account.example") || s.startsWith("https://account.example"))
                && "account.example".equalsIgnoreCase(Uri.parse(s).getHost());
    }

    /** 解析url中?后面的查询参数，参数形式为key=value，多个参数以&相连，
     * 返回参数的HashMap，没有参数时返回null
     */
    public static HashMap<String,String> parseQueryParams(String urlQuery) {
        // Without a "?" indexOf gives -1, so the whole string is read as the query; nothing is
        // URL-decoded.
        int spliterIndex = urlQuery.indexOf("?");
        urlQuery = urlQuery.substring(spliterIndex+1);
        if (TextUtils.isEmpty(urlQuery)) {
            return null;
        }
        HashMap<String,String> params = new HashMap<String, String>();
        String[] paramArray = urlQuery.split("[&]");
        for (String s : paramArray) {
            // Only the text between the first and second "=" becomes the value: "a?x=1&y=&z" gives
            // x=1, y="" and z="", since split drops the trailing empty part of "y="; empty pieces
            // such as those from "&&" are skipped.
            String[] param = s.split("[=]");
            String val = "";
            if (param.length > 1) {
                val = param[1];
                params.put(param[0], val);
            }else{
                if (!"".equals(param[0])) {
                    params.put(param[0], val);
                }
            }
        }
        return params;
    }
}
