/*
 * Drives the screen that offers to complete a third-party login by adding a phone number or email,
 * or to skip that step. onCreate reads the platform, token and open id from the argument bundle,
 * sets the skip button's visibility and wires three view callbacks. Skipping runs login, which
 * sends a CommonAccount.oauthLoginNew RPC through RpcRequest and parses the reply as a
 * TokenResponse. The shared isLoading flag and one loading dialog keep a second request from
 * starting while one is pending. The phone and email buttons open sub-pages that reuse the same
 * argument bundle.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.cache.SecondStringCache;
import com.qihoo360.accounts.ui.base.oauth.model.TokenResponse;
import com.qihoo360.accounts.ui.base.view.CompleteInfoView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.qos.TraceReporter;
import app.account.request.PasswordChecker;
import app.account.request.RpcRequest;
import app.account.request.callback.WeakPasswordListener;
import app.account.request.callback.RpcCallback;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.model.LoginResult;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoEnterPresenter extends BaseLoginPresenter<CompleteInfoView> {
    private TimeoutDialog loadingDialog;
    private String accessToken;
    private String openId;
    private String socializeSetUserInfo;
    private String platformName;
    private String smsToken;
    /**
     * Set by showLoadingDialog and cleared on timeout, on error and on success, so a second login
     * call is ignored while a request is in flight.
     */
    private boolean isLoading = false;
    public static String KEY_IS_SHOW_JUMP = "key_is_show_jump";
    private SecCheckDialogHandler oauthFlow;
    private String headIconSize = "s";
    /**
     * Sent as the "fields" parameter, naming the user attributes the OAuth login reply should
     * carry.
     */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
    /**
     * Becomes true once a reply carries a non-empty access token; after that, a login with
     * skip_fill "0" runs a PasswordChecker before the RPC.
     */
    private boolean isAuthorizeRequired = false;
    private Bundle arguments;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);

        //初始化默认国家地区
        CountryPrefs.getDefaultCountry(mActivity);
        bindViewListeners();

        accessToken = arguments.getString("_quc_subpage_access_token");
        openId = arguments.getString("_quc_subpage_open_id");
        platformName = arguments.getString("_quc_subpage_platform_name");
        // The bundle built by createArguments has no icon size key, so this is null in that case
        // and falls back to "s".
        headIconSize = arguments.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        socializeSetUserInfo = arguments.getString("socialize_login_set_userinfo");
        // Only the exact value "2" hides the skip button; a missing key gives null, and
        // "2".equals(null) is false, so the button stays visible.
        boolean isSocializeAuto = "2".equals(socializeSetUserInfo);
        int visible = isSocializeAuto ? View.GONE : View.VISIBLE;

        boolean isMustComplete = arguments.getBoolean("_quc_subpage_must_set_info", false);
        // A mandatory completion hides the skip button whatever the socialize setting says.
        visible = isMustComplete ? View.GONE : visible;

        mView.setJumpBtnVisibility(visible);

        // The click listeners bound above read this field only when clicked, so storing it after
        // bindViewListeners still gives them the bundle.
        this.arguments = arguments;
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void bindViewListeners() {
        mView.setJumpClickListener(new ActionCallback() {
            @Override
            public void call() {
                login("1");
                TraceReporter.getInstance().report("supply_skip_button");
            }
        });

        mView.setCompletePhoneListener(new ActionCallback() {
            @Override
            public void call() {
                // Writes into the shared bundle before handing it on, so the next sub-page gets
                // the same tokens with its skip button turned off.
                CompleteUserInfoEnterPresenter.this.arguments.putBoolean(KEY_IS_SHOW_JUMP, false);
                showView("qihoo_account_complete_user_input",
                        CompleteUserInfoEnterPresenter.this.arguments, 17);
                TraceReporter.getInstance().report("supply_mobile_button");
            }
        });

        mView.setCompleteEmailListener(new ActionCallback() {
            @Override
            public void call() {
                CompleteUserInfoEnterPresenter.this.arguments.putBoolean(KEY_IS_SHOW_JUMP, false);
                showView("qihoo_account_complete_user_email_input", CompleteUserInfoEnterPresenter.this.arguments, 17);
                TraceReporter.getInstance().report("supply_email_button");
            }
        });
    }

    /**
     * Without resetting isLoading here, a timed-out request would block every later login call.
     */
    private final TimeoutDialog.OnTimeoutListener loadingDismissListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog timeoutDialog) {
            timeoutDialog.dismiss();
            isLoading = false;
        }
    };

    private final RpcCallback oauthRpcCallback = new RpcCallback() {
        @Override
        public void onRpcError(int context, int code, String msg, RpcResponse remote) {
            hideLoadingDialog();
            handleLoginError(context, code, msg, null, 0);
        }

        @Override
        public void onRpcSuccess(RpcResponse result) {
            isLoading = false;
            TokenResponse response = (TokenResponse) result;
            // An empty access token means the reply holds user data that still needs a security
            // check, and that path goes to SecCheckDialogHandler.
            if (TextUtils.isEmpty(response.getAccessToken())) {
                //返回用户信息，需要安全校验登录
                LoginResult loginData = response.getUserInfo();
                // With no SMS token, the nickname is preferred: nickname "" and username "bob"
                // gives account "bob", and nickname "Bo" gives "Bo".
                loginData.account = TextUtils.isEmpty(smsToken) ? (TextUtils.isEmpty(loginData.nickname) ? loginData.username : loginData.nickname) : "";
                loginData.platform = CompleteUserInfoEnterPresenter.this.platformName;
                SecondStringCache cache = new SecondStringCache(mActivity);
                cache.save(CompleteUserInfoEnterPresenter.this.platformName);
                // Created lazily and kept, so repeated replies reuse one handler bound to this
                // presenter.
                if (oauthFlow == null) {
                    oauthFlow = new SecCheckDialogHandler(mActivity, CompleteUserInfoEnterPresenter.this);
                }
                oauthFlow.handleResult(loginData);
            } else {
                // The dialog is closed here, while the branch above leaves it to the handler.
                isAuthorizeRequired = true;
                hideLoadingDialog();
            }
        }
    };

    public void showLoadingDialog() {
        isLoading = true;
        loadingDialog = DialogManager.getInstance().showCancelableDialog(mActivity, 9, loadingDismissListener);
    }

    /**
     * Builds the bundle onCreate expects; isMust=true hides the skip button on the new page.
     */
    public static Bundle createArguments(String accessToken, String openId, boolean isMust, String platformName) {
        Bundle extras = new Bundle();
        extras.putString("_quc_subpage_access_token", accessToken);
        extras.putString("_quc_subpage_open_id", openId);
        extras.putString("_quc_subpage_platform_name", platformName);
        extras.putBoolean("_quc_subpage_must_set_info", isMust);
        return extras;
    }

    public void hideLoadingDialog() {
        isLoading = false;
        DialogUtils.dismissSafely(mActivity, loadingDialog);
    }

    /**
     * 补全账号
     */
    private void login(final String skipFill) {
        KeyboardUtils.hideKeyboard(mActivity);

        if (mView == null) {
            return;
        }

        // Drops repeated taps while a request is pending, and the guard sits before any fields are
        // built.
        if (isLoading) {
            return;
        }

        final Map<String, String> fields = new HashMap<String, String>();
        fields.put("platform", platformName);
        fields.put("skip_fill", skipFill);
        fields.put("access_token", accessToken);
        fields.put("openid", openId);
        fields.put("head_type", headIconSize);
        fields.put("fields", userInfoFields);

        // Raised before the branch so that both the password check and the direct RPC run under
        // the loading flag.
        showLoadingDialog();

        // Takes this branch only after an earlier reply set isAuthorizeRequired and the caller is
        // filling in data rather than skipping; the RPC waits for PasswordChecker's onSuccess.
        if (isAuthorizeRequired && skipFill.equals("0")) {
            new PasswordChecker(mActivity, AppConfig.getInstance(), new WeakPasswordListener() {
                @Override
                public void onError(int context, int code, String msg) {
                    isLoading = false;
                    hideLoadingDialog();
                    MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, context, code, msg));
                }

                @Override
                public void onSuccess() {
                    requestOauthLogin(fields);
                }
            });
        } else {
            // Only the direct path sends is_authorize, and it is added after the map is built, so
            // the checked path sends the request without it.
            fields.put("is_authorize", "1");
            requestOauthLogin(fields);
        }
    }


    private void requestOauthLogin(final Map<String, String> fields) {
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), oauthRpcCallback);
        // Returns null when TokenResponse.parse rejects the body, and onRpcSuccess casts its
        // argument to TokenResponse.
        request.request("CommonAccount.oauthLoginNew", fields, null, null, new RpcRequest.RpcResponseParser() {
            @Override
            public RpcResponse parse(String response) {
                TokenResponse result = new TokenResponse();
                if (result.parse(response)) {
                    return result;
                } else {
                    return null;
                }
            }
        });
    }


}
