/*
 * Runs the account-and-password login page. On create it lists the stored accounts with masked
 * entries removed, shows the last account when the last login type was "default_360", and may
 * prefill or auto-login from its arguments. A success saves the account, records the login type,
 * notifies the view and then runs the base handling. A captcha request builds
 * PwdCaptchaVerifyPresenter arguments from the typed account and password and hands them to the
 * view.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.helper.AccountHistory;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.view.LoginView;

import app.qos.AccountInfo;
import app.qos.TraceReporter;
import app.account.request.model.LoginResult;
import accounts.sdk.core.storage.local.AccountManager;

import java.util.ArrayList;

public class QihooAccountLoginPresenter extends BasePasswordLoginPresenter<LoginView> {

    private AccountManager accountManager;

    /**
     * 过滤手机账号
     */
    private AccountInfo[] filterAccounts(AccountInfo[] accounts) {
        if(accounts == null) {
            return null;
        }
        ArrayList<AccountInfo> arr = new ArrayList<AccountInfo>();
        for(AccountInfo account : accounts) {
            if(!account.account.contains("*")) {
                arr.add(account);
            }
        }
        return arr.toArray(new AccountInfo[arr.size()]);
    }
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        TraceReporter.getInstance().onPageStart("login_account_page");
        accountManager = new AccountManager();
        accountManager.setSecretKey("YOUR_ACCOUNT_STORE_KEY");
        AccountInfo[] accounts = accountManager.getAccounts(mActivity);
        boolean isShowLastAccount = savedState.getBoolean("show_last_account");
        String lastLoginManner = (new SecondStringCache(mActivity)).load();

        // "default_360" is the value onSuccess writes to this cache, so the last account shows
        // only after a login made here.
        if ("default_360".equals(lastLoginManner)) {
            mView.showLastLoggedAccount(isShowLastAccount);
        }

        mView.updateSavedAccounts(filterAccounts(accounts));

        // An account alone fills the field and focuses the password. An account plus password also
        // fills the password. Both together with the flag start doLogin. Exceptions are ignored.
        try {
            String account = savedState.getString("_quc_subpage_auto_login_account");
            String password = savedState.getString("_quc_subpage_auto_login_pwd");
            boolean autoLogin = savedState.getBoolean("_quc_subpage_auto_login");

            if(!TextUtils.isEmpty(account)) {
                mView.setAccount(account);
                mView.focusPasswordView();
            }

            if(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                mView.setPassword(password);
            }

            if(autoLogin && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                doLogin();
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(mLoadingDialog);
        super.onDestroy();
        // Ends the page trace that onCreate started.
        TraceReporter.getInstance().onPageEnd("login_account_page");
    }

    @Override
    public void onSuccess(LoginResult result) {
        // Only the account name matters; the other fields are filler, and an empty name is not
        // saved.
        if (accountManager != null && !TextUtils.isEmpty(result.account)) {
            AccountInfo importAccount = new AccountInfo(result.account, "noused", "noused", "noused", false, null);
            accountManager.saveAccount(mActivity, importAccount);
        }

        // The login type is cached and the view notified before the base handling. The history
        // entry is added after it.
        new SecondStringCache(mActivity).save("default_360");
        if (mView != null) {
            mView.onLoginSuccess();
        }
        super.onSuccess(result);
        new AccountHistory(mActivity).addLoginType("default_360");
    }

    /**
     * Produces the three keys onCreate reads, with auto-login always on.
     */
    public static Bundle createAutoLoginArguments(String account, String password) {
        Bundle extras = new Bundle();
        extras.putString("_quc_subpage_auto_login_account", account);
        extras.putString("_quc_subpage_auto_login_pwd", password);
        extras.putBoolean("_quc_subpage_auto_login", true);
        return extras;
    }

    @Override
    protected void requestCaptcha() {
        // A null country and empty phone make the captcha presenter log in by user name with its
        // default country. The cover flag is set false.
        Bundle extras = PwdCaptchaVerifyPresenter.createArguments(null, "", mView.getAccount(), mView.getPassword());
        extras.putBoolean("qihoo_account_be_cover", false);
        mView.showCaptchaView(extras);
    }
}
