/*
 * Runs an email verification step: the user requests a code for a given address, enters it, and
 * the server returns a verify token that is passed on to the mobile-bind page. onCreate reads the
 * address, its type, a prior verify token and optional Q and T cookies from the arguments bundle.
 * onResume wires the view's send and next actions to sendEmailCode and submitVerifyCode. Each
 * action sets a flag and shows a timeout dialog, and the flag is cleared either by the RPC
 * response or by the dialog timing out, so a second tap while a request is pending is ignored.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.helper.CodeValidator;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.KeyboardUtils;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.view.VerifyEmailView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.request.RpcRequest;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.callback.RpcCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifySecWayEmailPresenter extends BasePresenter<VerifyEmailView> {

    /**
     * Progress dialogs for the send and submit requests; onDestroy dismisses both.
     */
    private TimeoutDialog sendDialog;
    private TimeoutDialog nextDialog;

    private String email;
    private String emailType;
    private String secWaysVt;

    /**
     * The bundle given to onCreate; a successful submit adds the new verify token to it and
     * forwards the whole bundle to the next view.
     */
    private Bundle arguments;

    /**
     * Guards against overlapping requests; each is set just before its request starts and reset on
     * success, error or timeout.
     */
    private boolean sendingCode = false;
    private boolean submitting = false;
    /**
     * Holds Q and T only when both arrived non-empty; otherwise it stays null and is passed as
     * null to both requests.
     */
    private HashMap<String, String> extraParams;

    @Override
    public void onCreate(Bundle savedIntance) {
        super.onCreate(savedIntance);
        arguments = savedIntance;
        email = savedIntance.getString("qihoo_account_verify_email");
        emailType = savedIntance.getString("qihoo_account_verify_email_type");
        secWaysVt = savedIntance.getString("qihoo_account_sec_ways_vt");
        String q = savedIntance.getString("qihoo_account_q");
        String t = savedIntance.getString("qihoo_account_t");
        // Both cookies must be present; one alone adds nothing to the requests.
        if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
            extraParams = new HashMap<>();
            extraParams.put("Q", q);
            extraParams.put("T", t);
        }
        String verifyEmailTopTips = savedIntance.getString("qihoo_account_verify_email_top_tips");
        mView.setVerifyEmailTips(verifyEmailTopTips);
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(sendDialog);
        DialogUtils.dismissSafely(nextDialog);
        super.onDestroy();
    }

    /**
     * On timeout the flag is cleared so the user can retry even if the RPC never answers; a late
     * response still runs its callback and resets the flag again.
     */
    private final TimeoutDialog.OnTimeoutListener sendDialogListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            sendingCode = false;
            dialog.dismiss();
        }
    };

    private final TimeoutDialog.OnTimeoutListener nextDialogListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            submitting = false;
            dialog.dismiss();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // An empty address leaves the view's field as it was. The listeners are set again on every
        // resume.
        if (!TextUtils.isEmpty(email)) {
            mView.setVerifyEmail(email);
        }

        mView.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendEmailCode();
            }
        });
        mView.setNextActoin(new ActionCallback() {
            @Override
            public void call() {
                submitVerifyCode();
            }
        });
    }

    private void sendEmailCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        // The keyboard is hidden even when the tap is ignored. Nothing is sent while a send is
        // pending or when no address was given.
        if (sendingCode) {
            return;
        }
        if (TextUtils.isEmpty(email)) {
            return;
        }
        sendingCode = true;
        sendDialog = DialogManager.getInstance()
                .showDialog(mActivity, 5, sendDialogListener);
        // Success starts the view's resend countdown, and an error shows the message built from
        // the error and server codes. Both paths clear the flag and close the dialog first.
        new RpcRequest(mActivity, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponse rpcResponse) {
                sendingCode = false;
                dismissSendDialog();
                mView.showSendSmsCountDown120s();
            }

            @Override
            public void onRpcError(int errorCode, int serverCode, String serverDesc, RpcResponse rpcResponse) {
                sendingCode = false;
                dismissSendDialog();
                MessageHelper.getInstance()
                        .show(mActivity, ErrorMessages.getErrorMessage(mActivity, errorCode, serverCode, serverDesc));
            }
        }).request("CommonAccount.sendEmsCode", new HashMap<String, String>() {
            {
                put("email", email);
                put("vtype", emailType);
            }
        }, extraParams);
    }

    private void submitVerifyCode() {
        KeyboardUtils.hideKeyboard(mActivity);
        if (submitting) {
            return;
        }
        final String smsCode = mView.getSmsCode();
        // An invalid code stops here without a request or a dialog.
        if (!CodeValidator.validateEmailCode(mActivity, smsCode)) {
            return;
        }
        submitting = true;
        nextDialog = DialogManager.getInstance()
                .showDialog(mActivity, 3, nextDialogListener);
        // The custom parser passed below makes the success response a SecWaysResponse, which the
        // cast in onRpcSuccess relies on. The token it carries is stored under the bind-mobile
        // key, and the bind-mobile view is shown with the same bundle.
        new RpcRequest(mActivity, AppConfig.getInstance(), new RpcCallback() {
            @Override
            public void onRpcSuccess(RpcResponse rpcResponse) {
                submitting = false;
                dismissNextDialog();
                SecWaysResponse response = (SecWaysResponse) rpcResponse;
                arguments.putString("qihoo_account_bind_mobile_vt", response.verifyToken);
                showView("qihoo_account_bind_mobile", arguments, true);
            }

            @Override
            public void onRpcError(int errorCode, int serverCode, String serverDesc, RpcResponse rpcResponse) {
                submitting = false;
                dismissNextDialog();
                MessageHelper.getInstance()
                        .show(mActivity, ErrorMessages.getErrorMessage(mActivity, errorCode, serverCode, serverDesc));
            }
        }).request("AccountToken.getSecWays", new HashMap<String, String>() {
            {
                put("vtype", emailType);
                put("vc", smsCode);
                put("vt", secWaysVt);
            }
        }, extraParams, null, new RpcRequest.RpcResponseParser() {
            @Override
            public RpcResponse parse(String data) {
                SecWaysResponse response = new SecWaysResponse();
                response.parse(data);
                return response;
            }
        });
    }

    /**
     * Builds a bundle with only the address, its type and the tip text. The prior verify token and
     * the Q and T cookies are not set here, so onCreate reads them as null unless the caller adds
     * them.
     */
    public static Bundle buildArguments(String email, String emailType, String verifyEmailTopTips) {
        Bundle arguments = new Bundle();
        arguments.putString("qihoo_account_verify_email", email);
        arguments.putString("qihoo_account_verify_email_type", emailType);
        arguments.putString("qihoo_account_verify_email_top_tips", verifyEmailTopTips);
        return arguments;
    }

    private void dismissNextDialog() {
        DialogUtils.dismissSafely(mActivity, nextDialog);
    }

    class SecWaysResponse extends RpcResponse {

        String verifyToken;

        /**
         * Reads the verify token from the "vt" field; optString yields an empty string when the
         * field is absent, so verifyToken is then empty rather than null.
         */
        @Override
        public void parse(JSONObject root) {
            super.parse(root);
            root.optBoolean("istrust");
            verifyToken = root.optString("vt");
        }

    }

    private void dismissSendDialog() {
        DialogUtils.dismissSafely(mActivity, sendDialog);
    }
}
