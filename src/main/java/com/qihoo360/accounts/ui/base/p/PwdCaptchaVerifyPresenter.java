/*
 * Signs in with a stored account name and password behind an image captcha, fetched as soon as the
 * page is created and shown in the view. When the view's action fires, doLogin checks the account
 * and the typed code, shows a timed loading dialog and calls loginByUsername with mLCallback. A
 * successful result passes to SecCheckDialogHandler with this presenter as its ViewCallback.
 * Failure callbacks count code 5009, show messages or dialogs, or fetch a new captcha. mLoading
 * and mIsRequesting stop overlapping login and captcha requests.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.AccountStore;
import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogButtonListener;
import com.qihoo360.accounts.ui.base.helper.DialogHelper;
import com.qihoo360.accounts.ui.base.helper.PromptDialogHelper;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.FormValidator;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MaskUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.WebArgs;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.VerifyView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.CaptchaManager;
import app.account.request.LoginManager;
import app.account.request.callback.CaptchaCallback;
import app.account.request.callback.LoginCallback;
import app.account.request.rpc.AppConfig;
import app.account.util.NetUtil;
import app.account.request.model.CaptchaData;
import app.account.request.model.LoginResult;

import org.json.JSONObject;

/**
 * 验证输入密码弹出验证码
 */
public class PwdCaptchaVerifyPresenter extends BasePresenter<VerifyView> implements SecCheckDialogHandler.ViewCallback {

    /**
     * Read from the arguments in onCreate, falling back to the default country, and the source of
     * mCountryCode.
     */
    private CountryInfo country;
    /**
     * Taken from the serializable argument; it is null when that argument is absent or is not a
     * PageCallback. When set, it gets the first chance to consume error codes and login results.
     */
    protected PageCallback callbackListener;
    /**
     * Created on the first successful login and reused for later ones.
     */
    private SecCheckDialogHandler loginHandler;
    /**
     * Kept so the forget-password dialog can hand the same arguments to the view it opens.
     */
    private Bundle mSavedState;
    /**
     * These three defaults are applied again in onCreate whenever the matching argument is empty,
     * and all three are passed to loginByUsername.
     */
    protected String headIconSize = "s";
    protected String loginSecType = "bool";
    protected String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    /**
     * Number of code 5009 failures since the last success; reset in mLCallback.onSuccess, and from
     * 2 onward the forget-password dialog appears.
     */
    private int mErrorCnt = 0;
    /**
     * True while a login loading dialog is up; doLogin returns early while it is set, and
     * closeLoading or a dialog timeout clears it.
     */
    private boolean mLoading = false;
    private Dialog mLoadingDialog = null;
    private TimeoutDialog loadingController;
    /**
     * Non-null only while a decoded captcha image is on screen, which makes doLogin require and
     * send the typed code with its token.
     */
    private CaptchaData mCapEntry = null;
    /**
     * Blocks a second fetchCaptcha until the pending one reports back through mCapCallback, which
     * clears the flag on both success and error.
     */
    private boolean mIsRequesting = false;
    private String mPhoneNumber = "";
    private String mUserName = "";
    private String mCountryCode = "";
    private String mPassword = "";
    private final CaptchaCallback mCapCallback = new CaptchaCallback() {

        @Override
        public void onCaptchaSuccess(CaptchaData capEntry) {
            mIsRequesting = false;
            showCapImage(capEntry);
        }

        @Override
        public void onCaptchaError(int errorCode) {
            mIsRequesting = false;
            showErrorDialog(errorCode);
        }
    };

