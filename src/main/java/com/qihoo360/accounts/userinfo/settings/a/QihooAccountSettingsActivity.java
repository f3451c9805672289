/*
 * Shows the signed-in account's profile and security options as a sectioned list and routes every
 * edit through child screens. onCreate reads the account and a serialized item description from
 * the launching extras, builds the rows, and gives each row a click action chosen by its style
 * number. It then fetches the profile from the server, and refreshItems writes each field into its
 * row. Each child screen is started with its own request code, and onActivityResult matches that
 * code to update the shared user and userInfo state, repaint rows, write the account back to
 * AccountStorage when idle and broadcast it. The dirty flag decides whether leaving returns the
 * updated account or a cancel.
 */
package com.qihoo360.accounts.userinfo.settings.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.LogoutHelper;
import com.qihoo360.accounts.ui.base.account.UserInfoFetcher;
import com.qihoo360.accounts.ui.base.helper.DialogManager;
import com.qihoo360.accounts.ui.base.helper.DialogUtils;
import com.qihoo360.accounts.ui.base.helper.LoginPageArgs;
import com.qihoo360.accounts.ui.base.helper.MessageHelper;
import com.qihoo360.accounts.ui.base.widget.TimeoutDialog;
import com.qihoo360.accounts.userinfo.settings.AccountSettingsNavigator;
import com.qihoo360.accounts.userinfo.settings.R;
import com.qihoo360.accounts.userinfo.settings.SettingItemButtonHolder;
import com.qihoo360.accounts.userinfo.settings.SettingItemImageHolder;
import com.qihoo360.accounts.userinfo.settings.SettingItemList;
import com.qihoo360.accounts.userinfo.settings.SettingItemTextHolder;
import com.qihoo360.accounts.userinfo.settings.SettingRecyclerView;
import com.qihoo360.accounts.userinfo.settings.model.BindAuthModel;
import com.qihoo360.accounts.userinfo.settings.model.OnSelectListener;
import com.qihoo360.accounts.userinfo.settings.model.PickerBuilder;
import com.qihoo360.accounts.userinfo.settings.model.UserInfo;
import com.qihoo360.accounts.userinfo.settings.storage.AccountBroadcast;
import com.qihoo360.accounts.userinfo.settings.storage.AccountStorage;
import com.qihoo360.accounts.userinfo.settings.form.TopBarHelper;
import com.qihoo360.accounts.userinfo.settings.tools.ProvinceHelper;
import com.qihoo360.accounts.userinfo.settings.widget.recycler.SettingsRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.qos.AccountInfo;
import app.account.request.LoginRpcTask;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import app.account.request.callback.UserInfoCallback;
import app.account.request.model.LoginResult;

/**
 * 设置中心首页。
 */
public class QihooAccountSettingsActivity extends BaseAccountActivity {

    /**
     * Builds the row groups from the serialized list in the extras. It also supplies the keyed map
     * and flat list that readArguments copies into items and itemList.
     */
    private SettingItemList parser;

    /**
     * Rows are looked up by the same numbers buildGroups switches on as styles, for example 2 for
     * the username row and 18 for the account-manager row. A number with no row gives null, which
     * the set*Item helpers ignore.
     */
    private HashMap<Integer, PickerBuilder> items;
    /**
     * Flat list of all rows, walked by refreshItems. groups holds the rows split into sections,
     * and buildGroups adds section i under the key "group_" + i.
     */
    private ArrayList<PickerBuilder> itemList;
    private ArrayList<ArrayList<PickerBuilder>> groups;

    /**
     * Holds the sections and the three holder types registered in initList. notifyItemChanged on
     * it repaints a single row after an edit.
     */
    private SettingRecyclerView adapter;
    /**
     * Wraps the RecyclerView. refresh() redraws the whole list after many rows have changed
     * titles.
     */
    private SettingsRecyclerView recyclerView;

    /**
     * Profile parsed from the last successful fetch, and null until the first one completes. While
     * it is null, listeners fall back to defaults (sex 0, empty birthday, province and city -1).
     * Its shadow flag swaps page titles in getItemTitle, locks the username row and makes avatar
     * and nickname updates refetch everything.
     */
    private UserInfo userInfo;
    /**
     * Current account whose q and t credentials are passed to every child screen. Some results
     * replace it whole, others patch q and t in place. Callbacks read the field when they run, so
     * they always see the latest value.
     */
    private AccountInfo user;
    /**
     * Replaced by each reloadUserInfo call, so only the newest fetcher is referenced.
     */
    private UserInfoFetcher loader;
    /**
     * Kept so refreshItems can hand them the latest binding lists after a fetch. Each click then
     * chooses between starting a bind and managing existing bindings.
     */
    private ThirdPartyBindAction weixinAction, qqAction, sinaAction;
    /**
     * Shared by the profile fetch (dialog type 9) and logout (type 12). onDestroy dismisses
     * whichever one is showing.
     */
    private TimeoutDialog progressDialog;
    /**
     * The whole launch extras bundle. The account-manager row stores the current user in it before
     * passing it on.
     */
    private Bundle savedState;

