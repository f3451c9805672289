/*
 * Asks the user to pick one of two labelled options and saves the pick on the server. launch
 * passes qid, q, t and the current value as extras, and onCreate reads them. Each option handler
 * either cancels when the value is unchanged or calls modifyUserSex, which sends "1" or "2"
 * through SexUpdater with a loading dialog around the request. Success stores the parsed value in
 * mSex and finishes with it as the result; errors show the message and leave the options dialog
 * open.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.account.CustomInfoUpdater;
import com.qihoo360.accounts.ui.base.account.SexUpdater;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.userinfo.settings.R;

public class QihooAccountSetSexActivity extends TwoOptionsDialogActivity {

    private String mQid;
    private String mQ;
    private String mT;

    /**
     * 1 or 2 once the server has saved a pick. It is 0 when the launch extra is missing, so either
     * choice then sends a request.
     */
    private int mSex;

    private SexUpdater mModifySex;

    private TimeoutDialog mLoadingDialog;
    /**
     * A timeout only closes the loading dialog; the options dialog and the request are left alone.
     */
    private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener = new TimeoutDialog.OnTimeoutListener() {

        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    /**
     * Without extras the strings stay null and mSex stays 0.
     */
    private void initDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            mQid = bundle.getString("qihoo_accounts_setting_qid");
            mQ = bundle.getString("qihoo_account_q");
            mT = bundle.getString("qihoo_account_t");
            mSex = bundle.getInt("qihoo_account_setting_sex");
        }
    }

    /**
     * Any sex other than 1 or 2 makes both options send a request, because neither equality check
     * then matches.
     */
    public static void launch(
            Activity activity, String qid, String q, String t, int sex, int requestCode) {
        Intent intent = new Intent(activity, QihooAccountSetSexActivity.class);

        intent.putExtra("qihoo_accounts_setting_qid", qid);
        intent.putExtra("qihoo_account_q", q);
        intent.putExtra("qihoo_account_t", t);
        intent.putExtra("qihoo_account_setting_sex", sex);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onOptionOneClicked() {
        // Picking the current value leaves with RESULT_CANCELED and no request. mSex takes the new
        // value only once the server has saved it, so a failed request can be picked again.
        if (mSex != 1) {
            modifyUserSex("1");
        } else {
            setResultAndFinish(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onOptionTwoClicked() {
        // Mirrors option one with the value 2.
        if (mSex != 2) {
            modifyUserSex("2");
        } else {
            setResultAndFinish(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    protected int getDialogTitleResId() {
        return R.string.qihoo_accounts_setting_sex_title;
    }

    @Override
    protected int getOptionOneResId() {
        return R.string.qihoo_accounts_setting_sex_male;
    }

    @Override
    protected int getOptionTwoResId() {
        return R.string.qihoo_accounts_setting_sex_female;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mModifySex = new SexUpdater();

        initDataFromBundle(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        // Closes a loading dialog still open when the screen goes away.
        DialogUtils.dismissSafely(mLoadingDialog);

        super.onDestroy();
    }

    /**
     * sex is the option number as a string; it is final so that onSuccess can parse it into mSex.
     */
    private void modifyUserSex(final String sex) {
        mModifySex.updateCustomInfo(this, mQid, mQ, mT, sex, new CustomInfoUpdater.CustomInfoCallback() {

            @Override
            public void onStart() {
                // Stored so that onSuccess, onError and onDestroy can close it.
                mLoadingDialog = DialogManager.getInstance().showDialog(
                        activity, 14,
                        mLoadingTimeOutListener);
            }

            @Override
            public void onSuccess() {
                DialogUtils.dismissSafely(activity, mLoadingDialog);
                // Example: launched with 1, option two sends "2"; on success mSex becomes 2, and
                // the result extra holds 2 as an int, under the same key and type used at launch.
                mSex = Integer.parseInt(sex);

                // The result carries only the value; unlike the name screens, no q or t is
                // returned.
                Intent intent = new Intent();
                intent.putExtra("qihoo_account_setting_sex", mSex);
                finishWithResultOk(intent);

                MessageHelper.getInstance().show(activity,
                        getResourceString(
                                R.string.qihoo_accounts_setting_toast_set_success));
            }

            @Override
            public void onError(int errType, int errNo, String errMsg,
                                RpcResponse rpcResponseInfo) {
                DialogUtils.dismissSafely(activity, mLoadingDialog);
                MessageHelper.getInstance().show(activity, errMsg);
            }
        });
    }

}
