/*
 * Edits a multi-line signature and saves it on the server. onCreate sets the layout and reads qid,
 * q, t and the current signature from the launch extras. It then builds an InputLimitHelper
 * prefilled with that signature, plus a title bar whose back button cancels and whose save button
 * calls saveSignature. saveSignature rejects empty text and sends the rest through
 * SignatureUpdater with a loading dialog around the request. On success it returns the text as the
 * result; on error it keeps the screen open.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.account.CustomInfoUpdater;
import com.qihoo360.accounts.ui.base.account.SignatureUpdater;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.form.InputLimitHelper;
import com.qihoo360.accounts.userinfo.settings.form.TopBarHelper;

public class QihooAccountSetSignatureActivity extends BaseAccountActivity {

    /**
     * Passed to InputLimitHelper as its character limit.
     */
    private static final int MAX_AMOUNT_OF_CHARS = 100;

    private String mQid;
    private String mQ;
    private String mT;
    /**
     * Launch value used to prefill the input, then the last text the server accepted.
     */
    private String mSignature;

    private InputLimitHelper mMultiLineInputView;

    private SignatureUpdater mModifySignature;

    private TimeoutDialog mLoadingDialog;
    /**
     * On timeout only the loading dialog is closed; this listener does not touch the screen or the
     * request.
     */
    private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * A missing bundle leaves all fields null, so the input starts with null as its initial text.
     */
    private void initDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            mQid = bundle.getString("qihoo_accounts_setting_qid");
            mQ = bundle.getString("qihoo_account_q");
            mT = bundle.getString("qihoo_account_t");
            mSignature = bundle.getString("qihoo_account_setting_signature");
        }
    }

    /**
     * Puts the extras under the keys that initDataFromBundle reads; the result reaches the caller
     * under requestCode.
     */
    public static void launch(
            Activity activity, String qid, String q, String t, String signature,
            int requestCode) {
        Intent intent = new Intent(activity, QihooAccountSetSignatureActivity.class);

        intent.putExtra("qihoo_accounts_setting_qid", qid);
        intent.putExtra("qihoo_account_q", q);
        intent.putExtra("qihoo_account_t", t);
        intent.putExtra("qihoo_account_setting_signature", signature);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews, which looks up the input and title bar views
        // by id.
        setContentView(R.layout.activity_setting_signature_edit);

        mModifySignature = new SignatureUpdater();

        // Extras are read before initViews, so mSignature is already set when it is handed to
        // InputLimitHelper.
        initDataFromBundle(getIntent().getExtras());

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog still open when the screen is destroyed.
        DialogUtils.dismissSafely(mLoadingDialog);

        super.onDestroy();
    }

    private void initTitleBar() {
        TopBarHelper titleBarUtil = new TopBarHelper(
                this, findViewById(R.id.qihoo_accounts_top_title_layout));

        titleBarUtil.setTitleRes(R.string.qihoo_accounts_setting_personalized_signature);

        titleBarUtil.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves with RESULT_CANCELED and no data, discarding any edits.
                setResultAndFinish(Activity.RESULT_CANCELED, null);
            }
        });

        titleBarUtil.showSave();
        titleBarUtil.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so the save uses whatever the field holds at
                // that moment.
                final String signature = mMultiLineInputView.getText();

                saveSignature(signature);
            }
        });
    }

    private void initViews() {
        // The helper gets the launch signature as its starting text and MAX_AMOUNT_OF_CHARS as its
        // limit.
        mMultiLineInputView = new InputLimitHelper(
                this, findViewById(R.id.multi_line_input_layout),
                mSignature, MAX_AMOUNT_OF_CHARS
        );

        initTitleBar();
    }

    private void saveSignature(final String signature) {
        // Null or zero-length text shows a toast and sends nothing, so a signature cannot be
        // cleared from this screen.
        if (TextUtils.isEmpty(signature)) {
            MessageHelper.getInstance().show(this,
                    getResourceString(R.string.qihoo_accounts_setting_toast_input_empty));
            return;
        }

        mModifySignature.updateCustomInfo(this, mQid, mQ, mT, signature,
                new CustomInfoUpdater.CustomInfoCallback() {

                    @Override
                    public void onStart() {
                        // Kept in the field so that the other callbacks and onDestroy can close
                        // it.
                        mLoadingDialog = DialogManager.getInstance().showDialog(
                                activity, 14,
                                mLoadingTimeOutListener);
                    }

                    @Override
                    public void onSuccess() {
                        DialogUtils.dismissSafely(activity, mLoadingDialog);

                        Intent intent = new Intent();
                        // The returned value is the text that was sent with the request.
                        mSignature = signature;
                        intent.putExtra("qihoo_account_setting_signature", mSignature);
                        finishWithResultOk(intent);
                        MessageHelper.getInstance().show(activity,
                                getResourceString(
                                        R.string.qihoo_accounts_setting_toast_set_success));
                    }

                    @Override
                    public void onError(int errType, int errNo, String errMsg,
                            RpcResponse rpcResponseInfo) {
                        // The screen stays open with the text intact for another try.
                        DialogUtils.dismissSafely(activity, mLoadingDialog);
                        MessageHelper.getInstance().show(activity, errMsg);
                    }
                });
    }
}
