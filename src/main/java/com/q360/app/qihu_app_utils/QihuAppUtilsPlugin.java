/*
 * Bridges Flutter's Dart side to an account SDK over the "qihu_app_utils" method channel. Dart
 * calls arrive in onMethodCall, which starts init, login, settings, avatar, nickname and refresh
 * flows and replies at once. Their outcomes come back later as separate invokeMethod calls such as
 * onLoginSuccess or onUserInfoChanged, sent through the static channel. Static fields are shared
 * by the plugin instance, its nested listeners and RouterActivity: the channel and application
 * context are set when the plugin attaches to the engine, the activity while it is attached to
 * one, and the broadcast receiver only after "init". Successful logins, refreshes and account
 * broadcasts store the account JSON in default shared preferences, and openSettingPage reads it
 * back from there.
 */
package com.q360.app.qihu_app_utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import app.qos.AccountInfo;
import app.account.request.RefreshUser;
import app.account.request.callback.IRefreshListener;
import app.account.request.model.LoginResult;
import app.account.request.model.ResultData;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.RpcResponse;
import com.qihoo360.accounts.ui.base.BasePageActivity;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.account.NicknameModifier;
import com.qihoo360.accounts.userinfo.settings.AccountSettingsNavigator;
import com.qihoo360.accounts.userinfo.settings.SettingListBuilder;
import com.qihoo360.accounts.userinfo.settings.storage.AccountBroadcast;
import com.qihoo360.accounts.userinfo.settings.storage.AccountCodec;

