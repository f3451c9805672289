/*
 * Lets the user pick a province and city on a two-level wheel picker and saves the choice to the
 * server. launch passes qid, q, t and the current province and city indexes as extras, which
 * onCreate reads to preselect the wheels. A selection builds an area code from the indexes and
 * sends it through AreaCodeUpdater, with a loading dialog shown while the request runs. On success
 * the activity returns the area text and indexes with RESULT_OK and shows a toast. On error it
 * shows the server message.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.account.CustomInfoUpdater;
import com.qihoo360.accounts.ui.base.account.AreaCodeUpdater;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.model.PickerData;
import com.qihoo360.accounts.userinfo.settings.tools.ProvinceHelper;
import com.qihoo360.accounts.userinfo.settings.widget.pickerview.OptionsPickerBuilder;
import com.qihoo360.accounts.userinfo.settings.widget.pickerview.OptionsPickerView;
import com.qihoo360.accounts.userinfo.settings.widget.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;

public class QihooAccountSetAreaActivity extends WheelOptionsDialogActivity {

	private AreaCodeUpdater mModifyArea;

	private ArrayList<PickerData> mOptions1;
	private ArrayList<ArrayList<String>> mOptions2;
	private String mArea;
	private OptionsPickerView mOptionsPickerView;

	private String mQid;
	private String mQ;
	private String mT;

	/**
	 * Stays -1 when there are no extras; showDefaultArea skips preselection if either index is
	 * negative.
	 */
	private int mProvinceIndex = -1;
	private int mCityIndex = -1;

	private TimeoutDialog mLoadingDialog;

	private void initDataFromBundle(Bundle bundle) {
		if (bundle != null) {
			mQid = bundle.getString(QihooAccountSetAreaActivity.INTENT_QID);
			mQ = bundle.getString(QihooAccountSetAreaActivity.INTENT_QIHOO_Q);
			mT = bundle.getString(QihooAccountSetAreaActivity.INTENT_QIHOO_T);
			mProvinceIndex = bundle.getInt(INTENT_PROVINCE_INDEX);
			mCityIndex = bundle.getInt(INTENT_CITY_INDEX);
		}
	}

    private final static String INTENT_QID = "qihoo_accounts_setting_qid";
	private final static String INTENT_QIHOO_Q = "qihoo_account_q";
    private final static String INTENT_QIHOO_T = "qihoo_account_t";
    private final static String INTENT_PROVINCE_INDEX = "qihoo_account_setting_province";
    private final static String INTENT_CITY_INDEX = "qihoo_account_setting_city";

	public static void launch(Activity act ,String qid, String q, String t,int province ,int city, int requestCode) {
		Intent intent = new Intent(act, QihooAccountSetAreaActivity.class);
		intent.putExtra(QihooAccountSetAreaActivity.INTENT_QID, qid);
		intent.putExtra(QihooAccountSetAreaActivity.INTENT_QIHOO_Q, q);
		intent.putExtra(QihooAccountSetAreaActivity.INTENT_QIHOO_T, t);
		intent.putExtra(QihooAccountSetAreaActivity.INTENT_PROVINCE_INDEX, province);
		intent.putExtra(QihooAccountSetAreaActivity.INTENT_CITY_INDEX, city);
		act.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int getTopBarTitleResId() {
		return R.string.qihoo_accounts_setting_area_title;
	}

	/**
	 * Sends the indexes taken from PickerData, not the wheel positions.
	 */
	private void modifyArea(final int provinceIndex, final int cityIndex) {

		// For example, province 5 and city 2 give "5_2".
		String area = provinceIndex + "_" + cityIndex;

		mModifyArea.updateCustomInfo(this, mQid, mQ, mT, area, new CustomInfoUpdater.CustomInfoCallback() {
			@Override
			public void onStart() {
				// The dialog is kept in mLoadingDialog so that success, error and onDestroy can
				// each dismiss it.
				mLoadingDialog = DialogManager.getInstance()
                        .showDialog(activity, 14, mLoadingTimeOutListener);
			}

			@Override
			public void onSuccess() {
				DialogUtils.dismissSafely(activity, mLoadingDialog);

				Intent intent = new Intent();
				// mArea was set by the selection listener just before modifyArea was called.
				intent.putExtra("qihoo_account_setting_area", mArea);
				intent.putExtra(INTENT_PROVINCE_INDEX, provinceIndex);
				intent.putExtra(INTENT_CITY_INDEX, cityIndex);
				// The result intent is set and the activity finished before the success toast is
				// shown.
				finishWithResultOk(intent);

				MessageHelper.getInstance().show(activity, getResourceString(R.string.qihoo_accounts_setting_toast_set_success));
			}

			@Override
			public void onError(int code, int ret, String msg, RpcResponse info) {
				DialogUtils.dismissSafely(activity, mLoadingDialog);
				MessageHelper.getInstance().show(activity, msg);
			}
		});

	}

	private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener =
			new TimeoutDialog.OnTimeoutListener() {
		@Override
		public void onTimeout(Dialog dialog) {
			// On timeout this listener only dismisses the dialog passed to it.
			dialog.dismiss();
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissed here so a dialog that is still open does not outlive the activity.
		DialogUtils.dismissSafely(mLoadingDialog);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mModifyArea = new AreaCodeUpdater();

		// getExtras can return null, and initDataFromBundle ignores a null bundle.
		initDataFromBundle(getIntent().getExtras());
		// Reads mOptions1 and mOptionsPickerView, which initViews sets, so initViews must have run
		// before this.
		showDefaultArea(mProvinceIndex, mCityIndex);
	}

	@Override
	protected void initViews() {
		super.initViews();

		mOptions1 = ProvinceHelper.getInstance(getApplicationContext()).getProvinceList();
		mOptions2 = ProvinceHelper.getInstance(getApplicationContext()).getCitiesList();
		showOptionsPickerView();
	}

	/**
	 * Stored indexes may differ from wheel positions. Example: province index 3 is resolved to its
	 * PickerData, found at position op1 in the wheel list; city index 1 becomes a city name, which
	 * is looked up in that province's wheel city list to get op2.
	 */
	private void showDefaultArea(int provinceIndex, int cityIndex) {
		if (provinceIndex >= 0 && cityIndex >= 0) {
			PickerData provinceModel = ProvinceHelper.getInstance(getApplicationContext()).getProvinceByIndex(provinceIndex);
			int op1 = mOptions1.indexOf(provinceModel);
			String cityName = provinceModel.nameAt(cityIndex);
			int op2 = mOptions2.get(op1).indexOf(cityName);
			mOptionsPickerView.setSelectOptions(op1, op2);
		}
	}

	private void showOptionsPickerView() {

		mOptionsPickerView = new OptionsPickerBuilder(mPickerViewLayout, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int optionsPosition1, int optionsPosition2, int optionsPosition3) {
				// 返回的分别是三个级别的选中位置
				PickerData provinceModel = mOptions1.get(optionsPosition1);
				String cityName = mOptions2.get(optionsPosition1).get(optionsPosition2);
				// mArea combines the province's getSelected() text and the city name, separated by
				// a space.
				mArea = provinceModel.getSelected() + " " + cityName;

				int provinceIndex = provinceModel.getSelectedIndex();
				// The city index is found by name within the province, not taken from the wheel
				// position.
				int cityIndex = provinceModel.indexOf(cityName);
				modifyArea(provinceIndex, cityIndex);
			}
		}).build();

		mOptionsPickerView.setPicker(mOptions1, mOptions2);//二级选择器
		// Starts at the first province and city; showDefaultArea later moves the wheels to the
		// stored area.
		mOptionsPickerView.setSelectOptions(0, 0);
	}

    @Override
    protected void onTopBarSubmitClicked() {
        // The top bar's submit is delegated to the picker's own submit handling.
        mOptionsPickerView.onSubmitClicked();
    }

}
