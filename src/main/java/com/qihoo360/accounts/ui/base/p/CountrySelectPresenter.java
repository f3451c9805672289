/*
 * Shows a sectioned country list and returns the picked country to the caller. On first idle after
 * onCreate it fills the list from the cached JSON, then requests a fresh list from
 * CommonAccount.getSortStateList; a successful reply replaces the list and is cached.
 * parseCountries rebuilds both the sidebar titles and the flat row list shared with the view, and
 * onResume hands those same list objects to the view. Picking a non-header row finishes with
 * RESULT_OK and the country in the "data" extra.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

import com.qihoo360.accounts.ui.base.R;
import com.qihoo360.accounts.ui.base.helper.CountryPrefs;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.ErrorMessages;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.model.CountryGroup;
import com.qihoo360.accounts.ui.base.model.CountryInfo;
import com.qihoo360.accounts.ui.base.util.ResourceUtils;
import com.qihoo360.accounts.ui.base.view.CountryListView;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;

import app.account.AccountConfig;
import app.account.request.RpcRequest;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.callback.RpcCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国家/地区列表界面的logic
 */

public class CountrySelectPresenter extends BasePresenter<CountryListView> implements RpcCallback {
    /**
     * Blocking dialog shown only while no countries are on screen; dismissed on any reply or on
     * destroy.
     */
    private TimeoutDialog sortDialog;

    /**
     * Shared with the view by reference in onResume, so parseCountries refills them in place and
     * then notifies.
     */
    private List<String> sidebarSections;
    private List<CountryInfo> countries;

    private void loadCountries() {
        try {
            final String data = CountryPrefs.getCountryInfo(mActivity);
            // A parse error in the cached data is ignored, and the network fetch still follows.
            parseCountries(data);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sidebarSections = new ArrayList<String>();
        countries = new ArrayList<CountryInfo>();

        // Returning false removes the idle handler after one run, so loading waits until the queue
        // is first idle and happens once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                loadCountries();
                fetchSortStateList();
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissSafely(mActivity, sortDialog);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setSidebarSections(sidebarSections);
        mView.setAdapterCountries(countries);
        mView.setOnCountrySelectListener(new CountryListView.CountrySelectListener() {
            @Override
            public void onCountrySelected(CountryInfo country) {
                CountrySelectPresenter.this.onCountrySelected(country);
            }
        });
    }

    @Override
    public void onRpcError(int method, int errNo, String errMsg, RpcResponse response) {
        // 解锁界面
        DialogUtils.dismissSafely(mActivity, sortDialog);
        MessageHelper.getInstance().show(mActivity, ErrorMessages.getErrorMessage(mActivity, method, errNo, errMsg));
    }

    @Override
    public void onRpcSuccess(RpcResponse response) {
        DialogUtils.dismissSafely(mActivity, sortDialog);

        final String result = response.getResult();
        try {
            parseCountries(result);
            // Data is cached only after it parsed without error, so the cache never holds a list
            // that failed here.
            CountryPrefs.saveCountryInfo(mActivity, result);
        } catch (final Exception e) {
        }
    }

    public void fetchSortStateList() {
        // With a cached list already shown, the refresh runs without the blocking dialog.
        if (countries == null || countries.size() <= 0) {
            sortDialog = DialogManager.getInstance().showDialog((Activity) mActivity, 8, (TimeoutDialog.OnTimeoutListener) null);
            sortDialog.show();
        }
        RpcRequest request = new RpcRequest(mActivity, AppConfig.getInstance(), this);
        Map<String, String> params = new HashMap<String, String>();
        // The list is requested in the language taken from the app's string resources, and only
        // the "data" part of the reply is kept.
        params.put("language", ResourceUtils.getString(mActivity, R.string.language));

        request.request("CommonAccount.getSortStateList", params, null, null, AccountConfig.ResponseType.RESPONSE_STRING, "data");
    }

    private void parseCountries(String jsonData) throws JSONException {
        final JSONArray all = new JSONArray(jsonData);
        final List<CountryGroup> allGroups = new ArrayList<CountryGroup>();

        // Sidebar is cleared before parsing, so a parse error partway leaves it with only the
        // groups read so far.
        sidebarSections.clear();

        for (int i = 0; i < all.length(); i++) {
            final JSONObject group = all.getJSONObject(i);
            final CountryGroup countryGroup = new CountryGroup();

            countryGroup.parse(group);

            sidebarSections.add(countryGroup.getTitle());
            allGroups.add(countryGroup);
        }

        // The first group's title is dropped from the sidebar though its header row still appears
        // in the list; groups A, B, C give sidebar [B, C].
        sidebarSections.remove(0);

        countries.clear();

        // Flattens groups into one list: groups A [x, y] and B [z] give rows A, x, y, B, z.
        for (CountryGroup cg : allGroups) {
            countries.add(new CountryInfo(cg.getTitle()));
            countries.addAll(cg.getCountries());
        }

        mView.notifyCountryList();
        mView.notifySidebarSections();
    }

    private void onCountrySelected(CountryInfo country) {
        if (country == null) {
            return;
        }

        // Header rows built from group titles are not selectable.
        if (country.isHeader()) {
            return;
        }

        if (mActivity == null || mView == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.putExtra("data", country);
        mActivity.goBackWithResult(Activity.RESULT_OK, intent);
    }
}
