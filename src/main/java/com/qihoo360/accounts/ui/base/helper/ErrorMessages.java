/*
 * Maps account-service error categories and status codes to text for the user, and marks a few
 * codes as network failures. getErrorMessage follows the same rules DialogHelper uses for its
 * dialog message but returns the text instead of storing it. It takes no flag, so its fallback is
 * always the default text.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

public class ErrorMessages {
    /**
     * Pairs of {status code, string resource id}; each code appears once, so lookup order does not
     * matter.
     */
    private static final int[][] errorMessageMap = new int[][] {
            new int[] { 20001, R.string.qihoo_accounts_dialog_error_bad_data},
            new int[] { 20002, R.string.qihoo_accounts_dialog_error_bad_data},
            new int[] { 20003, R.string.qihoo_accounts_dialog_error_no_captcha},
            new int[] { 20004, R.string.qihoo_accounts_dialog_error_no_captcha},
            new int[] { 20005, R.string.qihoo_accounts_dialog_error_up_reg_cannot_send},
            new int[] { 20012, R.string.qihoo_accounts_dialog_error_out_of_valid_time},
            new int[] { 20016, R.string.qihoo_accounts_dialog_error_empty_captcha},
            new int[] { 20017, R.string.qihoo_accounts_dialog_error_ssl_exception},
            new int[] { 20100, R.string.qihoo_accounts_dialog_error_no_network},
            new int[] { 20101, R.string.qihoo_accounts_dialog_error_trans_data},
            new int[] { 20102, R.string.qihoo_accounts_dialog_error_trans_data},
            new int[] { 20103, R.string.qihoo_accounts_dialog_error_connect_timeout},
            new int[] { 20104, R.string.qihoo_accounts_dialog_error_trans_timeout},
            new int[] { 20105, R.string.qihoo_accounts_dialog_error_http_error},
            new int[] { 20108, R.string.qihoo_accounts_dialog_error_message_active},
            new int[] { 201010, R.string.qihoo_accounts_register_error_license},
            new int[] { 20107, R.string.qihoo_accounts_dialog_error_trans_data},
            new int[] { 20109, R.string.qihoo_accounts_login_error_active_email},
            new int[] { 201011, R.string.qihoo_accounts_image_captcha_error},
            new int[] { 201015, R.string.qihoo_accounts_leak_pwd},
            new int[] { 201016, R.string.qihoo_accounts_leak_pwd_limit},
            new int[] { 201017, R.string.qihoo_accounts_weak_pwd}
    };

    /**
     * True only for 20100 through 20104 and 20107; 20105 and every other code give false.
     */
    public static boolean isNetworkError(int errno) {
        switch (errno) {
            case 20103:
            case 20104:
            case 20107:
            case 20100:
            case 20101:
            case 20102:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns "" when the context or its resources are null. Category 10000 prefers msg, 10001 and
     * 10002 search the table, 10003 returns msg unchanged (even null or empty), and any other
     * category, like an unmatched 10001 or 10002 code, builds "[category, statusCode]" plus the
     * default text. Example: (10001, 20100) gives the no-network string, and (10005, 7) gives
     * "[10005, 7]" followed by the default string.
     */
    public static String getErrorMessage(Context context, int category,
            int statusCode, String msg) {
        if (context != null && context.getResources() != null) {
            String message;
            int msgId = R.string.qihoo_accounts_dialog_error_message_default;
            if (category == 10000) {
                if (!TextUtils.isEmpty(msg)) {
                    message = msg;
                } else {
                    message = "[" + category + ", " + statusCode + "]";
                    message += ResourceUtils.getString(context, msgId);
                }
            } else if (category == 10001
                    || category == 10002) {
                for (int i = 0; i < errorMessageMap.length; i++) {
                    if (statusCode == errorMessageMap[i][0]) {
                        message = ResourceUtils.getString(context,
                                errorMessageMap[i][1]);
                        // Returns on the first code match.
                        return message;
                    }
                }
                message = "[" + category + ", " + statusCode + "]";
                message += ResourceUtils.getString(context, msgId);
            } else if (category == 10003) {
                message = msg;
            } else {
                message = "[" + category + ", " + statusCode + "]";
                message += ResourceUtils.getString(context, msgId);
            }
            return message;
        }
        return "";
    }
}
