/*
 * Shows the accounts of one stored account group as a swipeable list and lets the user switch the
 * front account, unbind or log out an account, or add one through the login screen. onCreate reads
 * the front account and login type from the launch extras, then initViews builds the title bar and
 * list and loads the group from AccountStorage. mCurGroupIndex and mAccountList are shared by
 * every handler and are kept in step with storage after each change. Leaving returns RESULT_OK
 * with the group's front account once any operation has succeeded, RESULT_CANCELED otherwise, and
 * RESULT_CODE_NO_ACCOUNT when the last row is removed; onDestroy drops a group left with fewer
 * than two accounts.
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

import app.qos.AccountInfo;
import app.account.request.RefreshUser;
import app.account.request.callback.IRefreshListener;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.LogoutHelper;
import com.qihoo360.accounts.ui.base.loader.QucImageLoader;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.ui.util.AddAccountActivityResolver;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.storage.AccountBroadcast;
import com.qihoo360.accounts.userinfo.settings.storage.AccountStorage;
import com.qihoo360.accounts.userinfo.settings.widget.swipe.SwipeLayout;
import com.qihoo360.accounts.userinfo.settings.widget.swipe.adapters.BaseSwipeAdapter;
import com.qihoo360.accounts.userinfo.settings.form.TopBarHelper;

import java.util.ArrayList;

/**
 * 帐号管理页面
 */
public class QihooSetAccountManagerActivity extends BaseAccountActivity {
    /**
     * Result code sent from adapterDelAccount when removing a row leaves the list empty, so the
     * caller knows no account remains.
     */
    public final static int RESULT_CODE_NO_ACCOUNT = 10;

    /**
     * Matched in onActivityResult to recognise the return from the login screen opened by
     * startQihooAccountLogin.
     */
    private final static int REQUEST_CODE_LOGIN = 0xF1;

    private ListView mListView;
    private AccountListAdapter mAdapter;
    /**
     * Rows backing the adapter: loaded in initAdapterData, appended in addFrontAccountInternal,
     * and trimmed or emptied in adapterDelAccount.
     */
    private ArrayList<com.qihoo360.accounts.userinfo.settings.model.AccountInfo> mAccountList;

    private View mFooterView;

    private TextView mFooterTipsView;

    private TimeoutDialog mLoadingDialog;

    /**
     * Front account taken from the launch bundle; initAdapterData uses it to find which group to
     * show.
     */
    private AccountInfo mFrontAccount;

    private AccountStorage mAccountManageHelper;

    /**
     * Stays -1 until initAdapterData looks up the front account's group; addFrontAccountInternal
     * moves it to whichever group received the new account.
     */
    private int mCurGroupIndex = -1;

    /**
     * Launch extras, forwarded to the login screen; while null, startQihooAccountLogin opens
     * nothing.
     */
    private Bundle mBundle;

    private String mLoginType;

    /**
     * Set after a successful unbind, switch or login; it decides whether leaving returns RESULT_OK
     * with the front account or just cancels.
     */
    private boolean mHasOperation = false;

    TopBarHelper mTitleBar;

    /**
     * Each row can swipe open a delete action that unbinds its account, and tapping the row body
     * switches the front account to it.
     */
    private class AccountListAdapter extends BaseSwipeAdapter {

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the adapter is safe before initAdapterData runs.
            return mAccountList != null ? mAccountList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAccountList != null && position < mAccountList.size() ? mAccountList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Inflated without a parent, so the list sets the row's layout params when it attaches
            // it.
            return LayoutInflater.from(activity).inflate(R.layout.setting_account_list_item,
                    null);
        }