    /**
     * On timeout it clears mLoading as well as dismissing the dialog, so doLogin accepts another
     * attempt.
     */
    private final TimeoutDialog.OnTimeoutListener dialogListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            mLoading = false;
            dialog.dismiss();
        }
    };

    @Override
    public void closeLoading() {
        mLoading = false;
        DialogUtils.dismissSafely(mActivity, loadingController);
    }

    /**
     * 登录失败处理
     */
    protected void handleLoginError(int what, int code, String content, JSONObject extra, int errorCount) {
        if (callbackListener != null) {
            boolean hasReported = callbackListener.handleCode(what, code, content);
            if (hasReported) {
                return;
            }
        }

        // 密码错误
        if (code == 5009 && extra != null) {
            int restTimes = -1;
            try {
                // A missing or non-numeric value stays -1, which lies outside 0..5, so the
                // server's content is kept.
                restTimes = Integer.parseInt(extra.optString("restTimes", "-1"));
            } catch (Exception e) {
                // ignore
            }
            if (restTimes <= 5 && restTimes >= 0) {
                content = ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_pwd_error_first) + restTimes + ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_pwd_error_last);
            }
            // onError passes 0 and mLCallback passes mErrorCnt. From the second failure on, the
            // toast is skipped and the forget-password dialog takes its place.
            if (errorCount <= 1) {
                MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, what, code, content));
            }
        }

        if (code != 5009) { // 其它错误, 统一调用消息提醒接口
            MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, what, code, content));
        }
    }

    @Override
    public void onCancel(LoginResult loginResult) {

    }

    /**
     * Any exception in the second block leaves the remaining fields at their defaults. The captcha
     * is requested in every case once arguments are read.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mSavedState = savedState;

        try {
            // A null savedState throws here and is caught, leaving callbackListener null.
            callbackListener = (PageCallback) savedState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }

        try {
            mPhoneNumber = mSavedState.getString("key.sms.mobile", "");
            country = mSavedState.getParcelable("key.sms.country");
            if (null == country) {
                country = CountryPrefs.getDefaultCountry(mActivity);
            }

            mPassword = mSavedState.getString("key.sms.pwd", "");
            mUserName = mSavedState.getString("key.sms.username", "");
            mCountryCode = country.getCountryCode();
            headIconSize = savedState.getString("user_head_icon_size");
            if (TextUtils.isEmpty(headIconSize)) {
                headIconSize = "s";
            }
            loginSecType = savedState.getString("user_login_sec_type");
            if (TextUtils.isEmpty(loginSecType)) {
                loginSecType = "bool";
            }
            userInfoFields = savedState.getString("user_info_fields");
            if (TextUtils.isEmpty(userInfoFields)) {
                userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestCaptcha(); // 先获取验证码图片
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(mLoadingDialog);
        DialogUtils.dismissSafely(loadingController);
        super.onDestroy();
    }

    /**
     * Passes an error count of 0, so a 5009 reported through this path still shows its message.
     */
    @Override
    public void onError(int what, int code, String content, JSONObject extra) {
        handleLoginError(what, code, content, extra, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action is attached again on each resume, so the view's button always triggers
        // doLogin.
        mView.setSendSmsListener(mSendSmsAction);
    }

    /**
     * The loading dialog is closed on every path. The activity finishes with the result only when
     * the result is non-null, callbackListener did not handle it and the activity exists.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        if (loginResult == null) {
            closeLoading();
        } else {
            if (callbackListener != null && callbackListener.handleResult(mActivity, loginResult)) {
                closeLoading();
            } else {
                closeLoading();
                if (mActivity != null) {
                    mActivity.finishWithValue(loginResult);
                }
            }
        }
    }

    @Override
    public void showLoading() {
        mLoading = true;
        loadingController = DialogManager.getInstance().showDialog(mActivity, 1, dialogListener);
    }

    /**
     * The user name wins when set. Otherwise country code and phone are joined and trimmed: code
     * "86" and phone "123" give "86123".
     */
    private String getAccountName() {
        return TextUtils.isEmpty(mUserName) ? (mCountryCode + mPhoneNumber).trim() : mUserName;
    }

    /**
     * The password is stored before switching, so the email activation view can use it.
     */
    private final void showEmailActivation() {
        AccountStore.setPassword(mActivity, mPassword);
        showView("qihoo_account_register_email_active", null);
    }

    /**
     * Shown only from the second 5009 failure. Button 0 opens SMS login and button 1 opens
     * find-password, both with the original arguments. Button 2 only dismisses.
     */
    private void showForgetPwdDialog() {
        if (mErrorCnt >= 2) {
            PromptDialogHelper.getInstance().showDialog(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_title_forget_pwd), new DialogButtonListener() {
                @Override
                public void onButtonClick(Dialog dialog, int buttonId) {
                    switch (buttonId) {
                        case 0:
                            showView("qihoo_account_sms_phone_login_view", mSavedState);
                            dialog.dismiss();
                            break;
                        case 1:
                            showView("qihoo_account_find_pwd_input", mSavedState);
                            dialog.dismiss();
                            break;
                        case 2:
                            dialog.dismiss();
                            break;
                    }
                }
            }, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_dialog_error_btn_sms_login), ResourceUtils.getString
                    (mActivity, R.string.qihoo_accounts_dialog_error_btn_find_pwd), ResourceUtils.getString(mActivity, R.string
                    .qihoo_accounts_dialog_error_btn_cancel));
        }

    }

    /**
     * Order matters: the keyboard is hidden, then the view and mLoading guards run, then the
     * account and captcha are validated. Only after that are the loading dialog and request
     * started, so a failed check leaves no dialog open.
     */
    private void doLogin() {
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null) {
            return;
        }

        if (mLoading) {
            return;
        }

        final String ac = getAccountName();
        final String pwd = mPassword;

        if (!FormValidator.validateUsername(mActivity, ac)) {
            return;
        }

        // Without a shown captcha, both code and token are sent empty. The token is sent only
        // alongside a non-empty code.
        final String captcha = (mCapEntry != null) ? mView.getCaptcha() : "";
        final String captchaToken = (mCapEntry != null && !TextUtils.isEmpty(captcha)) ? mCapEntry.sc : "";
        if ((mCapEntry != null) && !CodeValidator.validateImageCaptcha(mActivity, captcha)) {
            return;
        }

        mLoading = true;

        loadingController = DialogManager.getInstance().showDialog(mActivity, 1, dialogListener);
        LoginManager authMan = new LoginManager(mActivity, AppConfig.getInstance(), mLCallback);
        authMan.loginByUsername(ac, pwd, captchaToken, captcha, headIconSize, loginSecType, userInfoFields);
    }

    /**
     * Attached to the view in onResume.
     */
    private ActionCallback mSendSmsAction = new ActionCallback() {
        @Override
        public void call() {
            doLogin();
        }
    };


    private final LoginCallback mLCallback = new LoginCallback() {

        @Override
        public void onSuccess(LoginResult r) {
            // The account reported on success is the user name when one was given, otherwise the
            // masked country code + phone.
            r.account = TextUtils.isEmpty(mUserName) ? MaskUtils.maskPhone((mCountryCode + mPhoneNumber).trim()) : mUserName;
            // A success resets the failure count, so the forget-password dialog needs two new
            // failures.
            mErrorCnt = 0;
            dealLoginSuccess(r);

        }

        // Unlike onNeedVerifyCode, this also tells the user that a captcha is needed.
        @Override
        public void onNeedCaptcha() {
            closeLoading();
            requestCaptcha();
            MessageHelper.getInstance().show(mActivity, ResourceUtils.getString(mActivity, R.string.qihoo_accounts_login_error_captcha));
        }

        // The count rises and the forget-password dialog is checked before handleLoginError sees
        // the new count. The page then goes back on every error.
        @Override
        public void onError(final int what, final int code, String content, JSONObject extra) {
            closeLoading();
            if (code == 5009) {
                mErrorCnt++;
                showForgetPwdDialog();
            }
            handleLoginError(what, code, content, extra, mErrorCnt);
            mActivity.goBack();
        }

        @Override
        public void onNeedVerifyCode() {
            closeLoading();
            requestCaptcha();
        }

        @Override
        public void onNeedActivateEmail(final String email, String mailHostUrl) {
            closeLoading();

            if (TextUtils.isEmpty(mailHostUrl)) {
                int pos = mUserName.indexOf("@");
                int end = mUserName.length();
                mailHostUrl = "http://mail." + mUserName.substring(pos + 1, end);
            }

            AccountStore.setMailHostUrl(mActivity, mailHostUrl);
            AccountStore.setEmail(mActivity, email);

            mLoadingDialog = DialogHelper.getInstance().showErrorDialog(mActivity, new DialogHelper.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, int id) {
                    DialogUtils.dismissSafely(mActivity, mLoadingDialog);
                    if (id != R.id.qihoo_accounts_dialog_cancel && id != R.id.qihoo_accounts_dialog_close) {
                        showEmailActivation();
                    }
                }
            }, 1, 10002, 20109, "");

        }

        // Any button except close or cancel opens extra's downloadUrl in a browser.
        @Override
        public void onCheckFailed(int what, String content, final JSONObject extra) {
            closeLoading();
            mLoadingDialog = DialogHelper.getInstance().showErrorDialog(mActivity, new DialogHelper.DialogClickListener() {
                @Override
                public void onClick(Dialog dialog, int id) {
                    DialogUtils.dismissSafely(mActivity, mLoadingDialog);
                    if (id != R.id.qihoo_accounts_dialog_close && id != R.id.qihoo_accounts_dialog_cancel) {
                        // The download link opens only when isNetworkAvailable reports true.
                        if (NetUtil.isNetworkAvailable(mActivity)) {
                            String downloadUrl = extra.optString("downloadUrl");
                            WebArgs.openInBrowser(mActivity, downloadUrl);
                        }
                    }
                }
            }, 1, 10000, 155000, content);
        }
    };

    /**
     * The keys match those read in onCreate. A null country is allowed because onCreate then falls
     * back to the default.
     */
    public static Bundle createArguments(CountryInfo number, String phoneNumber, String userName, String password) {
        Bundle extras = new Bundle();
        extras.putParcelable("key.sms.country", number);
        extras.putString("key.sms.mobile", phoneNumber);
        extras.putString("key.sms.pwd", password);
        extras.putString("key.sms.username", userName);
        return extras;
    }

    /**
     * 登录成功
     */
    protected void dealLoginSuccess(LoginResult r) {
        if (loginHandler == null) {
            loginHandler = new SecCheckDialogHandler(mActivity, this);
        }
        loginHandler.handleResult(r);
    }

    /**
     * Skipped without an activity or while a fetch is pending. The result arrives in mCapCallback.
     */
    private final void requestCaptcha() {
        if (mActivity == null) {
            return;
        }
        if (mIsRequesting) {
            return;
        }
        mIsRequesting = true;
        CaptchaManager cm = new CaptchaManager(mActivity, AppConfig.getInstance(), mCapCallback);
        cm.fetchCaptcha();
    }

    /**
     * Decodes at full size in ARGB_8888 and marks the bitmap high density. A null bitmap makes
     * setDensity throw, which the catch turns into clearing mCapEntry. The view's refresh action
     * fetches a new image.
     */
    private final void showCapImage(CaptchaData capEntry) {
        // Stored before decoding and cleared again if the image fails to show, so later logins
        // do not require a captcha that was never shown.
        mCapEntry = capEntry;
        final byte[] capImg = capEntry.image;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(capImg, 0, capImg.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            mView.showCaptcha(bitmap, new ActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable t) {
            mCapEntry = null;
        }
    }

    /**
     * Uses 10002 as the message type together with the captcha error code.
     */
    private final void showErrorDialog(int errCode) {
        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, 10002, errCode, ""));
    }

}