    /**
     * When true, an empty nickname is shown as the qid. It is read from the extras and defaults to
     * true.
     */
    private boolean useQid = true;
    /**
     * Set when credentials or the account itself changed. Both back paths then return the account
     * with RESULT_OK instead of cancelling.
     */
    private boolean dirty = false;
    /**
     * Position of the row whose editor was opened last, or -1 before any such click.
     * refreshSelectedItem repaints only this row.
     */
    private int lastClickedPosition = -1;

    /**
     * Broadcasts the account after each credential or account change so other listeners pick up
     * the new q and t.
     */
    private AccountBroadcast syncer;

    /**
     * Closes a progress dialog when its timeout fires, so a stalled request does not leave the
     * screen blocked.
     */
    private final TimeoutDialog.OnTimeoutListener dismissCallback =
            new TimeoutDialog.OnTimeoutListener() {
                @Override
                public void onTimeout(Dialog dialog) {
                    dialog.dismiss();
                }
            };

    /**
     * Runs after the avatar editor's credentials were verified and user was replaced with the
     * server's account. For a shadow or not-yet-loaded profile it refreshes the account-manager
     * thumbnails and refetches everything. Otherwise it copies the avatar URL from user into the
     * avatar row and userInfo, then redraws the list. Any exception, such as a null row from
     * items.get, is printed and the update stops there.
     */
    private void updateAvatar() {
        try {
            if (userInfo == null || userInfo.shadow) {
                setBoundAccounts(items.get(18));
                reloadUserInfo();
            } else {
                String avatarUrl = user.getAvatarUrl();
                setAvatarItem(items.get(1), avatarUrl);
                userInfo.headPic = avatarUrl;
                items.get(1).setTitle(avatarUrl);
                setBoundAccounts(items.get(18));
                recyclerView.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nickname counterpart of updateAvatar, reached after verifyCredentials succeeds for request
     * code 163. In the normal case it sets the row from user's nickname (falling back to the qid
     * per useQid) and stores the new account on idle. It repaints only the clicked row rather than
     * the whole list.
     */
    private void updateNickname() {
        try {
            if (userInfo == null || userInfo.shadow) {
                setBoundAccounts(items.get(18));
                reloadUserInfo();
            } else {
                setAccountNameItem(items.get(3), user.getNickname());
                userInfo.nickname = user.getNickname();
                syncEntriesOnIdle();
                refreshSelectedItem();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A reload happens only when user info exists and is marked shadow.
     * With no user info, or a non-shadow one, nothing is fetched.
     */
    private void reloadIfShadow() {
        if (userInfo != null && userInfo.shadow) {
            reloadUserInfo();
        }
    }

    /**
     * Defers writing user back into AccountStorage until the main looper has no pending messages.
     * It acts only when an account-manager row (18) exists. It finds the group that holds user,
     * replaces the first entry that equals it and persists that entry under its spKey. Returning
     * false removes the handler after this single run. Because the handler reads the user field
     * when it runs, several calls in a row all store the latest account.
     */
    private void syncEntriesOnIdle() {
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (items.containsKey(18)) {
                    int group = AccountStorage.getInstance(activity).getGroupIndex(user);
                    if (group != -1) {
                        for (com.qihoo360.accounts.userinfo.settings.model.AccountInfo entry : AccountStorage.getInstance(activity)
                                .getAccounts(group)) {
                            if (entry != null && entry.account.equals(user)) {
                                entry.account = user;
                                AccountStorage.getInstance(activity).updateAccount(
                                        entry.spKey, entry);
                                break;
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Dispatches on the request code each child screen was started with. Codes 161 and 163 return
     * only fresh q and t, which verifyCredentials exchanges for a full account before the row
     * changes. Codes 162 and 164–167 return the edited value itself. Codes 177–199 come from bind,
     * security and account flows and mostly refetch the profile. Results that change credentials
     * or the account set dirty; the sex, birthday, area and signature results and the third-party
     * results do not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 161:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    dirty = true;
                    // The credentials are verified under the same code, so the success callback
                    // knows to call updateAvatar.
                    String q = data.getStringExtra("qihoo_accounts_setting_q");
                    String t = data.getStringExtra("qihoo_accounts_setting_t");
                    verifyCredentials(user, q, t, 161);
                }
                break;
            case 162:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    dirty = true;
                    user.q = data.getStringExtra("qihoo_accounts_setting_q");
                    user.t = data.getStringExtra("qihoo_accounts_setting_t");
                    // editable defaults to true when the extra is missing. The row is rebuilt as
                    // non-shadow, so it stays clickable when editable.
                    String username = data.getStringExtra("qihoo_account_setting_username");
                    boolean editable = data.getBooleanExtra("qihoo_account_setting_username_edit", true);
                    setUsernameItem(items.get(2), username, editable, false);
                    if (userInfo != null) {
                        userInfo.username = username;
                        userInfo.editUsername = editable;
                    }
                    // Only the clicked row is repainted, because only its title changed.
                    refreshSelectedItem();
                    syncEntriesOnIdle();
                    // Broadcast after the local update so listeners get the new q and t.
                    syncer.sendAccountBroadcast(user);
                }
                break;
            case 163:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    dirty = true;
                    String q = data.getStringExtra("qihoo_accounts_setting_q");
                    String t = data.getStringExtra("qihoo_accounts_setting_t");
                    verifyCredentials(user, q, t, 163);
                }
                break;
            case 164:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing extra gives 0, which setSexItem shows as an empty title.
                    int sex = data.getIntExtra("qihoo_account_setting_sex", 0);
                    setSexItem(items.get(4), sex);
                    if (userInfo != null) {
                        userInfo.sex = sex;
                    }
                    refreshSelectedItem();
                }
                break;
            case 165:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String birthday = data.getStringExtra("qihoo_account_setting_birthday");
                    setBirthdayItem(items.get(5), birthday);
                    if (userInfo != null) {
                        userInfo.birthday = birthday;
                    }
                    refreshSelectedItem();
                }
                break;
            case 166:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String areaCode = data.getStringExtra("qihoo_account_setting_area");
                    // Missing province or city extras are stored as -1, the same value the area
                    // listener sends when no profile is loaded.
                    int province = data.getIntExtra("qihoo_account_setting_province", -1);
                    int city = data.getIntExtra("qihoo_account_setting_city", -1);
                    setTextValue(items.get(6), areaCode);
                    if (userInfo != null) {
                        userInfo.areaCode = areaCode;
                        userInfo.province = province;
                        userInfo.city = city;
                    }
                    refreshSelectedItem();
                }
                break;
            case 167:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String signature = data.getStringExtra("qihoo_account_setting_signature");
                    setSignatureItem(items.get(7), signature);
                    if (userInfo != null) {
                        userInfo.sign = signature;
                    }
                    refreshSelectedItem();
                }
                break;
            case 177:
                // Bind-mobile result: 2834 delivers a complete account that replaces user, while 1
                // delivers only new Q and T to patch into it. Both paths refetch, store and
                // broadcast.
                if (resultCode == 2834) {
                    if (data != null) {
                        dirty = true;
                        user = data.getParcelableExtra("qihoo_account_user_info");
                        reloadUserInfo();
                        syncEntriesOnIdle();
                        syncer.sendAccountBroadcast(user);
                    }
                } else if (resultCode == 1 && data != null) {
                    dirty = true;
                    user.q = data.getStringExtra("Q");
                    user.t = data.getStringExtra("T");
                    reloadUserInfo();
                    syncEntriesOnIdle();
                    syncer.sendAccountBroadcast(user);
                }
                break;
            case 178:
                if (resultCode == 1 && data != null) {
                    dirty = true;
                    user.q = data.getStringExtra("Q");
                    user.t = data.getStringExtra("T");
                    reloadUserInfo();
                    syncEntriesOnIdle();
                    syncer.sendAccountBroadcast(user);
                }
                break;
            // Third-party bind screens for weixin, QQ and Sina: a refetch is enough, because
            // refreshItems passes the new binding lists to the matching actions and row titles.
            case 179:
            case 180:
            case 181:
                if (resultCode == Activity.RESULT_OK) {
                    reloadUserInfo();
                }
                break;
            case 182:
                // From the account manager: 10 means the account was logged out. RESULT_OK carries
                // the account to show next under "data", which replaces user before the refetch.
                if (resultCode == 10) {
                    finishWithLogout();
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    dirty = true;
                    user = data.getParcelableExtra("data");
                    reloadUserInfo();
                }
                break;
            case 193:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        dirty = true;
                        user = data.getParcelableExtra("data");
                        reloadUserInfo();
                        syncEntriesOnIdle();
                        syncer.sendAccountBroadcast(user);
                    }
                } else if (resultCode == 1 && data != null) {
                    dirty = true;
                    user.q = data.getStringExtra("Q");
                    user.t = data.getStringExtra("T");
                    // After a password change only a shadow profile is refetched. A normal profile
                    // keeps its rows and only takes the new credentials.
                    reloadIfShadow();
                    syncEntriesOnIdle();
                    syncer.sendAccountBroadcast(user);
                }
                break;
            case 194:
                if (resultCode == 1 && data != null) {
                    dirty = true;
                    String q = data.getStringExtra("Q");
                    String t = data.getStringExtra("T");
                    // Empty Q or T leaves user untouched, although dirty is already set.
                    if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
                        user.q = q;
                        user.t = t;
                        reloadIfShadow();
                        syncEntriesOnIdle();
                        syncer.sendAccountBroadcast(user);
                    }
                }
                break;
            case 195:
                // 密保验证结果
                if (resultCode == 1 && data != null) {
                    dirty = true;
                    String q = data.getStringExtra("Q");
                    String t = data.getStringExtra("T");
                    if (!TextUtils.isEmpty(q) && !TextUtils.isEmpty(t)) {
                        user.q = q;
                        user.t = t;
                        reloadUserInfo();
                        syncEntriesOnIdle();
                        syncer.sendAccountBroadcast(user);
                    }
                }
                break;
            case 196:
                // Result 1 from the account-cancellation page clears the profile and closes with
                // the logout flag.
                if (resultCode == 1) {
                    finishWithLogout();
                }
                break;
            case 197:
                // Change-mobile result: only 2834 with data is handled, and the returned account
                // replaces user.
                if (resultCode == 2834 && data != null) {
                    dirty = true;
                    user = data.getParcelableExtra("qihoo_account_user_info");
                    reloadUserInfo();
                    syncEntriesOnIdle();
                    syncer.sendAccountBroadcast(user);
                }
                break;
            // Bind-email (199) and modify-email (198) results share one path, since both return
            // new credentials and the login email.
            case 198:
            case 199:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    dirty = true;
                    user.q = data.getStringExtra("qihoo_accounts_setting_q");
                    user.t = data.getStringExtra("qihoo_accounts_setting_t");
                    String loginEmail = data.getStringExtra("qihoo_account_setting_loginemail");
                    if (userInfo != null) {
                        userInfo.loginEmail = loginEmail;
                    }
                    refreshSelectedItem();
                    syncEntriesOnIdle();
                    syncer.sendAccountBroadcast(user);
                    // The refetch runs last, so any server value overwrites the local email set
                    // above once it arrives.
                    reloadUserInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * System back returns the account when dirty. Otherwise the default behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (dirty) {
            finishWithResult();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parser must exist before readArguments, which fills items and groups from it.
        // readArguments must run before initList, whose buildGroups needs them. The adapter
        // and recycler must exist before reloadUserInfo, since a successful fetch calls
        // refreshItems.
        super.onCreate(savedInstanceState);
        // Each step depends on the one before it: the parser must exist before readArguments, the
        // item data before initList, and the list before the first fetch.
        setContentView(R.layout.activity_account_settings_main);
        initTitleBar();
        parser = new SettingItemList();
        syncer = AccountBroadcast.getInstance(this);
        readArguments(getIntent().getExtras());
        initList();
        ProvinceHelper.getInstance(getApplicationContext()).load("", false);
        reloadUserInfo();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog may still be showing when the activity goes away, so it is dismissed
        // before super.onDestroy.
        DialogUtils.dismissSafely(progressDialog);
        super.onDestroy();
    }

