/*
 * Checks a password and reports the first problem through MessageHelper, returning true only when
 * it passes. Both checks turn a numeric code into a message through the passwordErrors table,
 * where each row maps a code to a string id and code 0 with id 0 means valid. checkPasswordLength
 * only tests emptiness and a six-character minimum, while validatePassword takes its code from
 * AccountTypeChecker and rejects spaces first.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import account.sdk.core.util.text.AccountTypeChecker;

/**
 * <p>Title: 密码合法性检查</p>
 */
public class PasswordValidator {
    /**
     * Rows for codes 0 to 8; showErrorForCode matches on the first column, not on position.
     */
    private static final int[][] passwordErrors = new int[][] {
            { 0, 0 }, { 1, R.string.qihoo_accounts_valid_password_error_null }, { 2, R.string.qihoo_accounts_valid_password_error_blankspace },
            { 3, R.string.qihoo_accounts_valid_password_error_length_short }, { 4, R.string.qihoo_accounts_valid_password_error_length_long },
            { 5, R.string.qihoo_accounts_valid_password_error_chinese }, { 6, R.string.qihoo_accounts_valid_password_error_samechars },
            { 7, R.string.qihoo_accounts_valid_password_error_continuous }, { 8, R.string.qihoo_accounts_valid_password_error_weak }, };

    /**
     * 密码合法性检查
     */
    public static boolean checkPasswordLength(Context context, String pwd) {
        // Codes used here are 3 for shorter than six characters and 1 for empty. They pick the
        // table rows for the too-short and null messages.
        int errorCode = 0;
        if(!TextUtils.isEmpty(pwd)) {
            if(pwd.length()<6) {
                errorCode=3;
            }else{
                return true;
            }
        }else{
            errorCode=1;
        }

        // The default id is used only for a code missing from the table, which 1 and 3 are not.
        return showErrorForCode(context, errorCode, passwordErrors, R.string.qihoo_accounts_valid_password_error_blankspace);
    }

    /**
     * 密码合法检查 合法返回 true 不合法返回 false
     */
    public static boolean validatePassword(Context context, String pwd) {
        int errorCode = AccountTypeChecker.getAccountType(pwd);

        // 密码中不允许含有空格
        if(!TextUtils.isEmpty(pwd) && pwd.contains(" ")) {
            MessageHelper.getInstance().show(context, ResourceUtils.getString(context, R.string.qihoo_accounts_valid_password_error_blank));
            return false;
        }

        // A code outside the table, such as 9 or -1, falls to the null-password message.
        return showErrorForCode(context, errorCode, passwordErrors, R.string.qihoo_accounts_valid_password_error_null);
    }

    /**
     * 验证并显示错误信息
     * 错误信息：errors中根据errorCode指定
     * 错误Code：errorCode
     * 不存在对应的错误Code，显示默认错误信息：defaultErrorMsgId
     *
     * @return 校验通过返回true,校验失败返回false
     */
    private static boolean showErrorForCode(Context context, int errorCode, int[][] errors, int defaultErrorMsgId) {
        // Linear scan for the row with this code: code 4 shows the too-long message and returns
        // false, code 0 returns true with nothing shown.
        for (int i = 0; i < errors.length; i++) {
            if (errorCode == errors[i][0]) {
                if (errors[i][1] == 0) {
                    return true;
                } else {
                    MessageHelper.getInstance().show(context, ResourceUtils.getString(context, errors[i][1]));
                    return false;
                }
            }
        }
        MessageHelper.getInstance().show(context,ResourceUtils.getString(context, defaultErrorMsgId));
        return false;
    }
}
