/*
 * Starts each account-settings screen for a result and forwards the caller's request code. Native
 * screens get their arguments passed straight to their own launch methods. Password change,
 * account verification, login record and cancellation instead open a fixed web address through
 * launchWebPage, which shows it in AccountPageLauncher's web view. Each of those four has a plain
 * variant that passes a null Bundle and a WithBundle variant that takes the caller's Bundle.
 * openSettings and openAccountManager write extra entries into a supplied Bundle before launching,
 * and skip that step when it is null.
 */
package com.qihoo360.accounts.userinfo.settings;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.helper.LoginPageArgs;
import com.qihoo360.accounts.userinfo.settings.a.QihooAccountSetAreaActivity;
import com.qihoo360.accounts.userinfo.settings.a.QihooAccountSetAuthManagerActivity;
import com.qihoo360.accounts.userinfo.settings.a.QihooAccountSetAvatarActivity;
import com.qihoo360.accounts.userinfo.settings.a.QihooAccountSetBirthdayActivity;
import com.qihoo360.accounts.userinfo.settings.a.QihooAccountSetNicknameActivity;
import com.qihoo360.accounts.userinfo.settings.a.QihooAccountSetSexActivity;
import com.qihoo360.accounts.userinfo.settings.a.QihooAccountSetSignatureActivity;
import com.qihoo360.accounts.userinfo.settings.a.QihooAccountSetUsernameActivity;
import com.qihoo360.accounts.userinfo.settings.a.QihooAccountSettingsActivity;
import com.qihoo360.accounts.userinfo.settings.a.QihooSetAccountManagerActivity;
import com.qihoo360.accounts.userinfo.settings.model.BindAuthModel;

import app.qos.AccountInfo;

import java.util.ArrayList;

public class AccountSettingsNavigator {

    /**
     * Both values go into page with putSerializable under fixed keys so the settings screen can
     * read them back, so PageCallback must be a Serializable type for this call to compile. With a
     * null page neither the callback nor the login type reaches the screen, and the screen is
     * launched with a null Bundle.
     */
    public static void openSettings(Activity activity, AccountInfo accountInfo,
                                           PageCallback listener, Bundle page, String loginType, int requestCode) {
        if (page != null) {
            page.putSerializable("qihoo_account_callback_listener", listener);
            page.putSerializable("qihoo_account_setting_account_manager_login_type", loginType);
        }
        QihooAccountSettingsActivity.launch(activity, accountInfo, page, requestCode);
    }

    public static void openUsernameEditor(Activity activity, String qid, String fgid, String bduss, int requestCode) {
        QihooAccountSetUsernameActivity.launch(activity, qid, fgid, bduss, requestCode);
    }

    /**
     * Delegates with a null Bundle, so the page opens with launchWebPage's default full-page
     * arguments; the other plain web-page openers below work the same way.
     */
    public static void openPasswordChange(Activity activity, String sid, String qid, String fgid, String bduss,
                                          int requestCode) {
        openPasswordChangeWithBundle(activity, null, sid, qid, fgid, bduss, requestCode);
    }

    public static void openAccountVerification(Activity activity, String sid, String qid, String fgid, String bduss,
                                               int requestCode) {
        openAccountVerificationWithBundle(activity, null, sid, qid, fgid, bduss, requestCode);
    }

    public static void openBirthdayEditor(Activity activity, String sid, String qid, String fgid, String bduss,
                                          int requestCode) {
        QihooAccountSetBirthdayActivity.launch(activity, sid, qid, fgid, bduss, requestCode);
    }

    public static void openSignatureEditor(Activity activity, String sid, String qid, String fgid, String bduss,
                                           int requestCode) {
        QihooAccountSetSignatureActivity.launch(activity, sid, qid, fgid, bduss, requestCode);
    }

    public static void openLoginRecord(Activity activity, String sid, String qid, String fgid, String bduss,
                                       int requestCode) {
        openLoginRecordWithBundle(activity, null, sid, qid, fgid, bduss, requestCode);
    }

