/*
 * Checks that a typed SMS code, image captcha or email code is not blank. When it is blank, the
 * matching string resource is shown through MessageHelper and false is returned. Each value is
 * trimmed first, so it must not be null, and a value of only spaces counts as blank.
 */
package com.qihoo360.accounts.ui.base.helper;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;

public class CodeValidator {

    public static boolean validateSmsCode(Context paramContext, String paramString) {
        if (TextUtils.isEmpty(paramString.trim())) {
            String str = ResourceUtils.getString(paramContext, R.string.qihoo_accounts_sms_code_null);
            MessageHelper.getInstance().show(paramContext, str);
            return false;
        }
        return true;
    }

    /**
     * Same check as the SMS code; only the message resource shown differs.
     */
    public static boolean validateImageCaptcha(Context paramContext, String paramString) {
        if (TextUtils.isEmpty(paramString.trim())) {
            String str = ResourceUtils.getString(paramContext, R.string.qihoo_accounts_image_captcha_null);
            MessageHelper.getInstance().show(paramContext, str);
            return false;
        }
        return true;
    }

    public static boolean validateEmailCode(Context paramContext, String paramString) {
        if (TextUtils.isEmpty(paramString.trim())) {
            String str = ResourceUtils.getString(paramContext, R.string.qihoo_accounts_email_code_null);
            MessageHelper.getInstance().show(paramContext, str);
            return false;
        }
        return true;
    }
}
