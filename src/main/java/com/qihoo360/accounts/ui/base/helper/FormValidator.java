/*
 * Validates phone numbers, usernames and email addresses, and shows an error message through
 * MessageHelper whenever a check fails. Phone and email checks get a numeric result code from
 * AccountTypeChecker. checkRules looks that code up in a rule table, which maps each code either
 * to success or to a message resource. Usernames only need to be non-blank.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import account.sdk.core.util.text.AccountTypeChecker;

public class FormValidator {

    public static boolean validatePhone(Context context, String phone, String areaCode, String pattern) {
        // For the +86 area code the caller's pattern is replaced, so only 11 digits starting with
        // 1, such as 13800000000, can pass.
        if ("+86".equals(areaCode)) {
            pattern = "^1\\d{10}$";
        }
        int code = AccountTypeChecker.checkPhone(phone, pattern);
        return checkRules(context, code, phoneRules, R.string.qihoo_accounts_valid_phone_error_null);
    }

    public static boolean validateUsername(Context context, String username) {
        // username must not be null, since it is trimmed.
        if (!TextUtils.isEmpty(username.trim())) {
            return true;
        }
        String str = ResourceUtils.getString(context, R.string.qihoo_accounts_valid_login_error_empty_username);
        MessageHelper.getInstance().show(context, str);
        return false;
    }

    public static boolean isEqual(Context context, String password, String repassword) {
        // The context is not used; two nulls count as equal, but a null and "" do not.
        return TextUtils.equals(password, repassword);
    }

    public static boolean validateEmail(Context context, String email) {
        int code = AccountTypeChecker.checkEmail(email);
        return checkRules(context, code, emailRules, R.string.qihoo_accounts_valid_email_error_null);
    }

    /**
     * Each rule row is {result code, message resource}, and a message of 0 means the code passes.
     * For phone code 2, the blankspace message is shown and false returned. A code missing from
     * the table, such as 7, shows errMsg instead.
     */
    private static boolean checkRules(Context context, int code, int[][] rules, int errMsg) {
        for (int index = 0; index < rules.length; index++) {
            if (code == rules[index][0]) {
                if (rules[index][1] == 0) {
                    return true;
                }
                String message = ResourceUtils.getString(context, rules[index][1]);
                MessageHelper.getInstance().show(context, message);
                return false;
            }
        }
        String message = ResourceUtils.getString(context, errMsg);
        MessageHelper.getInstance().show(context, message);
        return false;
    }

    private static final int[][] phoneRules = new int[][]{
            {0, 0},
            {1, R.string.qihoo_accounts_valid_phone_error_null},
            {2, R.string.qihoo_accounts_valid_phone_error_blankspace},
            {3, R.string.qihoo_accounts_valid_phone_error_no_number}};

    private static final int[][] emailRules = new int[][]{
            {0, 0},
            {1, R.string.qihoo_accounts_valid_email_error_null},
            {2, R.string.qihoo_accounts_valid_email_error_blankspace},
            {3, R.string.qihoo_accounts_valid_email_error_no_email}};

}