import com.q360.app.qihu_app_utils.auth.QuickLoginHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QihuAppUtilsPlugin implements FlutterPlugin, ActivityAware, MethodCallHandler,
        PluginRegistry.ActivityResultListener {
    /**
     * Null until "init" registers it; unregisterAccountReceiver sets it back to null, while
     * broadcastHelper keeps its last instance.
     */
    private static AccountChangeReceiver accountReceiver;
    private static AccountBroadcast broadcastHelper;
    /**
     * Application context from the engine binding; saveAccount and loadSavedAccount use it for the
     * default preferences.
     */
    private static Context appContext;
    /**
     * Current host activity, or null between onDetachedFromActivity and the next attach.
     * jumpToLogin, openModifyAvatar and openUserInfo pass whatever value it holds at call time.
     */
    private static Activity activity;
    /**
     * Static so that the nested listener classes, the anonymous callbacks and RouterActivity's
     * calls to the static notify methods can reach Dart without an instance. Replaced on each
     * onAttachedToEngine.
     */
    private static MethodChannel channel;

    /**
     * Callback for invokeMethod calls to Dart. Whatever the Dart handler returns is discarded;
     * eventName is stored but not read.
     */
    private static class ChannelResult implements MethodChannel.Result {

        private String eventName;

        public ChannelResult(String name) {
            this.eventName = name;
        }

        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    }

    /**
     * Page callback passed to the settings page by openSettingPage. Each handler forwards the SDK
     * outcome to Dart and returns false.
     */
    public static class AccountLoginListener implements PageCallback {

        /**
         * Sends only the error text to Dart as onLoginError; errType and errCode are dropped.
         */
        @Override
        public boolean handleCode(int errType, int errCode, String errMsg) {
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("errorMessage", errMsg);
                ChannelResult channelResult = new ChannelResult("onLoginError");
                // Any exception here is printed and swallowed, including one from a channel that
                // was never created, and the handler still returns false.
                channel.invokeMethod("onLoginError", params, channelResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean handleResult(BasePageActivity appViewActivity, ResultData result) {
            try {
                // The cast expects a LoginResult. Any other type throws ClassCastException, which
                // the catch swallows, so Dart gets no event.
                LoginResult userInfo = (LoginResult) result;
                // The account is saved with a synchronous commit before Dart is notified, so the
                // stored account is already current when onLoginSuccess arrives.
                QihuAppUtilsPlugin.saveAccount(userInfo.getData());
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("qid", userInfo.qid);
                params.put("q", userInfo.qCookie);
                params.put("t", userInfo.tCookie);
                params.put("avatarUrl", userInfo.avatarUrl);
                // The flag is passed through as LoginResult holds it; the broadcast path instead
                // converts a text flag to a boolean.
                params.put("avatarFlag", userInfo.avatarFlag);
                params.put("userName", userInfo.username);
                params.put("nickName", userInfo.nickname);
                ChannelResult channelResult = new ChannelResult("onLoginSuccess");
                channel.invokeMethod("onLoginSuccess", params, channelResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Reports the error text as onRegisterError, using the same message-only payload as
         * handleCode.
         */
        @Override
        public boolean handleErrorCode(int errType, int errCode, String errMsg) {
            try {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("errorMessage", errMsg);
                ChannelResult channelResult = new ChannelResult("onRegisterError");
                channel.invokeMethod("onRegisterError", params, channelResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Unlike handleResult, this sends the whole account as one JSON string under "account" in
         * onRegisterSuccess, not as separate fields.
         */
        @Override
        public boolean handleErrorResult(BasePageActivity appViewActivity, ResultData result) {
            try {
                LoginResult userInfo = (LoginResult) result;
                Map<String, Object> params = new HashMap<String, Object>();
                AccountInfo account = userInfo.getData();

                QihuAppUtilsPlugin.saveAccount(account);
                params.put("account", account.toJson().toString());
                ChannelResult channelResult = new ChannelResult("onRegisterSuccess");
                channel.invokeMethod("onRegisterSuccess", params, channelResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Registered by "init" for account-change broadcasts. It decodes the account from the intent
     * extra, saves it and forwards its fields to Dart as onUserInfoChanged, using the same keys as
     * the login and refresh paths.
     */
    private static class AccountChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String accountStr = "";
            if (intent != null) {
                try {
                    // The extra key comes from the same AccountBroadcast instance that registered
                    // this receiver. If reading it throws, the empty default is what decodeAccount
                    // receives.
                    accountStr = intent.getStringExtra(broadcastHelper.getExtraKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                AccountInfo result = null;
                result = AccountCodec.decodeAccount(context, accountStr);
                QihuAppUtilsPlugin.saveAccount(result);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("qid", result.qid);
                params.put("q", result.q);
                params.put("t", result.t);
                params.put("avatarUrl", result.getAvatarUrl());
                // The flag arrives as text and becomes a boolean: "1" gives true, and any other
                // integer, such as "0", gives false.
                int avatarFlag = Integer.parseInt(result.getAvatarFlag());
                params.put("avatarFlag", avatarFlag == 1 ? true : false);
                params.put("userName", result.getUsername());
                params.put("nickName", result.getNickname());
                ChannelResult channelResult = new ChannelResult("onUserInfoChanged");
                channel.invokeMethod("onUserInfoChanged", params, channelResult);
            }
        }
    }
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // This name must match the MethodChannel name used on the Dart side.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "qihu_app_utils");
        channel.setMethodCallHandler(this);
        appContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Also drops the account receiver, so broadcasts stop being forwarded once the engine
        // detaches.
        channel.setMethodCallHandler(null);
        unregisterAccountReceiver();
    }

    /**
     * Does nothing before "init" or after an earlier call, because accountReceiver is null then.
     * If unregistering throws, the exception is printed and the receiver is still dropped.
     */
    private static void unregisterAccountReceiver() {
        if (broadcastHelper != null && accountReceiver != null) {
            try {
                broadcastHelper.unregisterReceiver(accountReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            accountReceiver = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Handled methods reply with a null success; their outcomes reach Dart later as separate
        // calls. Only unknown method names get notImplemented.
        switch (call.method) {
            // init runs QuickLoginHelper.init with src and app_secret before
            // registerAuthPlatforms. Keys missing from the call's arguments arrive as null.
            case "init":
                String src = call.<String> argument("src");
                String app_secret = call.<String> argument("app_secret");
                QuickLoginHelper.init(appContext, src, app_secret);
                String wx_app_id = call.<String> argument("wx_app_id");
                String ct_app_id = call.<String> argument("ct_app_id");
                String ct_app_secret = call.<String> argument("ct_app_secret");
                String cm_app_id = call.<String> argument("cm_app_id");
                String cm_app_key = call.<String> argument("cm_app_key");
                String cu_app_id = call.<String> argument("cu_app_id");
                String cu_app_secret = call.<String> argument("cu_app_secret");
                QuickLoginHelper.registerAuthPlatforms(appContext, wx_app_id, cm_app_id, cm_app_key, ct_app_id,
                        ct_app_secret, cu_app_id, cu_app_secret);
                // broadcastHelper and accountReceiver exist only after "init". Calling init again
                // unregisters the earlier receiver before registering a new one.
                unregisterAccountReceiver();
                // Obtained with the application context, so the registration is not tied to the
                // current activity.
                broadcastHelper = AccountBroadcast.getInstance(appContext);
                accountReceiver = new AccountChangeReceiver();
                broadcastHelper.registerReceiver(accountReceiver);
                break;
            // Starts phone login on the current activity. Its outcome does not come back through
            // this reply.
            case "jumpToLogin":
                String user_url = call.<String> argument("user_url");
                String privacy_url = call.<String> argument("privacy_url");
                String sub_title = call.<String> argument("sub_title");
                QuickLoginHelper.startPhoneLogin(activity, user_url, privacy_url, sub_title);
                break;
            // Opens settings from the account stored in preferences. With no stored account
            // nothing opens, yet Dart still gets a success reply.
            case "openUserInfo":
                String qid = call.<String> argument("qid");
                String q = call.<String> argument("q");
                String t = call.<String> argument("t");
                openSettingPage();
                break;
            // Passes q and t to QuickLoginHelper.openRouter. RouterActivity, which reads extras
            // with the same names, reports the outcome through notifyAvatarSuccess or
            // notifyAvatarError.
            case "openModifyAvatar":
                String aq = call.<String> argument("q");
                String at = call.<String> argument("t");
                QuickLoginHelper.openRouter(activity, aq, at);
                break;
            case "modifyNickname":
                String mq = call.<String> argument("q");
                String mt = call.<String> argument("t");
                String nickname = call.<String> argument("nickname");
                modifyNickname(mq, mt, nickname);
                break;
            case "refreshUserInfo":
                String android_account = call.<String> argument("account");
                String rq = call.<String> argument("q");
                String rt = call.<String> argument("t");
                refreshAccount(android_account, rq, rt);
                break;
            // Unregisters directly, leaving accountReceiver set, so a later "init" or engine
            // detach unregisters it again inside unregisterAccountReceiver's try/catch.
            case "release":
                broadcastHelper.unregisterReceiver(accountReceiver);
                break;
            default:
                result.notImplemented();
                return;
        }
        result.success(null);
    }

    /**
     * On success, Dart receives the nickname that was requested; the q and t passed to onSuccess
     * are not forwarded.
     */
    private void modifyNickname(String mq, String mt, String nickname) {
        NicknameModifier nicknameModifier = new NicknameModifier();
        nicknameModifier.modifyNickname(appContext, mq, mt, nickname, new NicknameModifier.NicknameCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String q, String t) {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("nickname", nickname);
                    ChannelResult channelResult = new ChannelResult("onModifyNicknameSuccess");
                    channel.invokeMethod("onModifyNicknameSuccess", params, channelResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int id, int errNo, String errMsg, RpcResponse response) {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("message", errMsg);
                    ChannelResult channelResult = new ChannelResult("onModifyNicknameError");
                    channel.invokeMethod("onModifyNicknameError", params, channelResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Suggestions are reported as onModifyNicknameError with the message only; recList is
            // not sent.
            @Override
            public void onNicknameSuggestions(String errMsg, List<String> recList) {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("message", errMsg);
                    ChannelResult channelResult = new ChannelResult("onModifyNicknameError");
                    channel.invokeMethod("onModifyNicknameError", params, channelResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Success saves the account and sends onUserInfoChanged with the same keys as the broadcast
     * path. Every failure, including invalid q/t, becomes onRefreshError carrying only errNo under
     * "code".
     */
    private void refreshAccount(String account, String q, String t) {
        RefreshUser refreshUser = new RefreshUser(appContext, AppConfig.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshError(int what, int errNo, String errMsg) {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("code", errNo);
                    ChannelResult channelResult = new ChannelResult("onRefreshError");
                    channel.invokeMethod("onRefreshError", params, channelResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both invalid-q/t overloads pass errNo 1042 to onRefreshError, so Dart tells them
            // apart from other errors only by that code.
            @Override
            public void onInvalidQT(String qt) {
                onRefreshError(10000, 1042, qt);
            }

            @Override
            public void onInvalidQT(int what, int httpCode, String jsonContent) {
                onRefreshError(what, 1042, jsonContent);
            }

            @Override
            public void onRefreshSuccess(LoginResult userInfo) {
                try {
                    QihuAppUtilsPlugin.saveAccount(userInfo.getData());
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("qid", userInfo.qid);
                    params.put("q", userInfo.qCookie);
                    params.put("t", userInfo.tCookie);
                    params.put("avatarUrl", userInfo.avatarUrl);
                    params.put("avatarFlag", userInfo.avatarFlag);
                    params.put("userName", userInfo.username);
                    params.put("nickName", userInfo.nickname);
                    ChannelResult channelResult = new ChannelResult("onUserInfoChanged");
                    channel.invokeMethod("onUserInfoChanged", params, channelResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        refreshUser.refresh(account, q, t);
    }

    /**
     * Writes the account JSON under "QIHU_ACCOUNT_INFO" with commit(), which is synchronous, so a
     * following loadSavedAccount sees it. A null account or a failing toJson is printed, and
     * nothing is written.
     */
    private static void saveAccount(AccountInfo qihooAccount) {
        try {
            String jsonString = qihooAccount.toJson().toString();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
            sp.edit().putString("QIHU_ACCOUNT_INFO", jsonString).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses saveAccount. With nothing stored, parsing the empty default fails and null is
     * returned, as it is for any other parse error.
     */
    private static AccountInfo loadSavedAccount() {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
            String info = sp.getString("QIHU_ACCOUNT_INFO", "");
            AccountInfo account = new AccountInfo(new JSONObject(info));
            return account;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called by RouterActivity after the avatar editor returns RESULT_OK; forwards the new avatar
     * URL with the q and t that the editor returned.
     */
    public static void notifyAvatarSuccess(String avatar, String q, String t) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("q", q);
            params.put("t", t);
            params.put("avatarUrl", avatar);
            ChannelResult channelResult = new ChannelResult("onModifyAvatarSuccess");
            channel.invokeMethod("onModifyAvatarSuccess", params, channelResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent with an empty message when the avatar flow is cancelled, fails, or starts without both
     * q and t.
     */
    public static void notifyAvatarError() {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("message", "");
            ChannelResult channelResult = new ChannelResult("onModifyAvatarError");
            channel.invokeMethod("onModifyAvatarError", params, channelResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a saved account exists. The builder defines three groups: group 1 with
     * items 1 and 3, group 2 with item 9, and group 3 with item 14. Request code 36002 links the
     * page's result back to onActivityResult.
     */
    private static void openSettingPage() {
        AccountInfo account = loadSavedAccount();
        if (account != null) {
            final SettingListBuilder builder = new SettingListBuilder();
            Bundle extras = builder.groupBuilder(builder, 1)
                    .groupItems(1, 3)
                    .group().groupBuilder(builder, 2)
                    .groupItems(9).group()
                    .groupBuilder(builder, 3)
                    .groupItems(14).group().build();
            AccountSettingsNavigator.openSettings(activity, account, new AccountLoginListener(), extras,
                    "SMS", 36002);
        }
    }

    /**
     * Kept so that the activity result listener can be removed on detach.
     */
    private ActivityPluginBinding activityBinding;

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Stored in the static field so that static openSettingPage and the channel handlers can
        // launch pages from it.
        activity = binding.getActivity();
        activityBinding = binding;
        binding.addActivityResultListener(this);
    }

    @Override
    public void onDetachedFromActivity() {
        if (activityBinding != null) {
            activityBinding.removeActivityResultListener(this);
            activityBinding = null;
        }
        activity = null;
    }

    /**
     * Configuration changes go through the full attach and detach paths, so the result listener is
     * removed and added again.
     */
    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    /**
     * Only request code 36002 is examined: RESULT_OK with the logout flag set sends
     * onLogoutAccount with no arguments. The method returns true for every request code.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 36002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isLogout = data.getBooleanExtra("qihoo_account_setting_logout", false);
                if (isLogout) {
                    ChannelResult channelResult = new ChannelResult("onLogoutAccount");
                    channel.invokeMethod("onLogoutAccount", null, channelResult);
                }
            }
        }
        return true;
    }
}
