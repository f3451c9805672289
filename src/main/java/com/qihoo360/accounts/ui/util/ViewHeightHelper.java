/*
 * Sets a view's layout height from a dimension resource chosen by page key. The height is capped
 * at the screen height and raised to the view's minimum height. A null key means the page's own
 * key is used.
 */
package com.qihoo360.accounts.ui.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.BasePage;
import com.qihoo360.accounts.ui.base.helper.ScreenUtils;

public class ViewHeightHelper {

    public static void adjustHeight(Context context, BasePage page, String key, View view) {
        if (context == null || view == null) {
            return;
        }

        // page must be non-null, since its activity is read before the key is resolved.
        int screenHeight = ScreenUtils.getScreenHeight(page.getAppViewActivity());
        float pageHeight = key == null ? getPageHeight(context, page) : getHeightForKey(context, key);
        int targetHeight = Math.min(screenHeight, (int) pageHeight);
        // Unknown keys resolve to 0, which leaves the layout height unchanged. Example: a 500 px
        // dimension on a 1920 px screen gives 500.
        if (targetHeight == 0) {
            return;
        }

        // The height is raised to the minimum only on API 16 and later, where
        // View.getMinimumHeight exists. With a minimum of 600, the 500 above becomes 600.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (targetHeight < view.getMinimumHeight()) {
                targetHeight = view.getMinimumHeight();
            }
        }

        // Existing params are changed in place; otherwise new params of MATCH_PARENT width and the
        // target height are set.
        if (view.getLayoutParams() != null) {
            view.getLayoutParams().height = targetHeight;
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight);
            view.setLayoutParams(params);
        }
    }

    public static void adjustHeightForPage(Context context, BasePage page, View view) {
        if (context == null || view == null) {
            return;
        }

        adjustHeight(context, page, null, view);
    }

    private static float getPageHeight(Context context, BasePage page) {
        if (context == null || page == null) {
            return 0;
        }

        return getHeightForKey(context, page.getKey());
    }

    private static float getHeightForKey(Context context, String pageKey) {
        if (context == null) {
            return 0;
        }

        int resId = 0;
        // A switch on a String throws NullPointerException for a null key. Several keys share one
        // dimension, and any other key leaves resId at 0.
        switch (pageKey) {
            case "qihoo_account_pwd_captcha_verify_view":
            case "qihoo_account_sms_captcha_verify_view":
                resId = R.dimen.qihoo_account_captcha_height;
                break;
            case "qihoo_account_find_pwd_input":
            case "qihoo_account_find_pwd":
                resId = R.dimen.qihoo_account_find_pwd_height;
                break;
            case "qihoo_account_umc_cm_login_view":
            case "qihoo_account_umc_ct_login_view":
            case "qihoo_account_umc_cu_login_view":
                resId = R.dimen.qihoo_account_umc_height;
                break;
            case "qihoo_account_login_view":
                resId = R.dimen.qihoo_account_login_view_height;
                break;
        }

        // getDimension returns pixels as a float, which adjustHeight truncates to int.
        return resId != 0 ? context.getResources().getDimension(resId) : 0;
    }
}