    /**
     * 获取Item标题，如果是shadow用户，返回绑定手机号码的标题
     *
     * @param resId 目标title的id
     */
    private String getItemTitle(int resId) {
        String title = getResourceString(resId);
        // A shadow profile replaces every caller's title with the bind-mobile title. For example,
        // opening login records, security check, close account or password change on a shadow
        // account all show that same heading.
        if (userInfo != null && userInfo.shadow) {
            title = getResourceString(R.string.qihoo_accounts_webview_bindmobile);
        }
        return title;
    }


    /**
     * Null rows are ignored, so callers can pass items.get results without checking them.
     */
    private void setItemText(PickerBuilder builder, String text) {
        if (builder != null) {
            builder.setTitle(text);
        }
    }

    /**
     * With useQid on, a null or empty nickname is replaced by the qid. For example, nickname ""
     * and qid "123" give the title "123". With useQid off, the nickname is shown as given, even
     * when empty.
     */
    private void setAccountNameItem(PickerBuilder builder, String nickname) {
        if (builder != null) {
            if (useQid) {
                if (TextUtils.isEmpty(nickname)) {
                    nickname = user.qid;
                }

                builder.setTitle(nickname);
            } else {
                builder.setTitle(nickname);
            }
        }
    }

    /**
     * Starts a new profile fetch for the current user. onStart shows progress dialog type 9 with
     * the timeout callback. On success the JSON replaces userInfo and every row is rewritten. On
     * error the dialog closes, the server message is shown, and the previous userInfo and rows
     * stay as they were.
     */
    private void reloadUserInfo() {
        loader = new UserInfoFetcher();
        loader.fetchUserInfo(this, user, 1, new UserInfoFetcher.UserInfoCallback() {
            @Override
            public void onStart() {
                progressDialog = DialogManager.getInstance().showDialog(
                        activity, 9, dismissCallback);
            }

            @Override
            public void onSuccess(JSONObject object) {
                DialogUtils.dismissSafely(activity, progressDialog);
                userInfo = new UserInfo(object);
                refreshItems(userInfo);
            }

            @Override
            public void onError(int what, int type, String message, RpcResponse response) {
                DialogUtils.dismissSafely(activity, progressDialog);
                MessageHelper.getInstance().show(activity, message);
            }
        });
    }

