/*
 * Shows a date wheel for the account birthday and, on submit, sends the chosen date to the server,
 * returning it to the caller on success. The picker is built in initViews and preset from the
 * birthday passed by launch; the preset in initDataFromBundle needs the picker to exist already.
 * Top bar submit asks the picker to submit, and its select listener formats the date as yyyy-MM-dd
 * and calls modifyBirthday. A date after today is rejected by snapping the wheel back to the
 * stored birthday.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.account.CustomInfoUpdater;
import com.qihoo360.accounts.ui.base.account.BirthdayUpdater;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.widget.pickerview.TimePickerBuilder;
import com.qihoo360.accounts.userinfo.settings.widget.pickerview.TimePickerView;
import com.qihoo360.accounts.userinfo.settings.picker.listener.OnDateChangeListener;
import com.qihoo360.accounts.userinfo.settings.picker.listener.OnDateSelectListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class QihooAccountSetBirthdayActivity extends WheelOptionsDialogActivity {

    /**
     * Same layout that parseDefaultCalendar splits on dashes, for example 1990-07-05.
     */
    private static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd";

    private String mQid;
    private String mAccountQ;
    private String mAccountT;
    private String mBirthday;

    private BirthdayUpdater mModifyBirthday;
    private TimeoutDialog mLoadingDialog;
    private TimePickerView mTimePickerView;

    private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            dialog.dismiss();
        }
    };

    private String getTime(Date date) {
        // Locale.US keeps the digits ASCII, so the output matches the form parseDefaultCalendar
        // expects.
        SimpleDateFormat formatter = new SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.US);
        return formatter.format(date);
    }

    /**
     * Reads the intent extras written by launch; setDate requires mTimePickerView, which
     * showTimePickerView creates from initViews, to already exist.
     */
    private void initDataFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mQid = savedInstanceState.getString("qihoo_accounts_setting_qid");
            mAccountQ = savedInstanceState.getString("qihoo_account_q");
            mAccountT = savedInstanceState.getString("qihoo_account_t");
            mBirthday = savedInstanceState.getString("qihoo_account_setting_birthday");
            mTimePickerView.setDate(parseDefaultCalendar(mBirthday));
        }
    }

    public static void launch(Activity activity, String qid, String q, String t, String
            birthday, int requestCode) {
        Intent intent = new Intent(activity, QihooAccountSetBirthdayActivity.class);
        intent.putExtra("qihoo_accounts_setting_qid", qid);
        intent.putExtra("qihoo_account_q", q);
        intent.putExtra("qihoo_account_t", t);
        intent.putExtra("qihoo_account_setting_birthday", birthday);
        activity.startActivityForResult(intent, requestCode);
    }

    private void modifyBirthday(final String newBirthday) {
        // onStart shows the loading dialog and onError and onSuccess both dismiss it, but only
        // onSuccess closes the activity, so after an error the user can pick again.
        mModifyBirthday.updateCustomInfo(this, mQid, mAccountQ, mAccountT, newBirthday, new CustomInfoUpdater.CustomInfoCallback() {
            @Override
            public void onError(int ret_code, int error_code, String errorMsg, RpcResponse result) {
                DialogUtils.dismissSafely(activity, mLoadingDialog);
                MessageHelper.getInstance().show(activity, errorMsg);
            }

            @Override
            public void onStart() {
                mLoadingDialog = DialogManager.getInstance()
                        .showDialog(activity, 14, mLoadingTimeOutListener);
            }

            @Override
            public void onSuccess() {
                DialogUtils.dismissSafely(activity, mLoadingDialog);
                Intent intent = new Intent();
                // Returned under the same key launch used, in yyyy-MM-dd form.
                intent.putExtra("qihoo_account_setting_birthday", newBirthday);
                finishWithResultOk(intent);
                MessageHelper.getInstance().show(activity,
                        getResourceString(R.string.qihoo_accounts_setting_toast_set_success));
            }
        });
    }

    /**
     * Turns yyyy-MM-dd into a Calendar with a zero-based month. For 1990-07-05 the leading-zero
     * branch takes only the second digit, giving month 7 and day 5, so the calendar is set to
     * 1990, 6, 5. Null or empty input gives 1 January 2000, and a string without exactly three
     * parts leaves the current time unchanged.
     */
    private Calendar parseDefaultCalendar(String date) {
        Calendar now = Calendar.getInstance();
        if (!TextUtils.isEmpty(date)) {
            String[] s = date.split("-");
            if (s.length == 3) {
                int year = Integer.parseInt(s[0]);
                int month = s[1].charAt(0) == '0' ? (s[1].charAt(1) - '0') : Integer.parseInt(s[1]);
                int day = s[2].charAt(0) == '0' ? (s[2].charAt(1) - '0') : Integer.parseInt(s[2]);
                now.set(year, month - 1, day);
            }
        } else {
            now.set(2000, 0, 1);
        }
        return now;
    }

    private void showTimePickerView() {
        mTimePickerView = new TimePickerBuilder(mPickerViewLayout,
                new OnDateSelectListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        modifyBirthday(getTime(date));
                    }
                }).setTimeSelectChangeListener(new OnDateChangeListener() {
            @Override
            public void onDateChanged(Date date) {
                Calendar current = Calendar.getInstance();
                // A future date snaps the wheel back to the stored birthday, or to 1 January 2000
                // when none was given.
                if (date.after(current.getTime())) {
                    mTimePickerView.setDate(parseDefaultCalendar(mBirthday));
                }
            }
        }).build();
    }

    @Override
    protected int getTopBarTitleResId() {
        return R.string.qihoo_accounts_setting_birthday_title;
    }

    @Override
    protected void onTopBarSubmitClicked() {
        // The picker's submit delivers the selected date to onDateSelected, which starts the
        // server update.
        mTimePickerView.onSubmitClicked();
    }

    @Override
    protected void initViews() {
        super.initViews();

        showTimePickerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModifyBirthday = new BirthdayUpdater();
        initDataFromBundle(getIntent().getExtras());
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissSafely(mLoadingDialog);
        super.onDestroy();
    }
}
