/*
 * Builds and starts intents that open pages of the account UI host activity, each page named by a
 * string stored under the first-page extra. Most launchers pick the host class through
 * AddAccountActivityResolver from the full-page flag in the caller's bundle. The auth-bind and
 * flow-bind launchers instead always target EmptyViewDialogAddAccountActivity. Caller extras are
 * merged into each intent, and because a later put replaces an earlier one, the order of puts
 * decides which value wins when keys collide. The last-login helpers read the same stored marker
 * from SecondStringCache to choose either a first page or the account string to prefill.
 */
package com.qihoo360.accounts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.activity.EmptyViewDialogAddAccountActivity;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.helper.AccountHistory;
import com.qihoo360.accounts.ui.base.helper.WebArgs;
import com.qihoo360.accounts.ui.base.cache.AccountListCache;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.p.BaseChangeBindPhonePresenter;
import com.qihoo360.accounts.ui.base.p.BindMobilePresenter;
import com.qihoo360.accounts.ui.base.p.FlowBindMobilePresenter;
import com.qihoo360.accounts.ui.base.p.ResultCallback;
import com.qihoo360.accounts.ui.util.AddAccountActivityResolver;

/**
 * 跳转到账号库中的页面
 */
public class AccountPageLauncher {

    /**
     * Writes the login way and phone number into the caller's bundle itself, so args must not be
     * null and the caller sees these keys afterwards. The result returns to sender under
     * requestCode.
     */
    public static void startCmLogin(Activity sender, Bundle args, String phoneNumber, PageCallback callback, int requestCode) {
        args.putString("qihoo_account_umc_login_way", "cm_login");
        args.putString("qihoo_account_umc_login_phone_number", phoneNumber);
        Intent i = createPageIntent(sender, args, callback, "qihoo_account_umc_cm_login_view");
        sender.startActivityForResult(i, requestCode);
    }

    /**
     * Same flow as startCmLogin, with the ct_login marker and the ct login page.
     */
    public static void startCtLogin(Activity sender, Bundle args, String phoneNumber, PageCallback callback, int requestCode) {
        args.putString("qihoo_account_umc_login_way", "ct_login");
        args.putString("qihoo_account_umc_login_phone_number", phoneNumber);
        Intent i = createPageIntent(sender, args, callback, "qihoo_account_umc_ct_login_view");
        sender.startActivityForResult(i, requestCode);
    }

    /**
     * Same flow as startCmLogin, with the cu_login marker and the cu login page.
     */
    public static void startCuLogin(Activity sender, Bundle args, String phoneNumber, PageCallback callback, int requestCode) {
        args.putString("qihoo_account_umc_login_way", "cu_login");
        args.putString("qihoo_account_umc_login_phone_number", phoneNumber);
        Intent i = createPageIntent(sender, args, callback, "qihoo_account_umc_cu_login_view");
        sender.startActivityForResult(i, requestCode);
    }

    /**
     * Started with plain startActivity, so no result is delivered back to sender, unlike the
     * carrier login launchers.
     */
    public static void startSmsPhoneLogin(Activity sender, Bundle args, PageCallback callback) {
        Intent i = createPageIntent(sender, args, callback, "qihoo_account_sms_phone_login_view");
        sender.startActivity(i);
    }

    /**
     * Maps the stored last-login marker to a first page. An empty marker, or any value other than
     * the three listed, falls back to the SMS page. That includes the carrier markers that
     * getLastLoginAccount recognises.
     */
    private static String getLastLoginViewName(Activity sender) {
        if (!TextUtils.isEmpty(new SecondStringCache(sender).load())) {
            String last = new SecondStringCache(sender).load();
            if (!TextUtils.isEmpty(last)) {
                switch (last) {
                    case "SMS":
                        return "qihoo_account_sms_phone_login_view";
                    case "PhonePwd":
                        return "qihoo_account_phone_pwd_login_view";
                    case "default_360":
                        return "qihoo_account_login_view";
                }
            }
        }
        return "qihoo_account_sms_phone_login_view";
    }