    /**
     * Registers the three holder types that buildGroups refers to by number: 1 image, 2 text, 3
     * button. It then wraps the layout's RecyclerView with layout type 1 and fills it. adapter
     * must be set before buildGroups, which calls it.
     */
    private void initList() {
        adapter = new SettingRecyclerView(this);
        adapter.addViewType(1, R.layout.setting_list_item_image, SettingItemImageHolder.class);
        adapter.addViewType(2, R.layout.setting_list_item_text, SettingItemTextHolder.class);
        adapter.addViewType(3, R.layout.setting_list_item_button, SettingItemButtonHolder.class);
        SettingsRecyclerView.Builder builder = new SettingsRecyclerView.Builder();
        builder.setRecyclerView((RecyclerView) findViewById(R.id.recycler_view));
        builder.setAdapter(adapter);
        builder.setLayoutType(1);
        recyclerView = builder.build(this);
        buildGroups();
    }

    /**
     * Runs only from initList, which runs before the first fetch. userInfo is therefore null at
     * this point in onCreate.
     */
    private void buildGroups() {
        // Nothing is built until both the item map and the groups are non-empty.
        // adapter.clearSections() runs only after this check.
        if (items == null || items.size() == 0 || groups == null || groups.size() == 0) {
            return;
        }

        adapter.clearSections();

        // Sections are keyed "group_0", "group_1" and so on, in the order the parser produced
        // them.
        for (int i = 0; i < groups.size(); i++) {
            String key = "group_" + i;
            ArrayList<PickerBuilder> builders = groups.get(i);
            // builder is final because listeners capture it. The nickname listener reads getTitle
            // when clicked, so it sends the current title, not the one shown at build time.
            for (final PickerBuilder builder : builders) {
                // 按item类型绑定点击动作，并以对应的holder类型(1图片/2文本/3按钮)加入列表
                switch (builder.getStyle()) {
                    case 1: {
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                lastClickedPosition = position;
                                AccountSettingsNavigator.openAvatarEditor(
                                        activity, user.q, user.t, 161);
                            }
                        });

                        // The second argument is the holder type registered in initList: 1
                        // image, 2 text, 3 button. Style 18 also uses the image holder.
                        adapter.addItem(key, 1, builder);
                    }
                    break;
                    case 2:
                        // The username captured here is the title at build time. setUsernameItem
                        // later swaps in a new UsernameAction, or none, once the profile is known.
                        builder.setListener(new UsernameAction(builder.getTitle()));
                        adapter.addItem(key, 2, builder);
                        break;
                    case 3: {
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                lastClickedPosition = position;
                                AccountSettingsNavigator.openNicknameEditor(
                                        activity, user.q, user.t, builder.getTitle(), 163);
                            }
                        });

                        adapter.addItem(key, 2, builder);
                    }
                    break;
                    case 4:
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                lastClickedPosition = position;
                                // With no profile loaded yet, the sex editor opens with 0.
                                int sex = userInfo == null ? 0 : userInfo.sex;
                                AccountSettingsNavigator.openSexEditor(
                                        activity, user.qid, user.q, user.t, sex, 164);
                            }
                        });
                        adapter.addItem(key, 2, builder);
                        break;
                    case 5:
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                lastClickedPosition = position;
                                String date = userInfo == null ? "" : userInfo.birthday;
                                AccountSettingsNavigator.openBirthdayEditor(
                                        activity, user.qid, user.q, user.t, date, 165);
                            }
                        });
                        adapter.addItem(key, 2, builder);
                        break;
                    case 6:
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                lastClickedPosition = position;
                                // -1 for both values is sent when no profile is loaded.
                                int province = -1;
                                int city = -1;
                                if (userInfo != null) {
                                    province = userInfo.province;
                                    city = userInfo.city;
                                }
                                AccountSettingsNavigator.openAreaEditor(
                                        activity, user.qid, user.q, user.t, province, city, 166);
                            }
                        });
                        adapter.addItem(key, 2, builder);
                        break;
                    case 7:
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                lastClickedPosition = position;
                                String signature = userInfo == null ? "" : userInfo.sign;
                                AccountSettingsNavigator.openSignatureEditor(
                                        activity, user.qid, user.q, user.t, signature, 167);
                            }
                        });
                        adapter.addItem(key, 2, builder);
                        break;
                    // Style 8 gets a text row with no click action, and refreshItems never changes
                    // its title.
                    case 8:
                        adapter.addItem(key, 2, builder);
                        break;
                    case 9:
                        builder.setListener(new MobileAction());
                        adapter.addItem(key, 2, builder);
                        break;
                    case 10:
                        builder.setListener(new LoginEmailAction());
                        adapter.addItem(key, 2, builder);
                        break;
                    case 11:
                        // userInfo is still null during onCreate, so the bindings start as null. A
                        // click before the first fetch completes therefore starts the bind flow,
                        // until refreshItems calls setBindings.
                        weixinAction = new ThirdPartyBindAction(
                                "weixin", userInfo != null ? userInfo.weixinBinds : null,
                                179);
                        builder.setListener(weixinAction);
                        adapter.addItem(key, 2, builder);
                        break;
                    case 12:
                        qqAction = new ThirdPartyBindAction(
                                "qq", userInfo != null ? userInfo.qqBinds : null,
                                180);
                        builder.setListener(qqAction);
                        adapter.addItem(key, 2, builder);
                        break;
                    case 13:
                        sinaAction = new ThirdPartyBindAction(
                                "Sina", userInfo != null ? userInfo.sinaBinds : null,
                                181);
                        builder.setListener(sinaAction);
                        adapter.addItem(key, 2, builder);
                        break;
                    case 14: {
                        builder.setListener(new ModifyPasswordAction());
                        adapter.addItem(key, 2, builder);
                    }
                    break;
                    case 15: {
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                // These pages do not record lastClickedPosition. Their results
                                // (194–196) refetch or finish instead of repainting one row.
                                String title = getItemTitle(R.string.qihoo_accounts_setting_login_records);
                                AccountSettingsNavigator.openLoginRecord(
                                        activity, title, user.qid, user.q, user.t, 194);
                            }
                        });
                        adapter.addItem(key, 2, builder);
                    }
                    break;
                    case 16: {
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                String title = getItemTitle(R.string.qihoo_accounts_setting_security_check);
                                AccountSettingsNavigator.openAccountVerification(
                                        activity, title, user.qid, user.q, user.t, 195);
                            }
                        });
                        adapter.addItem(key, 2, builder);
                    }
                    break;
                    case 17: {
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                String title = getItemTitle(R.string.qihoo_accounts_setting_close_account);
                                AccountSettingsNavigator.openCancellation(
                                        activity, title, user.qid, user.q, user.t, 196);
                            }
                        });
                        adapter.addItem(key, 2, builder);
                    }
                    break;
                    case 18: {
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                // The current user is written into the launch bundle so the
                                // account manager gets the latest account, not the one the screen
                                // was opened with.
                                savedState.putParcelable("qihoo_accounts_qihoo_account", user);
                                AccountSettingsNavigator.openAccountManager(
                                        activity, savedState, user, 182);
                            }
                        });

                        adapter.addItem(key, 1, builder);
                    }
                    break;
                    case 19: {
                        builder.setListener(new OnSelectListener() {
                            @Override
                            public void onSelected(int position) {
                                // The only button-holder row: clicking it logs the account out.
                                showDeleteAccountDialog();
                            }
                        });
                        adapter.addItem(key, 3, builder);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The title-bar back arrow mirrors onBackPressed when dirty. When not dirty it returns
     * RESULT_CANCELED with no data rather than running the default back behaviour.
     */
    private void initTitleBar() {
        TopBarHelper helper = new TopBarHelper(
                this, findViewById(R.id.qihoo_accounts_top_title_layout));
        helper.setTitleRes(R.string.qihoo_accounts_setting_title);
        helper.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dirty) {
                    finishWithResult();
                } else {
                    setResultAndFinish(RESULT_CANCELED, null);
                }
            }
        });
    }

    /**
     * Logs the current user out with progress dialog type 12. onSuccess switches to the UI thread
     * before dismissing the dialog and finishing with the logout flag. onError dismisses the
     * dialog and shows the message directly. shouldRetry returning false tells the helper not to
     * retry.
     */
    private void showDeleteAccountDialog() {
        new LogoutHelper().logout(activity, user, new LogoutHelper.LogoutListener() {
            @Override
            public void onBegin() {
                progressDialog = DialogManager.getInstance().showDialog(
                        activity, 12, dismissCallback);
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissSafely(activity, progressDialog);
                        finishWithLogout();
                    }
                });
            }

            @Override
            public void onError(int what, int type, String message, RpcResponse response) {
                DialogUtils.dismissSafely(activity, progressDialog);
                MessageHelper.getInstance().show(activity, message);
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }
        });
    }

    /**
     * Does nothing until some row has been clicked. It repaints only that row, which is enough
     * when one editor changed one title.
     */
    private void refreshSelectedItem() {
        if (lastClickedPosition >= 0) {
            adapter.notifyItemChanged(lastClickedPosition);
        }
    }

    /**
     * 清除用户信息，并返回登出结果
     */
    private void finishWithLogout() {
        if (userInfo != null) {
            userInfo.clear();
        }
        // When userInfo is null, refreshItems returns at once, so the rows keep their old titles
        // while the activity finishes.
        refreshItems(userInfo);
        Intent intent = new Intent();
        intent.putExtra("qihoo_account_setting_logout", true);
        setResultAndFinish(RESULT_OK, intent);
    }

    /**
     * Returns the possibly replaced account under "data" with RESULT_OK. Both back paths use it
     * when dirty.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("data", user);
        setResultAndFinish(RESULT_OK, intent);
    }

    /**
     * Stores the avatar URL as the row title; the image holder is the only one these rows use.
     */
    private void setAvatarItem(PickerBuilder builder, String path) {
        if (builder != null) {
            builder.setTitle(path);
        }
    }

    private void setSignatureItem(PickerBuilder builder, String signature) {
        if (builder != null) {
            builder.setTitle(signature);
        }
    }

    private void setBirthdayItem(PickerBuilder builder, String birthday) {
        if (builder != null) {
            builder.setTitle(birthday);
        }
    }


    /**
     * The account goes under the same key readArguments reads. The optional bundle is merged
     * afterwards, so an entry in it with that key would replace the account.
     */
    public static void launch(Activity activity, AccountInfo user, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, QihooAccountSettingsActivity.class);
        intent.putExtra("qihoo_accounts_qihoo_account", user);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 读取argument，获取登陆数据
     */
    @SuppressWarnings("unchecked")
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            savedState = bundle;
            user = bundle.getParcelable("qihoo_accounts_qihoo_account");
            ArrayList list = (ArrayList) bundle.getSerializable("qihoo_accounts_setting_list_items");
            // groups comes from the parser, and the keyed map and flat list are read from the
            // parser only after this call.
            groups = parser.createItemGroups(list);

            useQid = bundle.getBoolean("qihoo_account_setting_nickname_qid", true);
            items = parser.getItemMap();
            itemList = parser.getItems();
        }
    }

    /**
     * 刷新对应item信息
     */
    private void refreshItems(UserInfo info) {
        if (info == null) {
            return;
        }

        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        for (PickerBuilder builder : itemList) {
            int style = builder.getStyle();
            switch (style) {
                case 1:
                    setAvatarItem(builder, info.headPic);
                    break;
                case 2:
                    setUsernameItem(builder, info.username, info.editUsername, info.shadow);
                    break;
                case 3:
                    setAccountNameItem(builder, info.nickname);
                    break;
                case 4:
                    setSexItem(builder, info.sex);
                    break;
                case 5:
                    builder.setTitle(info.birthday);
                    break;
                case 6:
                    setTextValue(builder, info.areaCode);
                    break;
                case 7:
                    setSignatureItem(builder, info.sign);
                    break;
                case 9:
                    setItemText(builder, info.mobile);
                    break;
                case 10:
                    builder.setTitle(info.loginEmail);
                    break;
                case 11:
                    // Updating the action as well as the title makes the next click choose bind or
                    // manage from the fresh list.
                    weixinAction.setBindings(info.weixinBinds);
                    setBindingItem(builder, info.weixinBinds);
                    break;
                case 12:
                    qqAction.setBindings(info.qqBinds);
                    setBindingItem(builder, info.qqBinds);
                    break;
                case 13:
                    sinaAction.setBindings(info.sinaBinds);
                    setBindingItem(builder, info.sinaBinds);
                    break;
                case 18:
                    setBoundAccounts(builder);
                    break;
                default:
                    break;
            }
        }
        recyclerView.refresh();
    }

    /**
     * Called from refreshItems with the profile's shadow flag, and from the username result with
     * shadow false. A new UsernameAction is attached so the editor opens with the name just set.
     */
    private void setUsernameItem(PickerBuilder builder, String text, boolean editable, boolean shadow) {
        if (builder != null) {
            builder.setTitle(text);
            // Only a non-shadow user whose name is editable gets a clickable item. Otherwise the
            // listener is removed and the item is marked read-only.
            if (!shadow && editable) {
                builder.setReadOnly(false);
                builder.setListener(new UsernameAction(text));
            } else {
                builder.setReadOnly(true);
                builder.setListener(null);
            }

        }
    }

    /**
     * 1 shows the male label and 2 the female label. Any other value, including the default 0,
     * clears the title.
     */
    private void setSexItem(PickerBuilder builder, int sex) {
        if (builder != null) {
            if (sex == 1)
                builder.setTitle(getResourceString(R.string.qihoo_accounts_setting_sex_male));
            else if (sex == 2)
                builder.setTitle(getResourceString(R.string.qihoo_accounts_setting_sex_female));
            else
                builder.setTitle("");
        }
    }

    private void setTextValue(PickerBuilder builder, String value) {
        if (builder != null) {
            builder.setTitle(value);
        }
    }

    /**
     * The title depends on how many accounts are bound. None gives an empty title; exactly one
     * gives its mBindUsername, for example a single weixin binding shows that account's name. Two
     * or more show the generic bind-list label.
     */
    private void setBindingItem(PickerBuilder builder, ArrayList<BindAuthModel> bindings) {
        if (builder == null) {
            return;
        }

        if (bindings == null || bindings.isEmpty()) {
            builder.setTitle("");
        } else if (bindings.size() > 1) {
            builder.setTitle(getResourceString(R.string.qihoo_accounts_setting_item_bind_list));
        } else {
            builder.setTitle(bindings.get(0).mBindUsername);
        }
    }

    /**
     * One instance per provider, each with its own request code (179, 180, 181) so
     * onActivityResult can refetch the profile afterwards. With no bindings it starts the
     * full-page bind flow. With existing bindings it opens the manager, passing the current list.
     */
    private class ThirdPartyBindAction implements OnSelectListener {
        String provider;
        ArrayList<BindAuthModel> bindings;
        int requestCode;

        public ThirdPartyBindAction(String provider,
                                    ArrayList<BindAuthModel> bindings,
                                    int requestCode) {
            this.provider = provider;
            this.bindings = bindings;
            this.requestCode = requestCode;
        }

        public void setBindings(ArrayList<BindAuthModel> bindings) {
            this.bindings = bindings;
        }

        @Override
        public void onSelected(int position) {
            if (bindings == null || bindings.isEmpty()) {
                LoginPageArgs args = new LoginPageArgs();
                args.setFullPage(true);
                args.setHideCloseImg(true);
                Bundle bundle = args.build();

                AccountPageLauncher.startAuthBind(
                        activity, bundle, provider, user.q, user.t, requestCode);
            } else {
                AccountSettingsNavigator.openAuthManager(
                        activity, provider, bindings, user.q, user.t, requestCode);
            }
        }
    }

    /**
     * Holds the name shown when the listener was attached, so the username editor opens with it
     * and returns under code 162.
     */
    private class UsernameAction implements OnSelectListener {
        String username;

        UsernameAction(String username) {
            this.username = username;
        }

        @Override
        public void onSelected(int position) {
            lastClickedPosition = position;
            AccountSettingsNavigator.openUsernameEditor(activity,
                    user.q, user.t, username, 162);
        }
    }

    /**
     * No profile or no mobile starts binding (result 177) with the close icon shown. An existing
     * number starts the change-mobile flow (result 197), passing the current number.
     */
    private class MobileAction implements OnSelectListener {

        @Override
        public void onSelected(int position) {
            lastClickedPosition = position;
            if (userInfo == null || TextUtils.isEmpty(userInfo.mobile)) {
                LoginPageArgs args = new LoginPageArgs();
                args.setFullPage(true);
                args.setHideCloseImg(false);
                Bundle bundle = args.build();
                AccountPageLauncher.startBindMobile(activity, bundle,
                        177, user.q, user.t);
            } else {
                LoginPageArgs args = new LoginPageArgs();
                args.setFullPage(true);
                args.setHideCloseImg(true);
                Bundle bundle = args.build();
                AccountPageLauncher.startChangeBindMobile(activity, bundle,
                        null, 197, user.q, user.t, userInfo.mobile);
            }
        }
    }

    /**
     * No profile or no email starts binding (result 199). Otherwise modify-email (result 198)
     * opens with the current address. Both hide the close icon.
     */
    private class LoginEmailAction implements OnSelectListener {
        @Override
        public void onSelected(int position) {
            if (userInfo == null || TextUtils.isEmpty(userInfo.loginEmail)) {
                LoginPageArgs args = new LoginPageArgs();
                args.setFullPage(true);
                args.setHideCloseImg(true);
                Bundle bundle = args.build();
                AccountPageLauncher.startBindEmail(activity, bundle,
                        199, user.qid, user.q, user.t);
            } else {
                LoginPageArgs args = new LoginPageArgs();
                args.setFullPage(true);
                args.setHideCloseImg(true);
                Bundle bundle = args.build();
                AccountPageLauncher.startModifyEmail(activity, bundle,
                        198, user.qid, user.q, user.t,
                        userInfo.loginEmail);
            }
        }
    }

    /**
     * Before the profile is loaded, the navigator's page opens with a shadow-aware title.
     * Afterwards the launcher's page opens with the known mobile and email. Both report back under
     * code 193.
     */
    private class ModifyPasswordAction implements OnSelectListener {
        @Override
        public void onSelected(int position) {
            if (userInfo == null) {
                String title = getItemTitle(R.string.qihoo_accounts_setting_modify_password);
                AccountSettingsNavigator.openPasswordChange(
                        activity, title, user.qid, user.q, user.t, 193);
            } else {
                LoginPageArgs args = new LoginPageArgs();
                args.setFullPage(true);
                args.setHideCloseImg(true);
                Bundle bundle = args.build();
                AccountPageLauncher.startModifyPassword(
                        activity, bundle, 193,
                        user.qid, user.q, user.t, userInfo.mobile, userInfo.loginEmail);
            }
        }
    }

    /**
     * Rewrites every stored entry equal to user with the current user, and collects avatar URLs
     * for the first four entries in the group. For example, a group of six accounts gives four
     * URLs. When user belongs to no group, the row is left untouched. Unlike syncEntriesOnIdle,
     * this runs immediately and checks every entry.
     */
    private void setBoundAccounts(PickerBuilder builder) {
        if (builder == null) {
            return;
        }

        int group = AccountStorage.getInstance(this).getGroupIndex(user);
        if (group != -1) {
            ArrayList<String> accounts = new ArrayList<String>();
            ArrayList<com.qihoo360.accounts.userinfo.settings.model.AccountInfo> lists = AccountStorage.getInstance(this).getAccounts(group);
            for (int i = 0; i < lists.size(); i++) {
                com.qihoo360.accounts.userinfo.settings.model.AccountInfo account = lists.get(i);
                if (account.account.equals(user)) {
                    account.account = user;
                    AccountStorage.getInstance(this).updateAccount(
                            account.spKey, account);
                }

                // 只取前4个账号的头像显示
                if (i < 4) {
                    accounts.add(account.account.getAvatarUrl());
                }
            }

            builder.setAvatarUrls(accounts);
        }
    }

    /**
     * Exchanges the q and t returned by the avatar or nickname editor for a full account through
     * LoginRpcTask. On success the returned account replaces user before updateAvatar (161) or
     * updateNickname (163) reads from it. The account is then broadcast; other request codes only
     * broadcast.
     */
    private void verifyCredentials(final AccountInfo account, String q,
                                   String t, final int requestCode) {
        new LoginRpcTask(this, AppConfig.getInstance(), new UserInfoCallback() {
            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onSuccess(LoginResult obj) {
                user = obj.getData();
                switch (requestCode) {
                    case 161:
                        updateAvatar();
                        break;
                    case 163:
                        updateNickname();
                        break;
                }

                syncer.sendAccountBroadcast(user);
            }

            @Override
            public void onFail(int errorType, int code, String msg) {

            }

            @Override
            public void onError(int errorType, int code, String msg) {

            }
        }).execute(account.getAccount(), q, t);
    }

}