    /**
     * Unlike most editors here, the avatar editor is given only qid and fgid, with no bduss.
     */
    public static void openAvatarEditor(Activity activity, String qid, String fgid, int requestCode) {
        QihooAccountSetAvatarActivity.launch(activity, qid, fgid, requestCode);
    }

    public static void openNicknameEditor(Activity activity, String qid, String fgid, String bduss, int requestCode) {
        QihooAccountSetNicknameActivity.launch(activity, qid, fgid, bduss, requestCode);
    }

    public static void openSexEditor(Activity activity, String qid, String fgid, String bduss, int sex, int requestCode) {
        QihooAccountSetSexActivity.launch(activity, qid, fgid, bduss, sex, requestCode);
    }

    public static void openAreaEditor(Activity activity, String qid, String fgid, String bduss, int province, int city,
                                      int requestCode) {
        QihooAccountSetAreaActivity.launch(activity, qid, fgid, bduss, province, city, requestCode);
    }

    /**
     * The account is added as a Parcelable under a fixed key. With a null page the account is not
     * passed at all, and the manager screen receives a null Bundle.
     */
    public static void openAccountManager(Activity activity, Bundle page, AccountInfo mAccountInfo, int requestCode) {
        if (page != null) {
            page.putParcelable("qihoo_accounts_qihoo_account", mAccountInfo);
        }
        QihooSetAccountManagerActivity.launch(activity, page, requestCode);
    }

    public static void openAuthManager(Activity activity, String sid, ArrayList<BindAuthModel> accounts, String qid,
                                       String fgid, int requestCode) {
        QihooAccountSetAuthManagerActivity.launch(activity, sid, accounts, qid, fgid, requestCode);
    }

    public static void openCancellation(Activity activity, String sid, String qid, String fgid, String bduss,
                                        int requestCode) {
        openCancellationWithBundle(activity, null, sid, qid, fgid, bduss, requestCode);
    }

    /**
     * Each WithBundle method fixes only the web address. A non-null page is forwarded unchanged,
     * so the caller's Bundle alone decides how the page is shown.
     */
    public static void openCancellationWithBundle(Activity activity, Bundle page, String sid, String qid, String fgid, String bduss,
                                                  int requestCode) {
        launchWebPage(activity, page, sid, "https://account.example/cancel/wap?client=app&appJumpNotify=1", qid, fgid, bduss, requestCode);
    }

    public static void openPasswordChangeWithBundle(Activity activity, Bundle page, String sid, String qid, String fgid, String bduss,
                                                    int requestCode) {
        launchWebPage(activity, page, sid, "https://account.example/profile/chuserpwdwap?client=app&appJumpNotify=1&isShowSuccess=1", qid, fgid, bduss, requestCode);
    }

    public static void openAccountVerificationWithBundle(Activity activity, Bundle page, String sid, String qid, String fgid, String bduss,
                                                         int requestCode) {
        launchWebPage(activity, page, sid, "https://account.example/profile/accountCheck?client=app&appJumpNotify=1", qid, fgid, bduss, requestCode);
    }

    public static void openLoginRecordWithBundle(Activity activity, Bundle page, String sid, String qid, String fgid, String bduss,
                                                 int requestCode) {
        launchWebPage(activity, page, sid, "https://account.example/activity/loginrecord?client=app&appJumpNotify=1", qid, fgid, bduss, requestCode);
    }

    /**
     * Builds default arguments only when none are given: a full page with the close image shown. A
     * supplied Bundle is used as is, and these flags are not added to it. sid, qid, fgid and bduss
     * go to the web view together with the address.
     */
    private static void launchWebPage(Activity activity, Bundle page, String sid, String webPage,
                                      String qid, String fgid, String bduss, int requestCode) {
        if (page == null) {
            LoginPageArgs loginPageArgs = new LoginPageArgs();
            loginPageArgs.setFullPage(true);
            loginPageArgs.setHideCloseImg(false);
            page = loginPageArgs.build();
        }
        AccountPageLauncher.startWebView(activity, page, requestCode, sid, webPage, qid, fgid, bduss);
    }

}
