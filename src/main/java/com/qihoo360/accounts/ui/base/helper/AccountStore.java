package com.qihoo360.accounts.ui.base.helper;

import android.app.Activity;
import android.content.Context;

/**
 * Values live only in static fields and are lost when the process ends. The Context arguments are
 * not used.
 */
public class AccountStore {
    private static String accountType;
    private static String accessToken;
    private static String accountName;

    public static String getAccountName(Context _context) {
        return accountName;
    }

    public static void setAccountName(Context _context, String _accountName) {
        accountName = _accountName;
    }

    public static String getAccessToken(Context _context) {
        return accessToken;
    }

    public static void setAccessToken(Context _context, String _accessToken) {
        accessToken = _accessToken;
    }

    public static String getAccountType(Context _context) {
        return accountType;
    }

    public static void setAccountType(Context _context, String _qid) {
        accountType = _qid;
    }

    /**
     * Opens the address (the mailbox's web page) in the browser through WebArgs; these fields stay
     * as they are.
     */
    public static void persist(Context context, String fillData) {
        WebArgs.openInBrowser((Activity) context, fillData);

    }

}