        @Override
        public void fillValues(final int position, final View convertView) {
            ImageView avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
            TextView nameText = (TextView) convertView.findViewById(R.id.select_item_username);
            View chooseBtn = convertView.findViewById(R.id.select_item_bt);
            View delTv = convertView.findViewById(R.id.swipe_delete);
            TextView textView = (TextView) convertView.findViewById(R.id.swipe_del_tv);

            final com.qihoo360.accounts.userinfo.settings.model.AccountInfo accountModel = mAccountList.get(position);
            AccountInfo account = accountModel.account;

            String displayName = account.getNickname();
            // Falls back to the qid when the nickname is empty.
            nameText.setText(TextUtils.isEmpty(displayName) ? account.qid : displayName);
            if (!TextUtils.isEmpty(account.getAvatarUrl())) {
                // Requests a 50x50 circular avatar with memory caching, and only when a URL is
                // present.
                new QucImageLoader.Builder(activity)
                        .setUrl(account.getAvatarUrl())
                        .setReqWidth(50).setReqHeight(50).toCircleImage(true)
                        .hasMemeoryCache(true).setImageView(avatar)
                        .create().loadImage();
            }

            /** 前台登录帐号有选择标志 */
            boolean isFront = mAccountManageHelper.isFrontAccount(accountModel);
            if (isFront) {
                chooseBtn.setVisibility(View.VISIBLE);
                nameText.setTextColor(getColorRes(
                        R.color.qihoo_accounts_setting_list_item_focus_color));
            } else {
                chooseBtn.setVisibility(View.INVISIBLE);
                nameText.setTextColor(
                        getColorRes(R.color.qihoo_accounts_settings_item_title_text_color));

            }

            /** 只有一个帐号的时候滑动出来的是退出登录，否则是解绑*/
            if (getCount() == 1) {
                textView.setText(getResourceString(R.string.qihoo_accounts_setting_item_logout));
            } else {
                textView.setText(getResourceString(R.string.qihoo_accounts_setting_item_unbind));
            }
            delTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logout runs asynchronously, and the row is closed straight away whatever
                    // the result.
                    logoutQihooAccount(accountModel);

                    // The cast needs the row layout's root view to be a SwipeLayout.
                    SwipeLayout delView = (SwipeLayout) convertView;
                    delView.close();
                }
            });

            convertView.findViewById(R.id.account_info_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(accountModel);
                }
            });
        }

        private void onItemClick(com.qihoo360.accounts.userinfo.settings.model.AccountInfo accountModel) {
            // 已经是前台帐号，则无须再检测登录态
            if (mAccountManageHelper.isFrontAccount(accountModel)) {
                return;
            }

            adapterSwitchFrontAccount(accountModel);
        }
    }

    /**
     * Footer text is prefix + remaining slot count + suffix; for example, 3 free slots gives text1
     * + "3" + text2. A count of 0 hides the plus button, so no further login can be started from
     * the title bar.
     */
    private void setAddAccountTips() {
        int size = mAccountManageHelper.getRemainingSlots(mCurGroupIndex);
        String text1 = getResourceString(R.string.qihoo_accounts_setting_max_add_account_first);
        String text2 = getResourceString(R.string.qihoo_accounts_setting_max_add_account_end);
        mFooterTipsView.setText(text1 + size + text2);
        if (size == 0) {
            mTitleBar.hideRightAndSave();
        } else {
            mTitleBar.showPlus();
        }
    }

    /**
     * Storage must be assigned before initAdapterData and setAddAccountTips read it, and the
     * footer is added before setAdapter so the list shows it.
     */
    private void initViews() {
        initTitleBar();

        /** 初始化 ListView */
        mFooterView = LayoutInflater.from(activity).inflate(R.layout.setting_account_list_footer_view,
                null);
        mFooterTipsView = (TextView) mFooterView.findViewById(R.id.show_max_add_account);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.addFooterView(mFooterView);
        mAdapter = new AccountListAdapter();
        mListView.setAdapter(mAdapter);

        /** 初始化 ListView 的数据内容 */
        mAccountManageHelper = AccountStorage.getInstance(getApplicationContext());

        initAdapterData();

        setAddAccountTips();
    }

    private void initTitleBar() {
        mTitleBar = new TopBarHelper(this, findViewById(
                R.id.qihoo_accounts_top_title_layout));

        mTitleBar.setTitleRes(R.string.qihoo_accounts_setting_account_manager);
        // 设置左上角返回按钮
        mTitleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves the same as onBackPressed.
                if (mHasOperation) {
                    backSuccess();
                } else {
                    setResultAndFinish(RESULT_CANCELED, null);
                }
            }
        });

        // 设置右上角的“+”号按钮添加帐号
        mTitleBar.showPlus();
        mTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQihooAccountLogin();
            }
        });
    }

    private void startQihooAccountLogin() {
        // Collapses any open swipe row before leaving for the login screen.
        mAdapter.closeAllItems();
        if (mBundle != null) {
            // 跳转到登录页，需要根据所在页面版型选择不同的登录页
            Class<?> activityClass = AddAccountActivityResolver.getDefaultAddAccountActivity(mBundle.getBoolean("qihoo_account_is_full_page"));
            Intent toCurPageResultIntent = new Intent(this, activityClass);
            toCurPageResultIntent.putExtras(mBundle);
            // Picks the login screen's first page from the login type passed in at launch.
            toCurPageResultIntent.putExtra("qihoo_account_first_page", getLoginFirstPage(mLoginType));
            toCurPageResultIntent.putExtra("qihoo_account_force_show_back", true);
            startActivityForResult(toCurPageResultIntent, REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Maps the login type to a page name; "PhonePwd" gives the phone-password view, and null or
     * any unknown type falls back to the SMS view.
     */
    private String getLoginFirstPage(String loginType) {
        String loginFirstPage = "qihoo_account_sms_phone_login_view";
        if ("SMS".equals(loginType)) {//手机快登
            loginFirstPage = "qihoo_account_sms_phone_login_view";
        } else if ("default_360".equals(loginType)) {//360登陆页
            loginFirstPage = "qihoo_account_login_view";
        } else if ("PhonePwd".equals(loginType)) {//手机密码登录页
            loginFirstPage = "qihoo_account_phone_pwd_login_view";
        }
        return loginFirstPage;
    }

    /**
     * When the logged-in account already sits in the current group, its stored entry is
     * overwritten in place and made front. Otherwise any other group holding it is cleared, and it
     * is added to the current group.
     */
    private void addFrontAccountByLogin(AccountInfo account) {
        /**
         * 1. 检测是否有本地插入记录
         * 2. 使用新账号信息替换本次的数据，覆盖本地信息
         */
        int group = mAccountManageHelper.getGroupIndex(account);
        // A group of -1 means the account is not stored in any group.
        if (group == mCurGroupIndex) {
            // 同组帐号登录
            com.qihoo360.accounts.userinfo.settings.model.AccountInfo localModel = mAccountManageHelper.findAccount(group, account);
            // findAccount is used without a null check, so it relies on getGroupIndex having found
            // the account in this group.
            localModel.account = account;
            mAccountManageHelper.updateAccount(localModel.spKey, localModel);

            // 1. 保存该帐号到前台
            mAccountManageHelper.setFrontAccount(localModel);
        } else {
            // 异组帐号登录
            if (group != -1) {
                // 1. 如果当前登录帐号已存在于其他组，则将原来的组清空
                mAccountManageHelper.clearGroup(group);
            }

            // 2. 将新帐号添加到当前组
            addFrontAccountInternal(mCurGroupIndex, account);
        }
    }

    /**
     * When every group is full, group 0 is evicted; firstFreeGroup is called only after that
     * eviction, so it can return the emptied group.
     */
    private void addFrontAccountFirstTime(AccountInfo account) {
        if (mAccountManageHelper.isAllGroupsFull()) {
            // 默认逐出第一组帐号
            mAccountManageHelper.clearGroup(0);
        }

        addFrontAccountInternal(mAccountManageHelper.firstFreeGroup(), account);
    }

    /**
     * With no free key in the group, nothing happens: the account is neither stored nor listed,
     * and mCurGroupIndex stays unchanged. Otherwise the current group becomes groupIndex.
     */
    private void addFrontAccountInternal(int groupIndex, AccountInfo account) {
        String freeAccountKey = mAccountManageHelper.getFreeAccountKey(groupIndex);

        if (!TextUtils.isEmpty((freeAccountKey))) {
            com.qihoo360.accounts.userinfo.settings.model.AccountInfo accountModel = new com.qihoo360.accounts.userinfo.settings.model.AccountInfo(account, groupIndex,
                    freeAccountKey);
            mAccountManageHelper.addAccount(accountModel);
            mAccountList.add(accountModel);

            mCurGroupIndex = groupIndex;
        }
    }

    /**
     * Storage is updated first, then the broadcast goes out, then the list is redrawn from
     * mAccountList.
     */
    private void adapterAddAccount(AccountInfo account) {
        addFrontAccountByLogin(account);
        AccountBroadcast.getInstance(this).sendAccountBroadcast(account);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The row leaves the cached list first. If nothing remains, the activity finishes at once
     * without touching storage. Removing the front account drops it from storage, clears the group
     * if fewer than two accounts are left, and rebuilds the list by adding that same account as
     * front to a free group. Removing any other account only deletes it from storage.
     */
    private void adapterDelAccount(com.qihoo360.accounts.userinfo.settings.model.AccountInfo accountModel) {
        // 1. ListView 缓存中的数据删除当前选中帐号
        mAccountList.remove(accountModel);

        if (mAccountList.isEmpty()) {
            // 2. 帐号全部被删除，告知调用方帐号已全部删除
            setResultAndFinish(RESULT_CODE_NO_ACCOUNT, null);
            return;
        }

        boolean isFront = mAccountManageHelper.isFrontAccount(accountModel);
        if (isFront) {
            // 3. 如果删除的是当前活跃帐号，则在组中直接删除，删除后重新布局 ListView UI
            mAccountManageHelper.removeAccount(accountModel);

            // 3.1 本次删除之后，如果组中账号数小于两个，则直接删除整体存储
            if (mAccountManageHelper.countAccounts(mCurGroupIndex) < 2) {
                mAccountManageHelper.clearGroup(mCurGroupIndex);
            }

            // 3.2 清空 ListView 内容
            mAccountList.clear();

            // 将该帐号重新作为前台帐号添加到空闲组
            addFrontAccountFirstTime(accountModel.account);
        } else {
            // 3. 如果删除的不是当前活跃帐号，则直接从组中删除，删除后重新布局 ListView UI
            mAccountManageHelper.removeAccount(accountModel);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs from onDestroy, so a group holding only one account is not kept. Reopening then takes
     * the addFrontAccountFirstTime path.
     */
    private void clearLessTwoStorage() {
        if (mAccountManageHelper.getAccounts(mCurGroupIndex).size() < 2) {
            // 如果剩余的账号小于两个，则将整组数据删除
            mAccountManageHelper.clearGroup(mCurGroupIndex);
        }
    }

    private void adapterSwitchFrontAccount(com.qihoo360.accounts.userinfo.settings.model.AccountInfo accountModel) {
        if (accountModel != null) {
            checkQihooAccount(accountModel);
        }
    }

    /**
     * onBegin shows a loading dialog, and success is posted to the UI thread to remove the row,
     * refresh the footer and show a toast. An error dismisses the dialog and shows its message,
     * and no retry is made because shouldRetry returns false.
     */
    private void logoutQihooAccount(final com.qihoo360.accounts.userinfo.settings.model.AccountInfo accountModel) {
        if (accountModel == null) {
            return;
        }

        final LogoutHelper logoutManager = new LogoutHelper();
        logoutManager.logout(activity, accountModel.account, new LogoutHelper.LogoutListener() {
            @Override
            public void onBegin() {
                // The dialog type depends on whether more than one row exists.
                int type = (mAdapter.getCount() > 1) ? 15 : 12;
                mLoadingDialog = DialogManager.getInstance().showDialog(
                        activity, type, mLoadingTimeOutListener);
            }

            @Override
            public void onSuccess() {
                // Posted to the UI thread because it changes the list, the dialog and the footer
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHasOperation = true;
                        DialogUtils.dismissSafely(
                                activity, mLoadingDialog);

                        adapterDelAccount(accountModel);

                        setAddAccountTips();

                        MessageHelper.getInstance().show(activity,
                                getResourceString(R.string.qihoo_accounts_setting_toast_unbind_success));

                    }
                });
            }

            @Override
            public void onError(int errno, int type, String errMsg, RpcResponse rpcResponseInfo) {
                DialogUtils.dismissSafely(
                        activity, mLoadingDialog);

                MessageHelper.getInstance().show(activity, errMsg);
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }
        });
    }

    /**
     * Refreshes the account's stored credentials (q, t) before making it front, behind loading
     * dialog type 16. Success marks it front, redraws the list and broadcasts the refreshed user.
     * An invalid ticket shows the message and opens the login screen, and any other error only
     * shows the message.
     */
    private void checkQihooAccount(final com.qihoo360.accounts.userinfo.settings.model.AccountInfo accountModel) {
        if (accountModel != null) {

            int type = 16;
            mLoadingDialog = DialogManager.getInstance().showDialog(
                    activity, type, mLoadingTimeOutListener);

            RefreshUser refreshUser = new RefreshUser(activity, AppConfig.getInstance(),
                    new IRefreshListener() {
                        @Override
                        public void onRefreshSuccess(LoginResult userTokenInfo) {
                            mHasOperation = true;
                            DialogUtils.dismissSafely(
                                    activity, mLoadingDialog);
                            // 1. 将本次选中的帐号设置为远程存储中的前台帐号
                            mAccountManageHelper.setFrontAccount(accountModel);

                            // 2. 刷新 ListView UI 提示切换成功
                            mAdapter.notifyDataSetChanged();

                            mAdapter.closeAllItems();
                            AccountBroadcast.getInstance(activity).sendAccountBroadcast(
                                    userTokenInfo.getData());
                        }

                        @Override
                        @Deprecated
                        public void onInvalidQT(String s) {
                        }

                        @Override
                        public void onInvalidQT(int i, int i1, String s) {
                            DialogUtils.dismissSafely(
                                    activity, mLoadingDialog);
                            MessageHelper.getInstance().show(activity, s);

                            // 用户本地刷新返回票据失效，跳转登录
                            startQihooAccountLogin();
                        }

                        @Override
                        public void onRefreshError(int i, int i1, String s) {
                            DialogUtils.dismissSafely(
                                    activity, mLoadingDialog);
                            MessageHelper.getInstance().show(activity, s);
                        }

                    });

            AccountInfo account = accountModel.account;
            // The stored account name and q/t tokens are what the refresh request checks.
            refreshUser.refresh(account.getAccount(), account.q, account.t);
        }
    }

    /**
     * A timeout only dismisses the dialog; the pending logout or refresh request is not cancelled
     * here.
     */
    private final TimeoutDialog.OnTimeoutListener mLoadingTimeOutListener = new TimeoutDialog.OnTimeoutListener() {
        @Override
        public void onTimeout(Dialog dialog) {
            // 超时后关闭对话框
            dialog.dismiss();
        }
    };

    /**
     * Shows the front account's group. If that group has rows, any stored front flag that
     * disagrees with mFrontAccount is corrected. With no rows, a fresh list is started and the
     * front account is added to a free group, evicting group 0 when all groups are full.
     */
    private void initAdapterData() {
        mCurGroupIndex = mAccountManageHelper.getGroupIndex(mFrontAccount);
        mAccountList = mAccountManageHelper.getAccounts(mCurGroupIndex);

        if (mAccountList != null && mAccountList.size() != 0) {
            for (com.qihoo360.accounts.userinfo.settings.model.AccountInfo accountModel : mAccountList) {
                // 修正本地记录中与前台登录帐号不一致的前台帐号
                if (accountModel.account.equals(mFrontAccount) &&
                        !mAccountManageHelper.isFrontAccount(accountModel)) {
                    mAccountManageHelper.setFrontAccount(accountModel);
                }
            }
        } else {
            // 第一次打开帐号管理页面的时候，帐号信息去前台登录帐号中获取
            if (mAccountList == null) {
                mAccountList = new ArrayList<>();
            }

            addFrontAccountFirstTime(mFrontAccount);
        }
    }

    /**
     * Reads the front account under "qihoo_accounts_qihoo_account" and the login type under
     * "qihoo_account_setting_account_manager_login_type", and keeps the whole bundle for the login
     * screen.
     */
    private void initDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            //通过bundle传递参数
            mBundle = bundle;
            mFrontAccount = (AccountInfo) bundle.getParcelable("qihoo_accounts_qihoo_account");
            mLoginType = bundle.getString("qihoo_account_setting_account_manager_login_type");
        }
    }

    /**
     * The bundle is passed on as the activity's extras and should carry the front account key that
     * initDataFromBundle reads.
     */
    public static void launch(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, QihooSetAccountManagerActivity.class);
        intent.putExtras(bundle);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_list_manager);

        // Must run before initViews, because initAdapterData reads mFrontAccount.
        initDataFromBundle(getIntent().getExtras());

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog still showing so it is not left attached to a destroyed
        // window.
        DialogUtils.dismissSafely(mLoadingDialog);

        // Trims storage of a group with fewer than two accounts.
        clearLessTwoStorage();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled login, another request code or missing data changes nothing.
        if (REQUEST_CODE_LOGIN == requestCode && RESULT_OK == resultCode && data != null) {
            mHasOperation = true;
            // 登录成功后，刷新 ListView UI
            AccountInfo account = (AccountInfo) data.getParcelableExtra("data");
            adapterAddAccount(account);
            setAddAccountTips();
        }
    }

    @Override
    public void onBackPressed() {
        if (mHasOperation) {
            backSuccess();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the current group's front account under "data", and the extra is omitted when
     * storage has no front account for the group.
     */
    private void backSuccess() {
        Intent intent = new Intent();
        com.qihoo360.accounts.userinfo.settings.model.AccountInfo accountModel = mAccountManageHelper.getFrontAccount(mCurGroupIndex);
        if (accountModel != null) {
            intent.putExtra("data", accountModel.account);
        }
        setResultAndFinish(RESULT_OK, intent);
    }

}
