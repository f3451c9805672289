/*
 * Runs username/password login for a view and handles every reply the server can send. onCreate
 * reads settings from the bundle, onResume binds the login button to doLogin, and doLogin checks
 * the input, then sends the request through LoginManager with loginCallback receiving the outcome.
 * An image captcha is fetched by requestCaptcha through CaptchaManager and decoded in showCaptcha.
 * Once captchaData is set, each later login must carry the typed code, and failed attempts fetch a
 * new image. The mLoginPending and requesting flags block duplicate login and captcha requests,
 * and each outcome is reported to TraceReporter under an event name picked from currentPage.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.helper.AccountStore;
import com.qihoo360.accounts.ui.base.helper.DialogButtonListener;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.PromptDialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.PasswordValidator;
import com.qihoo360.accounts.ui.base.helper.WebArgs;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.view.AccountLoginBaseView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.CaptchaManager;
import app.account.request.LoginManager;
import app.account.request.callback.CaptchaCallback;
import app.account.request.callback.LoginCallback;
import app.account.request.model.CaptchaData;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.util.NetUtil;
import app.qos.TraceReporter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * T is the view type; mView supplies the typed account, password and captcha, and displays the
 * captcha image.
 */
public abstract class BasePasswordLoginPresenter<T extends AccountLoginBaseView> extends
        BaseLoginPresenter<T> {
    // 头像图片尺寸
    protected String headIconSize = "s";
    /**
     * Passed unchanged as an argument of loginByUsername, like headIconSize and infoFields.
     */
    protected String loginSecType = "bool";
    // 需要获取的用户详情，用","隔开
    protected String infoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Holds the dialog most recently opened by onNeedActivateEmail or onCheckFailed so that
     * onDestroy can dismiss it.
     */
    private Dialog errorDialog = null;

    // 账号密码错误次数，达到2次提示找回密码
    private int loginErrorCount = 0;
    // 是否允许手机号登录，决定找回密码进入的页面
    private boolean phoneLoginEnabled = true;
    // 是否进入找回密码的账号输入页
    private boolean findPasswordEnterEnabled = false;

    /**
     * Selects the trace event names in the report methods; when null or empty, nothing is
     * reported.
     */
    private String currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is read directly. A missing or empty string falls back to the field default,
        // e.g. no "user_head_icon_size" gives "s".
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        loginSecType = savedInstanceState.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }
        infoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(infoFields)) {
            infoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        currentPage = savedInstanceState.getString("qihoo_account_current_page");
        // When the keys are absent, phone login defaults to enabled and the find-password entry
        // page to disabled.
        phoneLoginEnabled = savedInstanceState
                .getBoolean("qihoo_accounts_account_phone_login_enable", true);
        findPasswordEnterEnabled = savedInstanceState
                .getBoolean("qihoo_account_find_password_enter_enable", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes both the error dialog and the captcha loading dialog so neither outlives the
        // presenter.
        DialogUtils.dismissSafely(errorDialog);
        DialogUtils.dismissSafely(loadingDialog);
    }

    @Override
    public void onError(int errCategory, int errCode, String errMsg, JSONObject jsonData) {
        super.onError(errCategory, errCode, errMsg, jsonData);
        // When a captcha is on screen, a fresh one is fetched so the next attempt does not show
        // the image already submitted.
        if (captchaData != null) {
            requestCaptcha();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on each resume keeps the button wired to doLogin.
        mView.setLoginBtnOnClickListener(loginButtonAction);
    }



    /**
     * The password field's value is stored in AccountStore before the activation view opens.
     */
    private final void showEmailActiveView() {
        // The password is stored before showView, so it is already in place when the activation
        // view opens.
        AccountStore.setPassword(mActivity, mView.getPassword());
        showView("qihoo_account_register_email_active", null);
    }

    private void showForgetPwdDialog() {
        // The count rises only on error code 5009. With the first 5009 it is 1 and nothing shows;
        // with the second it is 2 and the prompt opens, and it opens again on every later 5009
        // until a success resets the count.
        if (loginErrorCount >= 2) {
            PromptDialogHelper promptDialogHelper = PromptDialogHelper.getInstance();
            promptDialogHelper.showDialog(mActivity, ResourceUtils.getString(
                    mActivity, R.string.qihoo_accounts_dialog_error_title_forget_pwd),
                    new DialogButtonListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, int buttonType) {
                            // Type 0 is the find-password button and 1 is cancel, which only
                            // dismisses the dialog.
                            if (buttonType == 0) {
                                // The phone input page opens only when the entry page is disabled
                                // and phone login is enabled; otherwise the account entry page
                                // opens.
                                if (findPasswordEnterEnabled) {
                                    showView("qihoo_account_find_password_enter_view", mArgsBundle);
                                } else if (phoneLoginEnabled) {
                                    showView("qihoo_account_find_pwd_input", mArgsBundle);
                                } else {
                                    showView("qihoo_account_find_password_enter_view", mArgsBundle);
                                }
                                dialog.dismiss();
                            } else if (buttonType == 1) {
                                dialog.dismiss();
                            }
                        }
                    }, ResourceUtils.getString(mActivity,
                            R.string.qihoo_accounts_dialog_error_btn_find_pwd), ResourceUtils
                            .getString(mActivity, R.string.qihoo_accounts_dialog_error_btn_cancel));
        }

    }

    /**
     * Bound to the view's login button in onResume.
     */
    private ActionCallback loginButtonAction = new ActionCallback() {
        @Override
        public void call() {
            doLogin();
        }
    };

    public final void doLogin() {
        // The keyboard is hidden before any check, so a rejected tap still closes it.
        KeyboardUtils.hideKeyboard(mActivity);
        if (mView == null) {
            return;
        }
        // Blocks a second submission while a login is in flight; the flag is set just before the
        // request goes out.
        if (mLoginPending) {
            return;
        }

        final String account = mView.getAccount();
        final String password = mView.getPassword();

        // On a failed check the method just returns, so no request or loading dialog is started.
        if (!FormValidator.validateUsername(mActivity, account)) {
            return;
        }
        if (!PasswordValidator.checkPasswordLength(mActivity, password)) {
            return;
        }

        // With no captcha shown, both the code and the captcha id stay empty strings. The id is
        // sent only when a code was actually typed, and an invalid typed code ends the attempt.
        String inputCaptcha = "";
        if (captchaData != null) {
            inputCaptcha = mView.getCaptcha();
        }
        String captchaId = "";
        if (captchaData != null && !TextUtils.isEmpty(inputCaptcha)) {
            captchaId = captchaData.sc;
        }
        if (captchaData != null && !CodeValidator.validateImageCaptcha(mActivity, inputCaptcha)) {
            return;
        }
        // The pending flag and the cancelable dialog of type 1 are set up before the request, so a
        // fast reply finds them in place.
        mLoginPending = true;
        mLoadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity,
                1, mDialogTimeoutListener);

        // A new LoginManager is made for each attempt, but they all report to the same
        // loginCallback.
        LoginManager loginManager = new LoginManager(mActivity, AppConfig.getInstance(), loginCallback);
        loginManager.loginByUsername(account, password, captchaId, inputCaptcha, headIconSize,
                loginSecType,
                infoFields);
    }


    /**
     * True from requestCaptcha until captchaCallback reports success or error; it drops repeated
     * fetches.
     */
    private boolean requesting;
    /**
     * Null until the first image is shown; once set, doLogin requires a valid typed code.
     */
    private CaptchaData captchaData;
    /**
     * Loading dialog for the captcha fetch, kept apart from mLoadingDialog, which doLogin uses for
     * the login itself.
     */
    private TimeoutDialog loadingDialog;
    private ActionCallback captchaRefreshAction = new ActionCallback() {
        @Override
        public void call() {
            requestCaptcha();
        }
    };

    protected void requestCaptcha() {
        // Taps on the refresh action while a fetch is pending are ignored.
        if (requesting) {
            return;
        }
        requesting = true;
        // Dialog type 9 marks the captcha fetch, where type 1 marks the login.
        loadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity,
                9, mDialogTimeoutListener);
        CaptchaManager manager = new CaptchaManager(mActivity, AppConfig.getInstance(), captchaCallback);
        manager.fetchCaptcha();
    }

    private final void showCaptcha(CaptchaData data) {
        // captchaData is set only after the image is decoded and shown. If decoding or display
        // fails, the previous captcha state is kept.
        byte[] buff = data.image;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Full-colour decoding with no downsampling; the high density makes the bitmap scale
            // as an hdpi image.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // If the bytes cannot be decoded, decodeByteArray returns null, setDensity then
            // throws, and the catch below absorbs it.
            Bitmap b = BitmapFactory.decodeByteArray(buff, 0, buff.length, options);
            b.setDensity(DisplayMetrics.DENSITY_HIGH);
            mView.showCaptcha(b, captchaRefreshAction);
            captchaData = data;
        } catch (Throwable e) {
        }
    }

    private final CaptchaCallback captchaCallback = new CaptchaCallback() {
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            // requesting is cleared first, so the refresh action works again as soon as this reply
            // is handled.
            requesting = false;
            showCaptcha(data);
            DialogUtils.dismissSafely(mActivity, loadingDialog);
        }

        @Override
        public void onCaptchaError(int errCode) {
            requesting = false;
            // The error code is turned into text under category 10002 and shown as a message.
            showErrorMessage(errCode);
            DialogUtils.dismissSafely(mActivity, loadingDialog);
        }
    };

    private final void showErrorMessage(int reason) {
        MessageHelper.getInstance().show(mActivity,
                ErrorMessages.getErrorMessage(mActivity, 10002, reason, ""));
    }

    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onSuccess(LoginResult data) {//登录成功
            // A typed account longer than five characters is masked and stored into the result;
            // otherwise the account the server returned is masked. For example, an 11-digit phone
            // number typed in is the value masked.
            if (mView.getAccount() != null && mView.getAccount().length() > 5) {
                data.account = MaskUtils.maskPhone(mView.getAccount());
            } else {
                data.account = MaskUtils.maskPhone(data.account);
            }
            //登录成功后登录错误次数清零
            loginErrorCount = 0;
            // The error count was cleared first, so the forget-password prompt starts over at the
            // next wrong password.
            dealLoginSuccess(data);
            reportLoginSuccess(currentPage);
        }

        @Override
        public void onNeedCaptcha() {//错误的验证码
            // The login loading dialog is closed before a captcha fetch opens its own.
            closeLoading();
            requestCaptcha();
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
            reportLoginFailure(currentPage, "wrongCaptcha");
        }

        @Override
        public void onError(int errCategory, int errCode, String errMsg, JSONObject jsonData) {
            closeLoading();
            // Network errors keep the current image, so a retry can reuse the code already typed;
            // other errors fetch a new captcha.
            if (captchaData != null && !ErrorMessages.isNetworkError(errCode)) {
                requestCaptcha();
            }
            // Only code 5009 counts toward the forget-password prompt.
            if (errCode == 5009) {
                loginErrorCount++;
                showForgetPwdDialog();
            }
            // The updated count is passed on, so the shared handler sees the same number the
            // prompt used.
            handleLoginError(errCategory, errCode, errMsg, jsonData, loginErrorCount);
            reportLoginFailure(currentPage, errMsg);
        }

        @Override
        public void onNeedVerifyCode() {//需要验证码
            closeLoading();
            requestCaptcha();
            reportLoginFailure(currentPage, "needCaptcha");
        }

        @Override
        public void onNeedActivateEmail(String email, String mailHostUrl) {//邮箱未激活
            closeLoading();
            // The server-supplied mail host URL is used as given when present.
            if (TextUtils.isEmpty(mailHostUrl)) {
                String name = mView.getAccount();
                // With no mail host URL from the server, one is built from the text after '@' in
                // the typed account. If there is no '@', indexOf returns -1 and the whole account
                // is used.
                mailHostUrl = "http://mail." + name.substring(name.indexOf("@") + 1, name.length());
            }
            // The mail host and email are stored before the dialog, so showEmailActiveView finds
            // them if the user continues.
            AccountStore.setMailHostUrl(mActivity, mailHostUrl);
            AccountStore.setEmail(mActivity, email);
            // The numbers 1, 10002 and 20109 choose the dialog's kind and error text.
            errorDialog = DialogHelper.getInstance().showErrorDialog(mActivity,
                    new DialogHelper.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int dialogButtonId) {
                            DialogUtils.dismissSafely(mActivity, errorDialog);
                            // Any button other than cancel or close opens the email activation
                            // view.
                            if (dialogButtonId == R.id.qihoo_accounts_dialog_cancel
                                    || dialogButtonId == R.id.qihoo_accounts_dialog_close) {
                                // do nothing
                            } else {
                                showEmailActiveView();
                            }
                        }
                    }, 1, 10002, 20109, "");
            reportLoginFailure(currentPage, "needEmailActive");
        }

        @Override
        public void onCheckFailed(int errCategory, String errMsg, final JSONObject jsonData) {
            closeLoading();
            // The server message is shown in the dialog; jsonData is final so the listener can
            // read downloadUrl from it later.
            errorDialog = DialogHelper.getInstance().showErrorDialog(mActivity,
                    new DialogHelper.DialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int dialogButtonId) {
                            DialogUtils.dismissSafely(mActivity, errorDialog);
                            // Close, cancel, or an unavailable network ends here. The download URL
                            // opens only when none of these apply.
                            if (dialogButtonId == R.id.qihoo_accounts_dialog_close
                                    || dialogButtonId == R.id.qihoo_accounts_dialog_cancel
                                    || !NetUtil.isNetworkAvailable(mActivity)) {
                                return;
                            } else {
                                WebArgs.openInBrowser(mActivity,
                                        jsonData.optString("downloadUrl"));
                            }
                        }
                    }, 1, 10000, 155000, errMsg);
            // Every branch of loginCallback ends in exactly one success or failure report.
            reportLoginFailure(currentPage, "needDynamicPwd");
        }
    };

    private void reportLoginSuccess(String currentPage) {
        if(TextUtils.isEmpty(currentPage))return;
        // Only these two page ids produce an event; any other page sends nothing.
        switch (currentPage) {
            case "qihoo_account_phone_pwd_login_view":
                TraceReporter.getInstance().report("mobileLogin_loginSuccess_jk");
                break;
            case "qihoo_account_login_view":
                TraceReporter.getInstance().report("accountLogin_loginSuccess_jk");
                break;
        }
    }

    private void reportLoginFailure(String currentPage,String error) {
        if (TextUtils.isEmpty(currentPage)) return;
        HashMap<String, String> extras = new HashMap<>();
        // The error is a fixed label such as "wrongCaptcha", or the server's errMsg when it comes
        // from onError.
        extras.put("error", error);
        switch (currentPage) {
            case "qihoo_account_phone_pwd_login_view":
                TraceReporter.getInstance().reportWithExtras("mobileLogin_loginFail_jk",extras);
            break;
            case "qihoo_account_login_view":
                TraceReporter.getInstance().reportWithExtras("accountLogin_loginFail_jk", extras);
            break;
        }
    }

}
