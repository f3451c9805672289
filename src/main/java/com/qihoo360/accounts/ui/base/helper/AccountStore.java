/*
 * Keeps the password, email and mailbox host address in static fields, so every caller in the
 * process shares one copy, and that copy is gone when the process ends. The getters and setters do
 * not read their Context arguments. Each getter returns null until its setter has run.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.app.Activity;
import android.content.Context;

public class AccountStore {
    private static String password;
    private static String email;
    private static String mailHostUrl;

    public static String getMailHostUrl(Context _context) {
        return mailHostUrl;
    }

    public static void setMailHostUrl(Context _context, String _mailHostUrl) {
        mailHostUrl = _mailHostUrl;
    }

    public static String getEmail(Context _context) {
        return email;
    }

    public static void setEmail(Context _context, String _email) {
        email = _email;
    }

    public static String getPassword(Context _context) {
        return password;
    }

    public static void setPassword(Context _context, String _password) {
        password = _password;
    }

    /**
     * Opens the address (the mailbox's web page) in the browser through WebArgs; these fields stay
     * as they are.
     */
    public static void openMailbox(Context context, String mailHostUrl) {
        // The context must be an Activity, since it is cast before being handed to WebArgs.
        WebArgs.openInBrowser((Activity) context, mailHostUrl);

    }

}
