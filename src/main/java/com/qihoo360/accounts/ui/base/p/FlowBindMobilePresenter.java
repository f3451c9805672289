/*
 * Decides how to bind a mobile to an account identified by Q and T values from the bundle. On the
 * first resume it calls AccountToken.getSecWays with those values and parses the returned security
 * methods. After a 300 ms delay it binds the existing secure mobile directly, opens the
 * bind-mobile page when no mobile or email is set, or opens the security-ways page otherwise.
 * Missing Q/T or an RPC error finishes with result 2835; a successful bind notifies the callback,
 * then finishes with 2834 and the user info in the intent. bindDialog stays up from the fetch
 * until a branch completes.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.helper.OnceGuard;
import com.qihoo360.accounts.ui.base.model.SecWays;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.ViewMarker;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.LoginRpcTask;
import app.account.request.RpcRequest;
import app.account.request.callback.RpcCallback;
import app.account.request.callback.UserInfoCallback;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowBindMobilePresenter extends BasePresenter<ViewMarker> {

    /**
     * In the direct-bind branch this dialog stays open until bindMobile's callbacks close it.
     */
    private TimeoutDialog bindDialog;

    /**
     * Forwarded to the next page; the security-ways branch merges its own arguments into it first.
     */
    private Bundle arguments;

    /**
     * Optional; receives the LoginResult before the activity finishes.
     */
    private ResultCallback bindCallback;

    private String qid;

    private String token;

    /**
     * Built only when both Q and T are non-empty; otherwise null, and fetchSecWays ends the page.
     */
    private HashMap<String, String> tokenParams;

    /**
     * Keeps the getSecWays fetch to the first onResume, so returning to the page does not refetch.
     */
    private OnceGuard resumeTask = new OnceGuard();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = savedInstanceState;

        // Keys match those written by createArguments.
        bindCallback = (ResultCallback) savedInstanceState.getSerializable("qihoo_account_bind_mobile_callback");
        qid = savedInstanceState.getString("qihoo_account_q");
        token = savedInstanceState.getString("qihoo_account_t");
        // for getSecWays RPC request
        if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(token)) {
            tokenParams = new HashMap<String, String>();
            tokenParams.put("Q", qid);
            tokenParams.put("T", token);
        }
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(bindDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeTask.runOnce(new OnceGuard.Action() {
            @Override
            public void run() {
                fetchSecWays(tokenParams);
            }
        });
    }

    public static Bundle createArguments(ResultCallback callback, String q, String t) {
        Bundle args = new Bundle();
        args.putSerializable("qihoo_account_bind_mobile_callback", callback);
        args.putString("qihoo_account_q", q);
        args.putString("qihoo_account_t", t);
        return args;
    }

    private void fetchSecWays(HashMap<String, String> tokenParams) {
        // Without Q and T there is no login to bind to, so the page finishes with 2835 at once.
        if (tokenParams == null || tokenParams.isEmpty()) {
            MessageHelper.getInstance().show(mActivity,
                    ResourceUtils.getString(mActivity, R.string.qihoo_accounts_not_login));
            mActivity.finishWithResult(2835, null);
            return;
        }

        // A timeout only closes the dialog; the request is neither cancelled nor the page
        // finished.
        bindDialog = DialogManager.getInstance()
                .showDialog(mActivity, 11, new TimeoutDialog.OnTimeoutListener() {
                    public void onTimeout(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

        RpcRequest mSession = new RpcRequest(mActivity, AppConfig.getInstance(), new RpcCallback() {

            @Override
            public void onRpcSuccess(RpcResponse response) {
                // The cast holds because the parser passed to request builds a SecWaysResponse.
                final SecWays secWays = ((SecWaysResponse) response).secWays;

                // Handler() binds to the looper of the thread running this callback; the branch
                // runs 300 ms later.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 存在手机，直接绑定手机
                        if (null != secWays && null != secWays.secMobile && !TextUtils.isEmpty(secWays.secMobile.number)) {
                            // bind mobile
                            String mobile = secWays.secMobile.zone + secWays.secMobile.number;
                            // The mobile joins zone and number; zone "+1" with number "5550100"
                            // gives "+15550100".
                            bindMobile(mobile, qid, token);
                        } else if (null == secWays || (TextUtils.isEmpty(secWays.loginEmail) && TextUtils.isEmpty(secWays.secEmail))) {
                            // 邮箱、手机全部为空时，进入手机绑定流程。
                            DialogUtils.dismissSafely(mActivity, bindDialog);
                            showView("qihoo_account_bind_mobile", arguments, true);
                        } else {
                            // secmobile不存在、存在loginEmail或secEmail时，进入安全方式页面
                            Bundle sec_params = SecWaysPresenter.buildArguments(secWays, ((SecWaysResponse) response).vt);
                            // Security-ways arguments, including the response vt, are merged into
                            // the page arguments before the page opens.
                            arguments.putAll(sec_params);
                            DialogUtils.dismissSafely(mActivity, bindDialog);
                            showView("qihoo_account_sec_ways", arguments, true);
                        }
                    }
                }, 300);

            }

            @Override
            public void onRpcError(int errorType, int errorCode, String errorMsg, RpcResponse response) {
                DialogUtils.dismissSafely(mActivity, bindDialog);
                MessageHelper.getInstance().show(
                        mActivity,
                        ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
                // Any getSecWays error ends the page with 2835 after the message.
                mActivity.finishWithResult(2835, null);
             }
        });
        mSession.request("AccountToken.getSecWays", null, tokenParams, null, new RpcRequest.RpcResponseParser() {

            @Override
            public RpcResponse parse(String raw) {
                SecWaysResponse result = new SecWaysResponse();
                result.parse(raw);
                return result;
            }
        });
     }

    /**
     * Null input returns null, which onRpcSuccess treats as no security methods. Missing emails
     * become "" through optString. A secMobile lacking zone or number throws before assignment,
     * leaving secWays.secMobile unset while the emails are kept.
     */
    private SecWays parseSecWays(JSONObject info) {
        if (null == info) {
            return null;
        }

        SecWays secWays = new SecWays();

        try {
            secWays.secEmail = info.optString("secEmail");
            secWays.loginEmail = info.optString("loginEmail");

            SecWays.SecMobile secMobile = new SecWays.SecMobile();
            JSONObject mobile = info.optJSONObject("secMobile");
            if (null != mobile) {
                secMobile.zone = mobile.getString("zone");
                secMobile.number = mobile.getString("number");
            } else {
                secMobile = null;
            }

            secWays.secMobile = secMobile;
        } catch (JSONException e) {
        }

        return secWays;
    }

    /**
     * Runs LoginRpcTask with the mobile, qid and token. Success closes the dialog, notifies the
     * callback and finishes with 2834; failures only show a message and keep the page open.
     */
    private void bindMobile(String mobile, String qid, String token) {
        LoginRpcTask mSession = new LoginRpcTask(mActivity, AppConfig.getInstance(), new UserInfoCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                DialogUtils.dismissSafely(mActivity, bindDialog);

                if (null != bindCallback) {
                    bindCallback.onResult(mActivity, result);
                }

                // The activity's own launch intent is reused as the result data, with the user
                // info added under "qihoo_account_user_info".
                Intent data = mActivity.getIntent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("qihoo_account_user_info", result.getData());
                data.putExtras(bundle);

                mActivity.finishWithResult(2834, data);
            }

            @Override
            public void onFail(int errorType, int errorCode, String errorMsg) {
                DialogUtils.dismissSafely(mActivity, bindDialog);

                MessageHelper.getInstance().show(
                        mActivity,
                        ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
            }

            @Override
            public void onError(int errorType, int errorCode, String errorMsg) {
                DialogUtils.dismissSafely(mActivity, bindDialog);

                MessageHelper.getInstance().show(
                        mActivity,
                        ErrorMessages.getErrorMessage(mActivity, errorType, errorCode, errorMsg));
            }

            @Override
            public void onProgress(String message) {
            }
        });
        mSession.execute(mobile, qid, token);
    }

    /**
     * Built by fetchSecWays' parser, which is why onRpcSuccess can cast to it.
     */
    class SecWaysResponse extends RpcResponse {

        SecWays secWays;

        String vt;

        @Override
        public void parse(JSONObject response) {
            super.parse(response);

            secWays = parseSecWays(response.optJSONObject("secways"));
            // optString makes vt "" when the response has none.
            vt = response.optString("vt");
        }

    }

}
