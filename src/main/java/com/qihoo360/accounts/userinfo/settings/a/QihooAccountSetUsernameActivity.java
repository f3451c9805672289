/*
 * Lets the user change a username on the inherited name-edit screen. launch passes q, t and the
 * current username, and onCreate reads them and prefills the input. The save button leads to
 * saveUsername, which rejects empty text and sends the rest through UserNameModifier, with a
 * loading dialog shown on start and closed on every outcome. On success the result carries the
 * reply's q and t, the sent username and a username_edit flag of false; on error only the message
 * is shown.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.account.UserNameModifier;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.userinfo.settings.R;

public class QihooAccountSetUsernameActivity extends NameEditActivity {

    private String mQ;
    private String mT;

    /**
     * Launch value shown in the input; it is set to the sent text only once the server accepts it.
     */
    private String mUsername;

    private UserNameModifier mModifyUsername;

    private TimeoutDialog mLoadingDialog;
    /**
     * A timeout closes only the loading dialog.
     */
    private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Without extras every field stays null, and the input is then filled with null.
     */
    private void initDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            mQ = bundle.getString("qihoo_account_q");
            mT = bundle.getString("qihoo_account_t");
            mUsername = bundle.getString("qihoo_account_setting_username");
        }
    }

    public static void launch(
            Activity activity, String q, String t, String username, int requestCode) {
        Intent intent = new Intent(activity, QihooAccountSetUsernameActivity.class);

        intent.putExtra("qihoo_account_q", q);
        intent.putExtra("qihoo_account_t", t);
        intent.putExtra("qihoo_account_setting_username", username);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * username is final, so onSuccess returns the text that was sent, not what the field holds
     * when the reply comes.
     */
    private void saveUsername() {
        final String username = getInputText();
        if (TextUtils.isEmpty(username)) {
            MessageHelper.getInstance().show(this,
                    getResourceString(R.string.qihoo_accounts_setting_toast_input_empty));
            return;
        }

        mModifyUsername.modifyUserName(this, mQ, mT, username,
                new UserNameModifier.UserNameCallback() {

                    @Override
                    public void onStart() {
                        mLoadingDialog = DialogManager.getInstance().showDialog(
                                activity, 14,
                                mLoadingTimeOutListener);
                    }

                    @Override
                    public void onSuccess(String q, String t) {
                        DialogUtils.dismissSafely(activity, mLoadingDialog);

                        Intent intent = new Intent();
                        // The reply's q and t use the qihoo_accounts_setting_ keys, which differ
                        // from the launch keys.
                        intent.putExtra("qihoo_accounts_setting_q", q);
                        intent.putExtra("qihoo_accounts_setting_t", t);
                        mUsername = username;
                        intent.putExtra("qihoo_account_setting_username", mUsername);
                        intent.putExtra("qihoo_account_setting_username_edit", false);

                        finishWithResultOk(intent);
                        MessageHelper.getInstance().show(activity,
                                getResourceString(
                                        R.string.qihoo_accounts_setting_toast_set_success));
                    }

                    @Override
                    public void onError(int errType, int errNo, String errMsg,
                            RpcResponse rpcResponseInfo) {
                        // The screen stays open with the input unchanged, so the user can retry.
                        DialogUtils.dismissSafely(activity, mLoadingDialog);
                        MessageHelper.getInstance().show(activity, errMsg);
                    }
                });
    }

    @Override
    protected int getTitleResId() {
        return R.string.qihoo_accounts_setting_set_username_title;
    }

    @Override
    protected int getDefaultInputHintResId() {
        return R.string.qihoo_accounts_setting_username_input_default_hint;
    }

    @Override
    protected void onSaveButtonClicked() {
        saveUsername();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mModifyUsername = new UserNameModifier();

        initDataFromBundle(getIntent().getExtras());

        setInputText(mUsername);
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog still showing when the screen is destroyed.
        DialogUtils.dismissSafely(mLoadingDialog);

        super.onDestroy();
    }
}
