/*
 * Shows the third-party accounts of one platform that are bound to the current account, lets the
 * user unbind an entry by swiping a row and tapping delete, and opens a separate bind page from
 * the title bar's plus button. The launcher passes the platform, the starting binding list and the
 * q/t values as extras, and onCreate copies them into fields that the title, adapter and network
 * calls all read. A successful unbind removes the entry locally, while a successful bind triggers
 * a fresh list request whose JSON replaces mAuthList. Both paths set mHasOperation, which decides
 * whether leaving reports RESULT_OK, and both recompute the footer text that shows how many slots
 * remain.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.loader.QucImageLoader;
import com.qihoo360.accounts.ui.base.account.ThirdPartyLister;
import com.qihoo360.accounts.ui.base.account.ThirdPartyUnbinder;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.model.BindAuthModel;
import com.qihoo360.accounts.userinfo.settings.widget.swipe.SwipeLayout;
import com.qihoo360.accounts.userinfo.settings.widget.swipe.adapters.BaseSwipeAdapter;
import com.qihoo360.accounts.userinfo.settings.widget.swipe.util.Attributes;
import com.qihoo360.accounts.userinfo.settings.form.TopBarHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QihooAccountSetAuthManagerActivity extends BaseAccountActivity {

    /**
     * These keys are shared by launch and initDataFromBundle, so both must use the same strings
     * for the extras to be found.
     */
    private static final String KEY_LIST = "key.list";

    private static final String KEY_PLATFORM = "key.platform";

    /**
     * onActivityResult only reacts when this request code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_ADD_AUTH = 17;

    private ListView mAuthListView;

    /**
     * The adapter reads this list directly. It starts as the list passed by the launcher and is
     * replaced as a whole by updateList after a bind. setAddAccountTips reads its size without a
     * null check, so it must be non-null once onCreate runs.
     */
    private ArrayList<BindAuthModel> mAuthList;

    private BindAuthListAdapter mAdapter;

    private Bundle mBundle;

    private String mPlatform;                   //sina,qq,weixin 三种授权方式的类型
    /**
     * mQ and mT come from the qihoo_account_q and qihoo_account_t extras and are passed unchanged
     * to the bind page and to every unbind and list request.
     */
    private String mQ;
    private String mT;
    private TextView mFooterTipsView;
    private View mFooterView;
    private TopBarHelper mTitleBar;
    /**
     * The unbind and list flows share this one dialog field. Each onStart overwrites it, and
     * onDestroy dismisses whichever dialog is current.
     */
    private TimeoutDialog mLoadingDialog;
    /**
     * Becomes true after any successful bind or unbind and is never reset. It decides whether
     * leaving returns RESULT_OK.
     */
    private boolean mHasOperation = false;

    private ThirdPartyUnbinder mUnbindAuth;

    private ThirdPartyLister mGetBindList;

    /**
     * The caller gets its code back in onActivityResult, with RESULT_OK only when a binding was
     * added or removed here.
     */
    public static void launch(Activity activity, String platform, ArrayList<BindAuthModel> bindList, String q, String t, int code) {
        Intent intent = new Intent(activity, QihooAccountSetAuthManagerActivity.class);
        intent.putExtra(KEY_PLATFORM, platform);
        intent.putParcelableArrayListExtra(KEY_LIST, bindList);
        intent.putExtra("qihoo_account_q", q);
        intent.putExtra("qihoo_account_t", t);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list_manager);
        // Extras are read before initViews because initTitleBar picks the title from mPlatform and
        // setAddAccountTips reads mAuthList.
        initDataFromBundle(getIntent().getExtras());
        initViews();
        mUnbindAuth = new ThirdPartyUnbinder();
        mGetBindList = new ThirdPartyLister();
    }

    // 初始化传入的参数,授权的类型及类型列表(ArrayList<BindAuthModel>)
    private void initDataFromBundle(Bundle extras) {
        if (extras != null) {
            // The whole bundle is kept so that addAuth can forward it to the bind page.
            mBundle = extras;
            mAuthList = extras.getParcelableArrayList(KEY_LIST);
            mPlatform = extras.getString(KEY_PLATFORM);
            mQ = extras.getString("qihoo_account_q");
            mT = extras.getString("qihoo_account_t");
        }
    }

    private void initViews() {
        initTitleBar();
        mFooterView = LayoutInflater.from(activity).inflate(R.layout.setting_account_list_footer_view, null);
        mFooterTipsView = (TextView) mFooterView.findViewById(R.id.show_max_add_account);
        mAuthListView = (ListView) findViewById(R.id.list_view);
        // The footer is added before setAdapter, which older ListView versions require.
        mAuthListView.addFooterView(mFooterView);
        mAdapter = new BindAuthListAdapter();
        mAdapter.setMode(Attributes.Mode.Single);
        mAuthListView.setAdapter(mAdapter);
        setAddAccountTips();
    }

    private void initTitleBar() {
        mTitleBar = new TopBarHelper(this, findViewById(R.id.qihoo_accounts_top_title_layout));
        // Any platform other than weixin or qq, including null, gets the sina title.
        if ("weixin".equals(mPlatform)) {
            mTitleBar.setTitleRes(R.string.qihoo_accounts_setting_auth_title_wechat);
        } else if ("qq".equals(mPlatform)) {
            mTitleBar.setTitleRes(R.string.qihoo_accounts_setting_auth_title_qq);
        } else {
            mTitleBar.setTitleRes(R.string.qihoo_accounts_setting_auth_title_sina);
        }
        mTitleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // The plus is shown here, but setAddAccountTips may hide it again when no slots remain.
        mTitleBar.showPlus();
        mTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAuth();
            }
        });
    }

    private void addAuth() {
        // Any open swipe row is closed before the bind page starts, so none is left revealed on
        // return.
        mAdapter.closeAllItems();
        AccountPageLauncher.startAuthBind(this, mBundle, mPlatform, mQ, mT, REQUEST_CODE_ADD_AUTH);
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissSafely(mLoadingDialog);
        super.onDestroy();
    }

    /**
     * The adapter holds no copy of the data, so rows are refreshed by changing or replacing
     * mAuthList and then calling notifyDataSetChanged.
     */
    private class BindAuthListAdapter extends BaseSwipeAdapter {

        @Override
        public int getSwipeLayoutResourceId(final int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(final int position, final ViewGroup parent) {
            return LayoutInflater.from(activity).inflate(R.layout.setting_auth_bind_list_item, null);
        }

        @Override
        public void fillValues(final int position, View convertView) {
            ImageView avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
            TextView username = (TextView) convertView.findViewById(R.id.user_name);
            final View delete = convertView.findViewById(R.id.swipe_delete);
            // position indexes mAuthList directly. The delete listener captures this model object,
            // not the position.
            final BindAuthModel data = mAuthList.get(position);
            username.setText(data.mBindUsername);
            // The avatar is requested at 50x50, cropped to a circle and kept in the memory cache.
            // With an empty URL no load is started.
            if (!TextUtils.isEmpty(data.mBindAvatarUrl)) {
                QucImageLoader loader = new QucImageLoader
                        .Builder(activity)
                        .setUrl(data.mBindAvatarUrl)
                        .setReqWidth(50)
                        .setReqHeight(50)
                        .toCircleImage(true)
                        .hasMemeoryCache(true)
                        .setImageView(avatar)
                        .create();
                loader.loadImage();
            }
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row closes right away, but the list changes only when onSuccess in
                    // unbindAuth removes the model.
                    unbindAuth(data);
                    ((SwipeLayout) convertView).close();
                }
            });
        }

        @Override
        public int getCount() {
            // A null list shows as empty instead of throwing.
            return mAuthList != null ? mAuthList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (mAuthList != null && position < mAuthList.size()) ? mAuthList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the same entry gets a different id after an earlier entry is
            // removed.
            return position;
        }
    }

    private void back() {
        // Applies the same result rule as onBackPressed, here for the title bar's back arrow.
        if (mHasOperation) {
            setResultAndFinish(Activity.RESULT_OK, null);
        } else {
            setResultAndFinish(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled binds are ignored. After a bind, the list is fetched
        // again from the server instead of adding the entry locally.
        if (requestCode == REQUEST_CODE_ADD_AUTH && resultCode == RESULT_OK) {
            mHasOperation = true;
            MessageHelper.getInstance().show(QihooAccountSetAuthManagerActivity.this, QihooAccountSetAuthManagerActivity.this.getResourceString(R.string.qihoo_accounts_setting_toast_bind_success));
            getBindAuthList();
        }
    }

    @Override
    public void onBackPressed() {
        if (mHasOperation) {
            setResultAndFinish(Activity.RESULT_OK, null);
        } else {
            // With no change, the default back handling finishes the activity with its default
            // result, RESULT_CANCELED.
            super.onBackPressed();
        }
    }

    /**
     * 加载动画超时处理。
     */
    private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // On timeout the dialog is only closed; nothing else is done here.
            dialog.dismiss();
        }
    };

    private void unbindAuth(final BindAuthModel data) {
        // data.mAppName and data.mBindUid identify the binding to drop, together with mQ and mT.
        mUnbindAuth.unbindThirdParty(QihooAccountSetAuthManagerActivity.this, mQ, mT, data.mAppName, data.mBindUid, new ThirdPartyUnbinder.UnbindCallback() {
            @Override
            public void onStart() {
                mLoadingDialog = DialogManager.getInstance().showDialog(QihooAccountSetAuthManagerActivity.this.activity, 15, mLoadingTimeOutListener);
            }

            @Override
            public void onSuccess() {
                mHasOperation = true;
                // The entry is removed locally with no refetch. The footer is recomputed
                // afterwards so the freed slot is counted.
                QihooAccountSetAuthManagerActivity.this.mAuthList.remove(data);
                QihooAccountSetAuthManagerActivity.this.mAdapter.notifyDataSetChanged();
                DialogUtils.dismissSafely(QihooAccountSetAuthManagerActivity.this.activity, mLoadingDialog);
                MessageHelper.getInstance().show(QihooAccountSetAuthManagerActivity.this.activity, QihooAccountSetAuthManagerActivity.this.getResourceString(R.string.qihoo_accounts_setting_toast_unbind_success));
                setAddAccountTips();
            }

            @Override
            public void onError(int errType, int errno, String errMsg, RpcResponse response) {
                // On failure the list is left as it was and errMsg is shown as received.
                DialogUtils.dismissSafely(QihooAccountSetAuthManagerActivity.this.activity, mLoadingDialog);
                MessageHelper.getInstance().show(QihooAccountSetAuthManagerActivity.this.activity, errMsg);
            }
        });
    }

    private void setAddAccountTips() {
        // Allows up to 10 bindings. For example, with 3 entries canAdd is 7 and the footer reads
        // first + "7" + last.
        int canAdd = 10 - mAuthList.size();
        String first = getResourceString(R.string.qihoo_accounts_setting_max_add_account_first);
        String last = getResourceString(R.string.qihoo_accounts_setting_max_add_account_end);
        mFooterTipsView.setText(first + canAdd + last);
        //当可以添加的账号的个数为0时，右上角的加号也不显示
        if (canAdd == 0) {
            mTitleBar.hideRightAndSave();
        } else {
            mTitleBar.showPlus();
        }
    }

    private void getBindAuthList() {
        mGetBindList.listThirdPartyAccounts(QihooAccountSetAuthManagerActivity.this, mQ, mT, mPlatform, new ThirdPartyLister.ThirdPartyCallback() {
            @Override
            public void onStart() {
                mLoadingDialog = DialogManager.getInstance().showDialog(QihooAccountSetAuthManagerActivity.this.activity, 9, mLoadingTimeOutListener);
            }

            @Override
            public void onSuccess(JSONArray authArray) {
                // The list is replaced before the footer is recomputed, so the tips count the new
                // size.
                QihooAccountSetAuthManagerActivity.this.updateList(authArray);
                DialogUtils.dismissSafely(QihooAccountSetAuthManagerActivity.this.activity, mLoadingDialog);
                setAddAccountTips();
            }

            @Override
            public void onError(int errType, int errno, String errMsg, RpcResponse response) {
                DialogUtils.dismissSafely(QihooAccountSetAuthManagerActivity.this.activity, mLoadingDialog);
                MessageHelper.getInstance().show(QihooAccountSetAuthManagerActivity.this.activity, errMsg);
            }
        });
    }

    // 加载了绑定列表，然后更新页面
    private void updateList(JSONArray array) {
        // Builds a fresh list instead of editing mAuthList, then swaps it in and notifies the
        // adapter.
        ArrayList<BindAuthModel> list = new ArrayList<BindAuthModel>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                BindAuthModel model = new BindAuthModel();
                // optString returns an empty string for a missing key, so an object with missing
                // fields still yields a model.
                model.mAppName = obj.optString("bind_app");
                model.mBindUid = obj.optString("bind_uid");
                model.mBindUsername = obj.optString("bind_uname");
                model.mBindTime = obj.optString("bind_time");
                model.mBindAvatarUrl = obj.optString("bind_head");
                list.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
        }
        this.mAuthList = list;
        this.mAdapter.notifyDataSetChanged();
    }
}