    /**
     * A null args bundle counts as not full page and adds no caller extras. Example: args holding
     * qihoo_account_is_full_page=true plus an old first-page value give an intent for the
     * full-page host whose first page is still firstPage, because that extra is put after the
     * bundle is copied.
     */
    public static Intent createPageIntent(Context context, Bundle args, PageCallback callback, String firstPage) {
        boolean isFullPage = args != null && args.getBoolean("qihoo_account_is_full_page");
        Class<?> c = AddAccountActivityResolver.getAddAccountActivity(isFullPage);
        Intent i = new Intent(context, c);
        // If the host activity is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (args != null) {
            i.putExtras(args);
        }
        i.putExtra("qihoo_account_first_page", firstPage);
        i.putExtra("qihoo_account_callback_listener", callback);
        return i;
    }

    /**
     * The web arguments are created first and the caller extras are layered on with putAll, so a
     * caller key that matches a WebArgs key replaces it. Q, T, qid and the web-view first page are
     * written last and always take effect.
     */
    public static void startWebView(Activity activity, Bundle args, int requestCode, String title, String url, String qid,
                                    String q, String t) {
        boolean isFullPage = args == null ? false : args.getBoolean("qihoo_account_is_full_page", false);
        Class<?> c = AddAccountActivityResolver.getAddAccountActivity(isFullPage);
        Intent i = new Intent(activity, c);
        Bundle b = WebArgs.create(title, url);
        if (args != null) {
            b.putAll(args);
        }
        b.putString("Q", q);
        b.putString("T", t);
        b.putString("qid", qid);
        b.putString("qihoo_account_first_page", "qihoo_account_web_view");
        i.putExtras(b);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Adds the auth-bind keys to the caller's bundle in place. When args is null, none of them,
     * including the first page, reach the intent, and the activity starts with no extras.
     */
    public static void startAuthBind(Activity activity, Bundle args, String type, String q, String t, int requestCode) {
        Intent i = new Intent(activity, EmptyViewDialogAddAccountActivity.class);
        if (args != null) {
            args.putString("qihoo_account_first_page", "qihoo_account_auth_bind");
            args.putString("qihoo_accounts_auth_login_type", type);
            args.putBoolean("key.is.bind.logic", true);
            args.putString("qihoo_account_q", q);
            args.putString("qihoo_account_t", t);
            i.putExtras(args);
        }
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Caller extras go in first, then the first page, then the presenter's arguments, so any key
     * the presenter also writes ends up with the presenter's value.
     */
    public static void startFlowBindMobile(Activity activity, Bundle args, ResultCallback callback, int requestCode, String loginType, String authData) {
        Intent callerIntent = new Intent(activity, EmptyViewDialogAddAccountActivity.class);
        if (args != null) {
            callerIntent.putExtras(args);
        }
        callerIntent.putExtra("qihoo_account_first_page", "qihoo_account_flow_bind_mobile_empty");
        callerIntent.putExtras(FlowBindMobilePresenter.createArguments(callback, loginType, authData));
        activity.startActivityForResult(callerIntent, requestCode);
    }

    /**
     * 开启一个绑定手机的页面
     */
    public static void startBindMobile(Activity activity, Bundle args, int requestCode, String q, String t) {
        boolean isFullPage = args == null ? false : args.getBoolean("qihoo_account_is_full_page", false);
        Class<?> c = AddAccountActivityResolver.getAddAccountActivity(isFullPage);
        Intent i = new Intent(activity, c);
        if (args != null) {
            i.putExtras(args);
        }
        i.putExtra("qihoo_account_first_page", "qihoo_account_bind_mobile");
        // Put after the caller extras and the first page, so the presenter's arguments replace any
        // matching caller keys.
        i.putExtras(BindMobilePresenter.createArguments(q, t));
        activity.startActivityForResult(i, requestCode);
    }

    public static void startChangeBindMobile(Activity activity, Bundle args, ResultCallback callback, int requestCode, String tk, String key, String title) {
        boolean isFullPage = args == null ? false : args.getBoolean("qihoo_account_is_full_page", false);
        Class<?> c = AddAccountActivityResolver.getAddAccountActivity(isFullPage);
        Intent i = new Intent(activity, c);
        if (args != null) {
            i.putExtras(args);
        }
        i.putExtra("qihoo_account_first_page", "qihoo_account_change_bind_mobile_view");
        // Presenter arguments go last and replace any matching keys copied from args.
        i.putExtras(BaseChangeBindPhonePresenter.newArguments(callback, tk, key, title));
        activity.startActivityForResult(i, requestCode);
    }


    /**
     * Combines getLastLoginViewName with createPageIntent, so the caller's bundle decides
     * full-page mode in the same way as for the carrier and SMS launchers.
     */
    public static void startLastLoginPage(Activity sender, Bundle args, PageCallback callback, int requestCode) {
        String initViewName = getLastLoginViewName(sender);
        Intent i = createPageIntent(sender, args, callback, initViewName);
        sender.startActivityForResult(i, requestCode);
    }

    public static void startModifyPassword(Activity sender, Bundle args, int requestCode, String qid, String q, String t,
                                           String phoneNumber, String verifyEmail) {
        boolean isFullPage = false;
        if (args != null) {
            isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        }
        Class<?> c = AddAccountActivityResolver.getAddAccountActivity(isFullPage);
        Intent i = new Intent(sender, c);
        // The account extras are put before args is merged, so a caller bundle that also carries
        // qihoo_account_q, for example, replaces the q parameter. Only the first-page extra is
        // written after the merge and cannot be overridden.
        i.putExtra("qihoo_account_q", q);
        i.putExtra("qihoo_account_t", t);
        i.putExtra("qihoo_account_qid", qid);
        i.putExtra("default_phone_number", phoneNumber);
        i.putExtra("qihoo_account_verify_email", verifyEmail);
        if (args != null) {
            i.putExtras(args);
        }
        i.putExtra("qihoo_account_first_page", "qihoo_account_modify_password_enter_view");
        sender.startActivityForResult(i, requestCode);
    }

    public static void startModifyEmail(Activity sender, Bundle args, int requestCode, String qid, String q, String t,
                                        String verifyEmail) {
        boolean isFullPage = false;
        if (args != null) {
            isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        }
        Class<?> c = AddAccountActivityResolver.getAddAccountActivity(isFullPage);
        Intent i = new Intent(sender, c);
        // Same ordering as startModifyPassword: caller extras override these values, while the
        // first page is fixed.
        i.putExtra("qihoo_account_q", q);
        i.putExtra("qihoo_account_t", t);
        i.putExtra("qihoo_account_qid", qid);
        i.putExtra("qihoo_account_verify_email", verifyEmail);
        if (args != null) {
            i.putExtras(args);
        }
        i.putExtra("qihoo_account_first_page", "qihoo_account_modify_email_view");
        sender.startActivityForResult(i, requestCode);
    }

    public static void startBindEmail(Activity sender, Bundle args, int requestCode, String qid, String q, String t) {
        boolean isFullPage = false;
        if (args != null) {
            isFullPage = args.getBoolean("qihoo_account_is_full_page", false);
        }
        Class<?> c = AddAccountActivityResolver.getAddAccountActivity(isFullPage);
        Intent i = new Intent(sender, c);
        // Same ordering as startModifyPassword: caller extras override q, t and qid, and the first
        // page is set last.
        i.putExtra("qihoo_account_q", q);
        i.putExtra("qihoo_account_t", t);
        i.putExtra("qihoo_account_qid", qid);
        if (args != null) {
            i.putExtras(args);
        }
        i.putExtra("qihoo_account_first_page", "qihoo_account_bind_email_view");
        sender.startActivityForResult(i, requestCode);
    }

    /**
     * Returns the last account string. SMS and password logins read it from the
     * account list cache, the default login from the history account, and carrier logins from the
     * history phone number. Returns null for an empty or unrecognised marker.
     */
    public static String getLastLoginAccount(Activity sender) {
        if (!TextUtils.isEmpty(new SecondStringCache(sender).load())) {
            String last = new SecondStringCache(sender).load();
            if (!TextUtils.isEmpty(last)) {
                switch (last) {
                    case "SMS":
                    case "PhonePwd": {
                        return new AccountListCache(sender).load().getPhone();
                    }
                    case "default_360": {
                        return new AccountHistory(sender).getAccount();
                    }
                    case "ct_login":
                    case "cm_login":
                    case "cu_login":
                        // All three carrier markers read the same stored phone number.
                        return new AccountHistory(sender).getPhoneNumber();
                }
            }
        }
        return null;
    }
}
