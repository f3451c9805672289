/*
 * Runs a phone-number sign-in flow on Android. It checks the SIM and mobile data, obtains a
 * cellular network, builds signed query strings and calls the HTTP endpoints through HttpClient.
 * Each outcome is posted as a Message to LoginMessageHandler, which hands a JSON string to the
 * matching one-shot callback. Nearly all state is static and shared by the worker threads:
 * credentials from init, the accessCode, maskMobile and netType cached by a number prefetch, the
 * authenticated flag from the config call, and the msgId that each query builder regenerates. init
 * must run first, because it sets the handler, context, credentials and encryptConfig that later
 * steps read.
 */
package com.unicom.sdklibrary;

import sdk.auth.core.HttpClient;
import sdk.auth.core.LogUtil;
import sdk.auth.core.LogUploadTask;
import sdk.auth.core.PreLoginTask;
import sdk.auth.core.LoginTask;
import sdk.auth.core.SessionManager;
import sdk.auth.core.crypto.digests.sm3.Sm3Digest;
import sdk.auth.core.crypto.encoders.text.codec.ByteEncoder;
import sdk.auth.core.crypto.util.WordEncoder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; the singleton only gives callers an object to call init, preLogin and
 * login on, while all working state lives in the static fields below.
 */
public class PhoneLoginClient {

    /**
     * volatile so that the double-checked locking in getInstance never publishes a half-built
     * object to another thread.
     */
    public static volatile PhoneLoginClient instance;

    /**
     * Replaced on every init, preLogin and login call; the SecurityException path and
     * checkAccessCodeValidity read this shared copy rather than a parameter.
     */
    public static Context context;
    /**
     * Set by init and mixed into every authorization token and sign digest, both at the start and
     * at the end of the digested text.
     */
    public static String clientSecret;
    public static String clientId;

    /**
     * Resolved in init from the calling uid through PackageManager.getNameForUid and included in
     * each authorization digest and in the config query.
     */
    public static String packageName;
    /**
     * IPv4 address from getLocalIpAddress, stored just before a number prefetch; while it is null,
     * login discards the cached number and preLogin never takes the cached-accessCode path.
     */
    public static String privateIp;
    /**
     * Filled only when a prefetch returns result "0"; cleared by login when privateIp is null, by
     * a login failure, by a 1004 retry and at the start of requestVerifyCode.
     */
    public static String accessCode;
    public static String netType;
    public static String maskMobile;

    /**
     * Read only by preLogin's two checks; while it is true, preLogin never takes the
     * cached-accessCode path.
     */
    public static boolean preLoginFlag;
    public static String loginResponse = "";

    /**
     * JSON-like copies of the last request parameters; they are attached to trace-log reports and
     * are not sent to the API itself.
     */
    public static String verifyParams;
    public static String loginParams;
    public static String loginPayload;

    /**
     * Set only when the config endpoint answers result "0"; requestLogin and requestVerifyCode
     * refuse to run until then, and requestPreLoginNumber keeps starting log uploads while it is
     * false.
     */
    public static boolean authenticated;

    /**
     * Overwritten by every query builder as clientId followed by the 17-digit timestamp, so a
     * reply always carries the id of the most recently built request, not necessarily of its own.
     */
    public static String msgId;
    /**
     * Counts the login retries made after errorCode 1004; it limits them to one and is reset only
     * by a successful login.
     */
    public static int retryCount;
    public static LoginMessageHandler handler;

    /**
     * Each callback is cleared after its first delivery, so further messages of the same kind are
     * dropped until the caller passes a new callback.
     */
    public static ResultCallback2 preLoginCallback;
    public static ResultCallback2 loginCallback;
    public static ResultCallback2 verifyCallback;
    public static ResultCallback2 initCallback;

    /**
     * Created lazily in init; every digest reads its encrypt type, so the query builders fail into
     * their catch blocks and return null if init was never called.
     */
    public static EncryptConfig encryptConfig;


    /*
     * 获取SDK的实例
     * */
    public static PhoneLoginClient getInstance() {
        // Double-checked locking: the outer test avoids taking the lock once the instance exists,
        // and the inner test stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PhoneLoginClient.class) {
                if (instance == null) {
                    instance = new PhoneLoginClient();
                }
            }
        }
        return instance;
    }

    /*
     * 获取SDK的版本号
     * */
    public String getVersion() {
        LogUtil.debug("WuVerification", "getVersion");
        // Also sent as the sdkVersion parameter by every query builder and trace report, so the
        // two must be changed together.
        return "1.4.1";
    }

    /*
     * 初始化SDK
     * */
    public void init(Context context, String clientSecret, String clientId, ResultCallback2 callback) {
        if (encryptConfig == null) {
            encryptConfig = new EncryptConfig();
        }
        LogUtil.debug("WuVerification", "init");
        PhoneLoginClient.context = context;
        PhoneLoginClient.clientSecret = clientSecret;
        PhoneLoginClient.clientId = clientId;
        // getNameForUid on Binder.getCallingUid yields the package name of the app running this
        // code when it is called outside a binder transaction.
        PhoneLoginClient.packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());

        // The no-argument Handler constructor binds to the looper of the calling thread, so init
        // must run on a looper thread, usually the main one; every callback then runs on that
        // thread.
        handler = new LoginMessageHandler();
        instance = getInstance();
        initCallback = callback;
        LogUtil.debug("WuVerification", Build.MODEL + "," + Build.VERSION.RELEASE);

        // Started before any network check, which is why requestPreLoginNumber starts it again
        // while authentication has not yet succeeded.
        uploadLogsAsync(5000);

        // On API levels below 26, init starts a silent number prefetch with action 1000. Its
        // success sends no message, and its failure paths either send what 0, which the handler
        // ignores, or nothing at all, so initCallback is not called by this path.
        if (Build.VERSION.SDK_INT < 26) {
            checkNetworkAsync(context, 5000, 1000);
        }
    }

    /*
     * 登录预取号
     * */
    public void preLogin(Context context, int timeout, ResultCallback2 callback) {
        LogUtil.debug("WuVerification", "preLogin");
        PhoneLoginClient.context = context;
        preLoginCallback = callback;
        // Returns without calling the callback only when both halves hold. Example: before init,
        // privateIp and clientId are both null, so the call returns silently. After init, all four
        // credentials are set, so the call proceeds even if privateIp is null.
        if ((preLoginFlag || privateIp == null) && (clientSecret == null || clientId == null || packageName == null || instance == null)) {
            return;
        }

        // Reuses a cached number by first checking whether the server still accepts it (action
        // 1005). Otherwise it runs a full network check and prefetch (action 1001).
        if (accessCode != null && !preLoginFlag && privateIp != null) {
            new Thread(new PreLoginTask(context, timeout, 1005)).start();
        } else {
            checkNetworkAsync(context, timeout, 1001);
        }
    }

    /*
     * 登录接口
     */
    public void login(Context context, int timeout, ResultCallback2 callback) {
        LogUtil.debug("WuVerification", "login");
        PhoneLoginClient.context = context;

        if (instance != null) {
            // Without a known private IP the cached number is discarded, so LoginTask has to
            // obtain a fresh accessCode before it logs in.
            if (privateIp == null) {
                accessCode = null;
                maskMobile = null;
            }
            loginCallback = callback;
            new Thread(new LoginTask(context, timeout)).start();
        }

    }

    /**
     * Maps msg.what to a callback: 1 and 3 go to login, 4 and 5 to verify, 6 and 7 to prelogin, 8
     * and 9 to init. Any other value, including the default 0, reaches no callback. An exception
     * thrown inside a callback is caught and printed, so it cannot break the looper.
     */
    public static class LoginMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        LogUtil.info("WuVerification", "登录成功");
                        if (loginCallback != null) {
                            loginCallback.callBack((String) msg.obj);
                            // Cleared after each call so that later duplicate or late messages for
                            // the same request do not reach the caller twice.
                            loginCallback = null;
                        }
                        // Only a successful login releases the SessionManager session; failures
                        // and the other message kinds leave it in place.
                        releaseResources();
                        break;
                    case 3:
                        LogUtil.info("WuVerification", "登录失败");
                        // A failed login drops the cached number so the next login or preLogin
                        // fetches a new one instead of reusing a rejected code.
                        accessCode = null;
                        maskMobile = null;
                        if (loginCallback != null) {
                            loginCallback.callBack((String) msg.obj);
                            loginCallback = null;
                        }
                        break;
                    case 4:
                        LogUtil.info("WuVerification", "号码验证成功");
                        if (verifyCallback != null) {
                            verifyCallback.callBack((String) msg.obj);
                            verifyCallback = null;
                        }
                        break;
                    case 5:
                        LogUtil.info("WuVerification", "号码验证失败");
                        if (verifyCallback != null) {
                            verifyCallback.callBack((String) msg.obj);
                            verifyCallback = null;
                        }
                        break;
                    case 6:
                        LogUtil.info("WuVerification", "登录预取号成功");
                        if (preLoginCallback != null) {
                            preLoginCallback.callBack((String) msg.obj);
                            preLoginCallback = null;
                        }
                        break;
                    case 7:
                        LogUtil.info("WuVerification", "登录预取号失败");
                        if (preLoginCallback != null) {
                            preLoginCallback.callBack((String) msg.obj);
                            preLoginCallback = null;
                        }
                        break;
                    case 8:
                        LogUtil.info("WuVerification", "初始化成功");
                        if (initCallback != null) {
                            initCallback.callBack((String) msg.obj);
                            initCallback = null;
                        }
                        break;
                    case 9:
                        LogUtil.info("WuVerification", "初始化失败");
                        if (initCallback != null) {
                            initCallback.callBack((String) msg.obj);
                            initCallback = null;
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 释放SDK资源
     */
    public static void releaseResources() {
        SessionManager.release();
    }

    /**
     * 检测网络
     */
    public static void checkNetworkAsync(Context context, int timeout, int action) {
        // Runs on a new thread because checkNetworkAndRequest makes blocking HTTP calls on the API
        // 14 to 20 path and inside the network callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkNetworkAndRequest(context, timeout, action);
            }
        }).start();
    }

    /**
     * 检测发起网络请求
     */
    public static void checkNetworkAndRequest(final Context context, final int timeout, final int action) {
        // Checks in order: SIM present, mobile data switched on, a connected network, and then the
        // API level decides how the request is routed. The action code selects the request, with
        // 1000 and 1001 for prefetch, 1002 login, 1003 verify, 1004 auth config and 1005
        // accessCode check. Failures map 1001 and 1005 to what 7, 1002 to 3, 1003 to 5 and 1004 to
        // 9; action 1000 leaves what at 0, so its failures reach no callback.
        try {
            if (!hasSimCard(context)) {
                LogUtil.error("WuVerification", "NO IshasSimCard");
                // Error code 100004 means the device cannot use cellular data here; the same reply
                // is used below for data switched off, no active network, lost or unavailable
                // networks, and a missing ConnectivityManager.
                Message msg = new Message();
                String temp = "{\"code\":\"100004\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
                releaseResources();
                switch (action) {
                    case 1001:
                    case 1005:
                        msg.what = 7;
                        break;
                    case 1002:
                        msg.what = 3;
                        break;
                    case 1003:
                        msg.what = 5;
                        break;
                    case 1004:
                        msg.what = 9;
                        break;
                }
                handler.sendMessage(msg);
                return;
            }
            boolean isMobile = false;
            try {
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // getMobileDataEnabled is a hidden ConnectivityManager method reached through
                // reflection. If the lookup or the call throws, isMobile stays false and the
                // request fails as if mobile data were switched off.
                final Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                isMobile = (Boolean) (method.invoke(connectivityManager));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isMobile) {
                LogUtil.error("WuVerification", "NO IsMobile");
                Message msg = new Message();
                String temp = "{\"code\":\"100004\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
                releaseResources();
                switch (action) {
                    case 1001:
                    case 1005:
                        msg.what = 7;
                        break;
                    case 1002:
                        msg.what = 3;
                        break;
                    case 1003:
                        msg.what = 5;
                        break;
                    case 1004:
                        msg.what = 9;
                        break;
                }
                handler.sendMessage(msg);
                return;
            }
            // On API 14 to 20 there is no NetworkRequest, so the active network must itself be
            // connected mobile. The request then runs directly on this thread with a null Network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE ||
                        !networkInfo.isConnected()) {
                    Message msg = new Message();
                    msg.obj = "{\"code\":\"100004\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                    // A nested-conditional form of the switch used elsewhere; any action outside
                    // 1001 to 1005, such as 1000, gives what 0.
                    msg.what = (action == 1001 || action == 1005) ? 7 : action == 1002 ? 3 : action == 1003 ? 5 : action == 1004 ? 9 : 0;
                    releaseResources();
                    handler.sendMessage(msg);
                    return;
                }
                switch (action) {
                    case 1000:
                        privateIp = getLocalIpAddress();
                        requestPreLoginNumber(null, timeout, 1000);
                        break;
                    case 1001:
                        privateIp = getLocalIpAddress();
                        requestPreLoginNumber(null, timeout, 1001);
                        break;
                    case 1002:
                        requestLogin(null, timeout);
                        break;
                    case 1003:
                        requestVerifyCode(null, timeout);
                        break;
                    case 1004:
                        requestAuthConfig(null, timeout);
                        break;
                    case 1005:
                        checkAccessCodeValidity(null, timeout);
                        break;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                    // Only checks that some network is connected, which may be Wi-Fi. The cellular
                    // requirement is enforced below through the NetworkRequest.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        Message msg = new Message();
                        String temp = "{\"code\":\"100004\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                        msg.obj = temp;
                        LogUtil.error("WuVerification", "NO NetworkInfo");
                        switch (action) {
                            case 1001:
                            case 1005:
                                msg.what = 7;
                                break;
                            case 1002:
                                msg.what = 3;
                                break;
                            case 1003:
                                msg.what = 5;
                                break;
                            case 1004:
                                msg.what = 9;
                                break;
                        }
                        releaseResources();
                        handler.sendMessage(msg);
                    } else {

                        // Asks for a cellular network with internet capability. The Network passed
                        // to onAvailable is handed to the request methods, so the call can go over
                        // cellular even when Wi-Fi is the default network.
                        NetworkRequest request = new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .addCapability(
                                        NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .build();
                        ConnectivityManager.NetworkCallback netCallback = new ConnectivityManager.NetworkCallback() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);
                                LogUtil.debug("WuVerification", "onAvailable");
                                switch (action) {
                                    case 1000:
                                        // privateIp is refreshed just before the prefetch because
                                        // buildNetTypeQuery signs and sends it.
                                        privateIp = getLocalIpAddress();
                                        requestPreLoginNumber(network, timeout, 1000);
                                        break;
                                    case 1001:
                                        privateIp = getLocalIpAddress();
                                        requestPreLoginNumber(network, timeout, 1001);
                                        break;
                                    case 1002:
                                        requestLogin(network, timeout);
                                        break;
                                    case 1003:
                                        requestVerifyCode(network, timeout);
                                        break;
                                    case 1004:
                                        requestAuthConfig(network, timeout);
                                        break;
                                    case 1005:
                                        checkAccessCodeValidity(network, timeout);
                                        break;
                                }
                                manager.unregisterNetworkCallback(this);
                            }


                            @Override
                            public void onLost(Network network) {
                                super.onLost(network);
                                LogUtil.debug("WuVerification", "onLost ==>" + network.toString());
                                Message msg = new Message();
                                String temp = "{\"code\":\"100004\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                                msg.obj = temp;
                                switch (action) {
                                    case 1001:
                                    case 1005:
                                        msg.what = 7;
                                        break;
                                    case 1002:
                                        msg.what = 3;
                                        break;
                                    case 1003:
                                        msg.what = 5;
                                        break;
                                    case 1004:
                                        msg.what = 9;
                                        break;
                                }
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onUnavailable() {
                                super.onUnavailable();
                                LogUtil.debug("WuVerification", "onUnavailable ==>" + "network");
                                Message msg = new Message();
                                String temp = "{\"code\":\"100004\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                                msg.obj = temp;
                                switch (action) {
                                    case 1001:
                                    case 1005:
                                        msg.what = 7;
                                        break;
                                    case 1002:
                                        msg.what = 3;
                                        break;
                                    case 1003:
                                        msg.what = 5;
                                        break;
                                    case 1004:
                                        msg.what = 9;
                                        break;
                                }
                                handler.sendMessage(msg);
                            }

                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void onLosing(Network network, int maxMsToLive) {
                                super.onLosing(network, maxMsToLive);
                                Log.e("WuVerification", "onLosing ==>" + network.toString() + " max==>" + maxMsToLive);
                            }

                            @Override
                            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                                super.onCapabilitiesChanged(network, networkCapabilities);
                                Log.e("WuVerification", "onCapabilitiesChanged ==>" + network.toString());
                            }

                            @Override
                            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                                super.onLinkPropertiesChanged(network, linkProperties);
                                Log.e("WuVerification", "onLinkPropertiesChanged ==>" + network.toString());
                            }

                            @Override
                            public void onBlockedStatusChanged(Network network, boolean blocked) {
                                super.onBlockedStatusChanged(network, blocked);
                                Log.e("WuVerification", "onBlockedStatusChanged ==>" + network.toString());
                            }
                        };
                        try {
                            // The timeout overload of requestNetwork exists only from API 26.
                            // Older versions wait with no time limit.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                manager.requestNetwork(request, netCallback, timeout);
                            } else {
                                // On API 21 to 25 with no known private IP, a failure message is
                                // sent right away, yet the network request below is still made.
                                if (privateIp == null) {
                                    String temp = "{\"code\":\"100004\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                                    Message msg = new Message();
                                    msg.obj = temp;
                                    switch (action) {
                                        case 1001:
                                        case 1005:
                                            msg.what = 7;
                                            break;
                                        case 1002:
                                            msg.what = 3;
                                            break;
                                        case 1003:
                                            msg.what = 5;
                                            break;
                                        case 1004:
                                            msg.what = 9;
                                            break;
                                    }
                                    handler.sendMessage(msg);
                                }
                                manager.requestNetwork(request, netCallback);
                            }
                        } catch (SecurityException e) {
                            LogUtil.debug("WuVerification", e.toString());
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:" + PhoneLoginClient.context.getPackageName()));
                            PhoneLoginClient.context.startActivity(intent);
                            manager.requestNetwork(request, netCallback);
                            e.printStackTrace();
                        } catch (Exception e) {
                            LogUtil.error("WuVerification", "" + e.toString());
                            Message msg = new Message();
                            String temp = "{\"code\":\"100009\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                            msg.obj = temp;
                            releaseResources();
                            switch (action) {
                                case 1001:
                                case 1005:
                                    msg.what = 7;
                                    break;
                                case 1002:
                                    msg.what = 3;
                                    break;
                                case 1003:
                                    msg.what = 5;
                                    break;
                                case 1004:
                                    msg.what = 9;
                                    break;
                            }
                            handler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }
                } else {
                    String temp = "{\"code\":\"100004\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                    Message msg = new Message();
                    msg.obj = temp;
                    LogUtil.error("WuVerification", "NO ConnectivityManager");
                    switch (action) {
                        case 1001:
                        case 1005:
                            msg.what = 7;
                            break;
                        case 1002:
                            msg.what = 3;
                            break;
                        case 1003:
                            msg.what = 5;
                            break;
                        case 1004:
                            msg.what = 9;
                            break;
                    }
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            Message msg = new Message();
            String temp = "{\"code\":\"100009\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
            msg.obj = temp;
            LogUtil.error("WuVerification", " " + e.toString());
            switch (action) {
                case 1001:
                case 1005:
                    msg.what = 7;
                    break;
                case 1002:
                    msg.what = 3;
                    break;
                case 1003:
                    msg.what = 5;
                    break;
                case 1004:
                    msg.what = 9;
                    break;
            }
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * 检测SIM卡状态
     */
    public static boolean hasSimCard(Context context) {
        // Returns false for SIM_STATE_ABSENT, SIM_STATE_UNKNOWN and any exception, such as a null
        // TelephonyManager. Every other state, including a SIM that is locked or not yet ready,
        // counts as present.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telephonyManager.getSimState();

            boolean result = true;
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    result = false;
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    result = false;
                    break;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 拼接接口参数字符串
     */
    public static String buildPreLoginQuery() {
        // Builds the query for the get-number-and-verify request with businessType 0. It also sets
        // msgId and loginParams and returns a string starting with '?', or null if any step
        // throws.
        try {
            StringBuffer stringBuffer = new StringBuffer();
            String privateIp = PhoneLoginClient.privateIp;

            // yyyyMMddHHmmssSSS gives a 17-digit millisecond timestamp. It is used in the token,
            // the msgId and the sign, so all three match within one call.
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            // The authorization token is the digest of
            // "$secret$clientId$timestamp$package$secret$". For example, a clientId of c1 and a
            // package of p1 give "$S$c1$T$p1$S$", where S is the secret and T is the timestamp.
            String token = digestString(String.format("$%s$%s$%s$%s$%s$", clientSecret, clientId, reqTimestamp, packageName, clientSecret), encryptConfig.getEncryptType());
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            String msgIds = clientId + reqTimestamp;
            msgId = msgIds;

            // The sign covers the parameters as key=value pairs in alphabetical key order, with
            // clientSecret appended last, so the secret is part of the digest but never appears in
            // the query itself.
            String sign = String.format("authorization=%s&businessType=%s&clientId=%s&clientType=Android&msgId=%s&netType=%s&privateIp=%s&reqTimestamp=%s&respType=%s&sdkVersion=%s&version=%s&clientSecret=%s",
                    token, 0, clientId, msgId, "", privateIp, reqTimestamp, "redirect", "1.4.1", "1.3.0", clientSecret);
            String signValue = digestString(sign, encryptConfig.getEncryptType());

            StringBuilder paramsBuilder = new StringBuilder();
            // Only a record of the request for trace reports. It reaches the server solely as the
            // params field of a log message.
            paramsBuilder.append("{");
            paramsBuilder.append("\"version:\"").append("1.3.0").append(",");
            paramsBuilder.append("\"clientId:\"").append(clientId).append(",");
            paramsBuilder.append("\"authorization:\"").append(token).append(",");
            paramsBuilder.append("\"reqTimeStamp:\"").append(reqTimestamp).append(",");
            paramsBuilder.append("\"clientType:\"").append("Android").append(",");
            paramsBuilder.append("\"businessType:\"").append(0).append(",");
            paramsBuilder.append("\"msgId:\"").append(msgId).append(",");
            paramsBuilder.append("\"privateIp:\"").append(privateIp).append(",");
            paramsBuilder.append("\"netType:\"").append(",");
            paramsBuilder.append("\"sdkVersion:\"").append("1.4.1").append(",");
            paramsBuilder.append("\"respType:\"").append("redirect").append(",");
            paramsBuilder.append("\"sign:\"").append(signValue);
            paramsBuilder.append("}");

            loginParams = paramsBuilder.toString();

            stringBuffer.append("?version=").append("1.3.0").append("&clientId=").append(clientId).append("&authorization=").append(token).append("&reqTimeStamp=").append(reqTimestamp);
            stringBuffer.append("&clientType=").append("Android").append("&businessType=").append(0).append("&msgId=").append(msgId).append("&privateIp=").append(privateIp);
            stringBuffer.append("&netType=").append("").append("&respType=").append("redirect").append("&sdkVersion=").append("1.4.1").append("&sign=").append(signValue);
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接登录接口参数字符串
     */
    public static String buildLoginQuery(Network network, int timeout) {
        // Builds the login query with businessType 1 and the cached accessCode. If none is cached,
        // it first runs a synchronous prefetch on the same Network with action 1001, which also
        // sends a prelogin success or failure message. If accessCode or clientSecret is still null
        // afterwards, it returns an empty query rather than null.
        try {
            StringBuffer stringBuffer = new StringBuffer();

            if (accessCode == null) {
                privateIp = getLocalIpAddress();
                requestPreLoginNumber(network, timeout, 1001);
            }

            if (accessCode != null && clientSecret != null) {

                String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
                String token = digestString(String.format("$%s$%s$%s$%s$%s$", clientSecret, clientId, reqTimestamp, packageName, clientSecret), encryptConfig.getEncryptType());
                String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                String msgIds = clientId + reqTimestamp;
                msgId = msgIds;

                // Same signing scheme as the prefetch, except that accessCode heads the
                // alphabetical list and netType, privateIp and respType are left out.
                String sign = String.format("accessCode=%s&authorization=%s&businessType=%s&clientId=%s&clientType=Android&msgId=%s&reqTimestamp=%s&sdkVersion=%s&version=%s&clientSecret=%s",
                        accessCode, token, 1, clientId, msgId, reqTimestamp, "1.4.1", "1.3.0", clientSecret);
                String signValue = digestString(sign, encryptConfig.getEncryptType());

                StringBuilder paramsBuilder = new StringBuilder();

                paramsBuilder.append("{");
                paramsBuilder.append("\"version:\"").append("1.3.0").append(",");
                paramsBuilder.append("\"clientId:\"").append(clientId).append(",");
                paramsBuilder.append("\"authorization:\"").append(token).append(",");
                paramsBuilder.append("\"reqTimestamp:\"").append(reqTimestamp).append(",");
                paramsBuilder.append("\"clientType:\"").append("Android").append(",");
                paramsBuilder.append("\"businessType:\"").append(1).append(",");
                paramsBuilder.append("\"sdkVersion:\"").append("1.4.1").append(",");
                paramsBuilder.append("\"msgId:\"").append(msgId).append(",");
                paramsBuilder.append("\"accessCode:\"").append(accessCode).append(",");
                paramsBuilder.append("\"sign:\"").append(signValue);
                paramsBuilder.append("}");

                // Kept for the login trace reports in requestLogin. It is overwritten on every
                // successful build.
                loginPayload = paramsBuilder.toString();

                stringBuffer.append("?version=").append("1.3.0").append("&clientId=").append(clientId).append("&authorization=").append(token);
                stringBuffer.append("&reqTimeStamp=").append(reqTimestamp).append("&clientType=").append("Android").append("&businessType=").append(1);
                stringBuffer.append("&sdkVersion=").append("1.4.1").append("&msgId=").append(msgId).append("&accessCode=").append(accessCode);
                stringBuffer.append("&sign=").append(signValue);
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接动态配置接口参数字符串
     */
    public static String buildConfigQuery() {
        // The config query carries no sign, only the authorization digest, and is the only query
        // that sends packageName. Its businessType is -1.
        try {
            StringBuffer stringBuffer = new StringBuffer();
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String uuid = reqTimestamp;
            String msgIds = clientId + uuid;
            msgId = msgIds;
            String authorization = digestString(String.format("$%s$%s$%s$%s$%s$", clientSecret, clientId, reqTimestamp, packageName, clientSecret), encryptConfig.getEncryptType());
            stringBuffer.append("?clientId=").append(clientId).append("&packageName=").append(packageName);
            stringBuffer.append("&reqTimestamp=").append(reqTimestamp).append("&authorization=").append(authorization);
            stringBuffer.append("&clientType=").append("Android").append("&msgId=").append(msgId).append("&version=").append("1.3.0");
            stringBuffer.append("&sdkVersion=").append("1.4.1").append("&businessType=").append("-1");
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接accessCode接口参数字符串
     */
    public static String buildAccessCodeQuery() {
        // Builds the accessCode check query with the same sign fields as the login query. It reads
        // the cached accessCode as-is, so a null code is sent and signed as the text "null".
        try {
            StringBuffer stringBuffer = new StringBuffer();
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String token = digestString(String.format("$%s$%s$%s$%s$%s$", clientSecret, clientId, reqTimestamp, packageName, clientSecret), encryptConfig.getEncryptType());
            String accessCodes = accessCode;
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            String msgIds = clientId + reqTimestamp;
            msgId = msgIds;

            String sign = String.format("accessCode=%s&authorization=%s&businessType=%s&clientId=%s&clientType=Android&msgId=%s&reqTimestamp=%s&sdkVersion=%s&version=%s&clientSecret=%s",
                    accessCodes, token, 1, clientId, msgId, reqTimestamp, "1.4.1", "1.3.0", clientSecret);
            String signValue = digestString(sign, encryptConfig.getEncryptType());

            stringBuffer.append("?version=").append("1.3.0").append("&clientId=").append(clientId).append("&authorization=").append(token);
            stringBuffer.append("&reqTimeStamp=").append(reqTimestamp).append("&clientType=").append("Android").append("&businessType=").append(1);
            stringBuffer.append("&msgId=").append(msgId).append("&sdkVersion=").append("1.4.1").append("&sign=").append(signValue).append("&accessCode=").append(accessCodes);
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接只做取号，不做换号的接口参数字符串
     */
    public static String buildNetTypeQuery() {
        // Identical to buildPreLoginQuery except for businessType 1 in both the sign and the
        // query. It is used for the prefetch, which returns a masked number rather than a
        // verification token.
        try {
            StringBuffer stringBuffer = new StringBuffer();
            String privateIp = PhoneLoginClient.privateIp;

            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String token = digestString(String.format("$%s$%s$%s$%s$%s$", clientSecret, clientId, reqTimestamp, packageName, clientSecret), encryptConfig.getEncryptType());
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            String msgIds = clientId + reqTimestamp;
            msgId = msgIds;

            String sign = String.format("authorization=%s&businessType=%s&clientId=%s&clientType=Android&msgId=%s&netType=%s&privateIp=%s&reqTimestamp=%s&respType=%s&sdkVersion=%s&version=%s&clientSecret=%s",
                    token, 1, clientId, msgId, "", privateIp, reqTimestamp, "redirect", "1.4.1", "1.3.0", clientSecret);
            String signValue = digestString(sign, encryptConfig.getEncryptType());

            StringBuilder paramsBuilder = new StringBuilder();
            paramsBuilder.append("{");
            paramsBuilder.append("\"version:\"").append("1.3.0").append(",");
            paramsBuilder.append("\"clientId:\"").append(clientId).append(",");
            paramsBuilder.append("\"authorization:\"").append(token).append(",");
            paramsBuilder.append("\"reqTimeStamp:\"").append(reqTimestamp).append(",");
            paramsBuilder.append("\"clientType:\"").append("Android").append(",");
            paramsBuilder.append("\"businessType:\"").append(1).append(",");
            paramsBuilder.append("\"msgId:\"").append(msgId).append(",");
            paramsBuilder.append("\"privateIp:\"").append(privateIp).append(",");
            paramsBuilder.append("\"netType:\"").append(",");
            paramsBuilder.append("\"sdkVersion:\"").append("1.4.1").append(",");
            paramsBuilder.append("\"respType:\"").append("redirect").append(",");
            paramsBuilder.append("\"sign:\"").append(signValue);
            paramsBuilder.append("}");

            loginParams = paramsBuilder.toString();

            stringBuffer.append("?version=").append("1.3.0").append("&clientId=").append(clientId).append("&authorization=").append(token).append("&reqTimeStamp=").append(reqTimestamp);
            stringBuffer.append("&clientType=").append("Android").append("&businessType=").append(1).append("&msgId=").append(msgId).append("&privateIp=").append(privateIp);
            stringBuffer.append("&netType=").append("").append("&respType=").append("redirect").append("&sdkVersion=").append("1.4.1").append("&sign=").append(signValue);
            return stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * prelogin方法中的的取号接口，在此方法中获取到accessCode,netType,maskMobile
     */
    public static JSONObject requestPreLoginNumber(Network network, int timeout, int action) {
        // Fetches an accessCode, netType and maskMobile and caches them. Only action 1001 reports
        // to the prelogin callback. Other actions, such as 1000 or the fallback from
        // buildLoginQuery, return the content object or null without sending a failure message.
        // Failures are also posted to the trace endpoint.
        try {
            Message msg = new Message();
            String query = buildNetTypeQuery();
            // Starts another log upload on each prefetch until the config call has authenticated.
            if (!authenticated)
                uploadLogsAsync(5000);
            String response = HttpClient.get("https://auth.example/api-3w-net-id/app/begin" + query, null, network, timeout);
            if (response != null && !response.equals("")) {
                JSONObject jsonObject = new JSONObject(response);
                String result = jsonObject.getString("result");
                switch (result) {
                    case "0":
                        JSONObject contentObject = jsonObject.getJSONObject("content");
                        accessCode = contentObject.getString("accessCode");
                        netType = contentObject.getString("netType");
                        maskMobile = contentObject.getString("maskMobile");
                        // Only action 1001 tells the caller; action 1000 merely fills the cache
                        // for a later login.
                        if (action == 1001) {
                            msg.what = 6;
                            String temp = "{\"code\":\"000000\",\"respCode\":\"" + result + "\",\"maskMobile\":\"" + maskMobile + "\",\"netType\":\"" + netType + "\",\"msgId\":\"" + msgId + "\"}";
                            msg.obj = temp;
                            handler.sendMessage(msg);
                        }
                        return contentObject;
                    // For results "1" and "111" the server's errorCode is reported as respCode;
                    // for any other non-zero result the result itself is used.
                    case "1":
                    case "111":
                        if (action != 1001) {
                            return null;
                        }
                        msg.what = 7;
                        String temp = "{\"code\":\"100001\",\"respCode\":\"" + jsonObject.getString("errorCode") + "\",\"maskMobile\":\"" + null + "\",\"netType\":\"" + null + "\",\"msgId\":\"" + msgId + "\"}";
                        msg.obj = temp;
                        JSONObject logJson = new JSONObject();
                        logJson.put("url", "https://auth.example/api-3w-net-id/app/begin");
                        logJson.put("method", "GET");

                        logJson.put("params", loginParams);
                        logJson.put("response", temp);
                        // Trace reports pass serviceId, msgType and level strings: server errors
                        // here use "2","2","5", an empty reply "2","3","4" and an exception
                        // "2","1","5".
                        HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logJson.toString(), "2", "2", "5"), 5000);
                        handler.sendMessage(msg);
                        break;
                    default:
                        if (action != 1001) {
                            return null;
                        }
                        msg.what = 7;
                        String temp1 = "{\"code\":\"100001\",\"respCode\":\"" + result + "\",\"maskMobile\":\"" + null + "\",\"netType\":\"" + null + "\",\"msgId\":\"" + msgId + "\"}";
                        msg.obj = temp1;
                        JSONObject logJson1 = new JSONObject();
                        logJson1.put("url", "https://auth.example/api-3w-net-id/app/begin");
                        logJson1.put("method", "GET");

                        logJson1.put("params", loginParams);
                        logJson1.put("response", temp1);
                        HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logJson1.toString(), "2", "2", "5"), 5000);
                        handler.sendMessage(msg);
                        break;
                }
            } else {
                LogUtil.error("loginPre", "登录预取号失败");
                String temp = "{\"code\":\"100003\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
                if (action == 1001) {
                    msg.what = 7;
                    JSONObject logJson = new JSONObject();
                    logJson.put("url", "https://auth.example/api-3w-net-id/app/begin");
                    logJson.put("method", "GET");

                    logJson.put("params", loginParams);
                    logJson.put("response", temp);
                    // For an empty reply the trace also records the timeout that was used, under
                    // the key interval.
                    logJson.put("interval", timeout);
                    HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logJson.toString(), "2", "3", "4"), 5000);
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // Exceptions, including JSON parsing errors and a missing content field, are reported
            // as 100009 only for action 1001; other actions just print the stack trace and return
            // null.
            if (action == 1001) {
                Message msg = new Message();
                msg.what = 7;
                String temp = "{\"code\":\"100009\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
                handler.sendMessage(msg);
                String logBody = "{\"exception:\"" + e.toString() + "}";
                HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logBody, "2", "1", "5"), 5000);

            }
            e.printStackTrace();
        }
        return null;
    }


    public static void uploadLogsAsync(int timeout) {
        new Thread(new LogUploadTask(timeout)).start();
    }

    /**
     * 动态配置接口
     */
    public static JSONObject requestAuthConfig(Network network, int timeout) {
        // Authenticates the app through the config endpoint and reports to the init callback with
        // what 8 or 9. It always uses a fixed 5000 timeout and ignores the timeout parameter. Only
        // JSONException is caught here; any other exception reaches the caller's handler in
        // checkNetworkAndRequest.
        try {
            // Dereferences instance, so getInstance or init must have run before this.
            LogUtil.debug("SDK version", instance.getVersion());
            LogUtil.debug("clientAppid", clientId);
            Message msg = new Message();
            String query = buildConfigQuery();

            String response = HttpClient.fetch("https://auth.example/api-3w-net-id/config/app/authentication" + query, null, network, 5000);
            if (response == null) {
                msg.what = 9;
                String temp = "{\"code\":\"100003\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
                handler.sendMessage(msg);
                return null;
            }
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getString("result");

            // Result "0" is the only way authenticated becomes true. Results "107" and "104" map
            // to code 200001 and any other result to 100001.
            if (result.equals("0")) {
                authenticated = true;
                msg.what = 8;
                String temp = "{\"code\":\"000000\",\"respCode\":\"" + "0" + "\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
            } else if (result.equals("107") || result.equals("104")) {
                msg.what = 9;
                String temp = "{\"code\":\"200001\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
            } else {
                msg.what = 9;
                String temp = "{\"code\":\"100001\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
            }
            handler.sendMessage(msg);
            return jsonObject;
        } catch (JSONException e) {
            Message msg = new Message();
            msg.what = 9;
            String temp = "{\"code\":\"100009\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
            msg.obj = temp;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 取号和验号功能
     */
    public static JSONObject requestVerifyCode(Network network, int timeout) {
        // Gets a verification token for the current number. It clears the cached accessCode first,
        // so the next login must fetch a new one. It reports what 4 or 5 to the verify callback
        // and returns the content object only on success.
        try {
            Message msg = new Message();
            accessCode = null;
            String query = buildPreLoginQuery();
            // Copied right after the query is built, because later prefetches overwrite
            // loginParams while the verify trace reports still need these parameters.
            verifyParams = loginParams;
            // Checked after the query is built, so the 100002 reply already carries the new msgId.
            if (!authenticated) {
                String temp = "{\"code\":\"100002\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
                msg.what = 5;
                handler.sendMessage(msg);
                return null;
            }
            String response = HttpClient.get("https://auth.example/api-3w-net-id/app/begin" + query, null, network, timeout);

            if (response != null && !response.equals("")) {
                JSONObject jsonObject = new JSONObject(response);
                String result = jsonObject.getString("result");
                JSONObject contentObject = null;
                switch (result) {
                    case "0":
                        msg.what = 4;
                        contentObject = jsonObject.getJSONObject("content");
                        // On success the accessToken and netType go to the caller in the reply
                        // JSON. Only netType is kept in the shared state.
                        String token = contentObject.getString("accessToken");
                        netType = contentObject.getString("netType");
                        String temp = "{\"code\":\"000000\",\"respCode\":\"" + result + "\",\"accessToken\":\"" + token + "\",\"netType\":\"" + netType + "\",\"msgId\":\"" + msgId + "\"}";
                        msg.obj = temp;
                        break;
                    case "1":
                    case "111":
                        msg.what = 5;
                        String temp1 = "{\"code\":\"100001\",\"respCode\":\"" + jsonObject.getString("errorCode") + "\",\"accessToken\":\"" + null + "\",\"netType\":\"" + null + "\",\"msgId\":\"" + msgId + "\"}";
                        msg.obj = temp1;
                        JSONObject logJson1 = new JSONObject();
                        logJson1.put("url", "https://auth.example/api-3w-net-id/app/begin");
                        logJson1.put("method", "GET");

                        logJson1.put("params", verifyParams);
                        logJson1.put("response", temp1);

                        HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logJson1.toString(), "3", "2", "5"), 5000);
                        break;
                    default:
                        msg.what = 5;
                        String temp2 = "{\"code\":\"100001\",\"respCode\":\"" + result + "\",\"accessToken\":\"" + null + "\",\"netType\":\"" + null + "\",\"msgId\":\"" + msgId + "\"}";
                        msg.obj = temp2;
                        JSONObject logJson = new JSONObject();
                        logJson.put("url", "https://auth.example/api-3w-net-id/app/begin");
                        logJson.put("method", "GET");

                        logJson.put("params", verifyParams);
                        logJson.put("response", temp2);

                        HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logJson.toString(), "3", "2", "5"), 5000);
                        break;
                }
                handler.sendMessage(msg);
                return contentObject;
            } else {
                String temp = "{\"code\":\"100003\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
                msg.what = 5;
                JSONObject logJson = new JSONObject();
                logJson.put("url", "https://auth.example/api-3w-net-id/app/begin");
                logJson.put("method", "GET");

                logJson.put("params", verifyParams);
                logJson.put("response", temp);
                logJson.put("interval", timeout);

                HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logJson.toString(), "3", "3", "4"), 5000);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            String temp = "{\"code\":\"100009\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
            msg.obj = temp;
            msg.what = 5;
            String s = "{\"exception:\"" + e.toString() + "}";
            HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(s, "2", "1", "5"), 5000);
            e.printStackTrace();
            handler.sendMessage(msg);
        }
        return null;
    }

    /**
     * 用户登录
     */
    public static void requestLogin(Network network, int timeout) {
        // Performs the login with the cached or freshly fetched accessCode and reports what 1 or 3
        // to the login callback. Server errors and empty replies are also posted to the trace
        // endpoint.
        try {
            // The query is built before the authentication check, so an unauthenticated call can
            // still start a prefetch inside buildLoginQuery.
            String query = buildLoginQuery(network, timeout);
            Message msg = new Message();
            if (!authenticated) {
                String temp = "{\"code\":\"100002\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
                msg.what = 3;
                handler.sendMessage(msg);
                return;
            }
            loginResponse = HttpClient.get("https://auth.example/api-3w-net-id/app/login" + query, null, network, timeout);
            if (loginResponse != null && !loginResponse.equals("")) {
                JSONObject jsonObject = new JSONObject(loginResponse);
                String result = jsonObject.getString("result");
                if (result.equals("0")) {
                    retryCount = 0;
                    msg.what = 1;
                    JSONObject contentObject = jsonObject.getJSONObject("content");
                    String userToken = contentObject.getString("accessToken");
                    String temp = "{\"code\":\"000000\",\"accessToken\":\"" + userToken + "\",\"respCode\":\"" + result + "\",\"msgId\":\"" + msgId + "\"}";
                    msg.obj = temp;
                } else if (result.equals("1") || result.equals("111")) {
                    msg.what = 3;
                    String errorCode = jsonObject.getString("errorCode");
                    // Retries once when the errorCode is 1004. The accessCode is cleared so that
                    // the recursive call's buildLoginQuery fetches a new one. Example: with
                    // retryCount at 0 the first 1004 raises it to 1 and retries; a second 1004
                    // fails the test 1 < 1 and stops. This call still sends its own failure
                    // message afterwards, but the handler has already cleared loginCallback after
                    // the retry's message, so the caller sees the retry's outcome.
                    if (retryCount < 1 && errorCode != null && errorCode.equals("1004")) {
                        retryCount++;
                        accessCode = null;
                        requestLogin(network, timeout);
                    }
                    String temp = "{\"code\":\"100001\",\"accessToken\":\"" + null + "\",\"respCode\":\"" + errorCode + "\",\"msgId\":\"" + msgId + "\"}";
                    msg.obj = temp;

                    JSONObject logJson = new JSONObject();
                    logJson.put("url", "https://auth.example/api-3w-net-id/app/login");
                    logJson.put("method", "GET");

                    logJson.put("params", loginPayload);
                    logJson.put("response", temp);

                    HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logJson.toString(), "2", "2", "5"), 5000);
                } else {
                    msg.what = 3;
                    String temp = "{\"code\":\"100001\",\"accessToken\":\"" + null + "\",\"respCode\":\"" + result + "\",\"msgId\":\"" + msgId + "\"}";
                    msg.obj = temp;

                    JSONObject logJson = new JSONObject();
                    logJson.put("url", "https://auth.example/api-3w-net-id/app/login");
                    logJson.put("method", "GET");

                    logJson.put("params", loginPayload);
                    logJson.put("response", temp);

                    HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logJson.toString(), "2", "2", "5"), 5000);
                }
                handler.sendMessage(msg);

            } else {
                LogUtil.error("login", "登录失败");
                String temp = "{\"code\":\"100003\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
                msg.obj = temp;
                msg.what = 3;
                handler.sendMessage(msg);

                JSONObject logJson = new JSONObject();
                logJson.put("url", "https://auth.example/api-3w-net-id/app/login");
                logJson.put("method", "GET");

                logJson.put("params", loginPayload);
                logJson.put("response", temp);
                logJson.put("interval", timeout);

                HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(logJson.toString(), "2", "5", "4"), 5000);
            }
        } catch (Exception e) {
            Message msg = new Message();
            String temp = "{\"code\":\"100009\",\"respCode\":\"-1\",\"msgId\":\"" + msgId + "\"}";
            msg.obj = temp;
            msg.what = 3;
            handler.sendMessage(msg);

            String s = "{\"exception:\"" + e.toString() + "}";
            HttpClient.post("https://auth.example/terminal/log/msg/trace?version=1.1.1", buildReportParams(s, "2", "1", "5"), 5000);
            e.printStackTrace();
        }
    }

    /**
     * 查询当前accessCode是否有效
     */
    public static void checkAccessCodeValidity(Network network, int timeout) {
        // Reuses the cached number if the server says its accessCode is still valid. Otherwise, or
        // when the reply cannot be used, it falls back to a fresh prefetch, reporting to the
        // prelogin callback in either case.
        try {
            LogUtil.debug("WuVerification", "loginPreAccessCode");
            Message msg = new Message();
            String query = buildAccessCodeQuery();
            String response = HttpClient.get("https://auth.example/api-3w-net-id/app/check/accessCode" + query, null, network, timeout);
            // An empty reply goes straight to a prefetch on the same Network, without a new
            // network check.
            if (response == null || response.equals("")) {
                requestPreLoginNumber(network, timeout, 1001);
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getString("result");
            if (result.equals("0")) {
                JSONObject contentObject = jsonObject.getJSONObject("content");
                String lineIsValid = contentObject.getString("isValid");
                String remainTime = contentObject.getString("remainTime");
                // A code is reused only if isValid is "1" and at least 60 seconds remain. For
                // example, remainTime "59" falls through to a new network check, while a
                // non-numeric value throws NumberFormatException and reaches the catch-block
                // prefetch.
                if (lineIsValid.equals("1") && Integer.parseInt(remainTime) >= 60) {
                    String temp = "{\"code\":\"000000\",\"respCode\":\"" + "0" + "\",\"maskMobile\":\"" + maskMobile + "\",\"netType\":\"" + netType + "\",\"msgId\":\"" + msgId + "\"}";
                    msg.what = 6;
                    msg.obj = temp;
                    handler.sendMessage(msg);
                    return;
                }
            }
            // Any other result starts a separate thread with a full network check and prefetch,
            // using the shared context.
            checkNetworkAsync(context, timeout, 1001);

        } catch (Exception e) {
            requestPreLoginNumber(network, timeout, 1001);
            e.printStackTrace();
        }
    }

    /**
     * Builds the form fields for a trace-log post, adding the device model, OS release, clientId,
     * sdkVersion and a 17-digit occurTime. The serviceId, msgType and level values are passed
     * through unchanged. It returns null only if building the map throws.
     */
    public static HashMap<String, String> buildReportParams(String message, String serviceId, String msgTypes, String level) {
        try {
            String reqTimestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()));
            String deviceType = "Android";
            String deviceModel = Build.MODEL;
            String deviceOSVersion = Build.VERSION.RELEASE;
            String clientId = PhoneLoginClient.clientId;
            String sdkName = serviceId;
            String moduleName = msgTypes;
            String level1 = level;
            HashMap<String, String> params = new HashMap<>();
            params.put("msg", message);
            params.put("deviceType", deviceType);
            params.put("deviceModel", deviceModel);
            params.put("deviceOS", deviceOSVersion);
            params.put("clientId", clientId);
            params.put("serviceId", sdkName);
            params.put("msgType", moduleName);
            params.put("level", level1);
            params.put("sdkVersion", "1.4.1");
            params.put("occurTime", reqTimestamp);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Hashes text with SM3 when encryptConfig selects ENCRYPT_TYPE_SM, and with MD5 as lowercase
     * hex otherwise. The SM branch returns an empty string if UTF-8 encoding fails, while the MD5
     * branch wraps that failure in a RuntimeException.
     */
    public static String digestString(String value, EncryptConfig.EncryptType type) {
        if (type == EncryptConfig.EncryptType.ENCRYPT_TYPE_SM) {
            try {
                byte[] srcByteData = value.getBytes("UTF-8");
                byte[] rs = hashBytes(srcByteData);
                return ByteEncoder.encode(rs);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            String s = null;
            char hexDigits[] = {
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e', 'f'
            };
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(value.getBytes("UTF-8"));
                byte tmp[] = md.digest();
                // MD5 yields 16 bytes, which give 32 hex characters, two per byte.
                char str[] = new char[16 * 2];
                int k = 0;
                for (int i = 0; i < 16; i++) {
                    byte byte0 = tmp[i];
                    // Masking with 0xf after the shift keeps only the high nibble even for
                    // negative bytes. Example: byte 0xAB is the int 0xFFFFFFAB; shifting right by
                    // 4 and masking gives 0xA, so 'a' is written, and the low nibble 0xB gives
                    // 'b'.
                    str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                    str[k++] = hexDigits[byte0 & 0xf];
                }
                s = new String(str);

            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("NoSuchAlgorithmException", e);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("UnsupportedEncodingException", e);
            }
            return s;
        }
    }

    /**
     * SM3 摘要，返回32字节结果
     */
    public static byte[] hashBytes(byte[] srcData) {
        // Runs the SM3 steps over the whole input by hand through the digest's fields and returns
        // the 32-byte hash. The digest is reset at the end, so it holds no input afterwards.
        Sm3Digest dgst = new Sm3Digest();
        int len = srcData.length;

        int inOff = 0;
        // Feeds single bytes until the internal buffer is at a word boundary, so the loop below
        // can take whole words straight from srcData. It is skipped when bufferOffset is already
        // 0.
        while ((dgst.bufferOffset != 0) && (len > 0)) {
            dgst.update(srcData[inOff]);
            inOff++;
            len--;
        }

        // Bulk path: each pass hands one buffer-length word to processWord and adds the length to
        // byteCount by hand, because these bytes bypass update.
        while (len > dgst.buffer.length) {
            dgst.processWord(srcData, inOff);
            inOff += dgst.buffer.length;
            len -= dgst.buffer.length;
            dgst.byteCount += dgst.buffer.length;
        }

        // Feeds the remaining bytes, at most one buffer length, through update one byte at a time.
        while (len > 0) {
            dgst.update(srcData[inOff]);
            inOff++;
            len--;
        }

        byte[] output = new byte[32];
        // Message length in bits, byteCount times 8. Example: 64 counted bytes give 512 bits.
        long bitLength = (dgst.byteCount << 3);
        // 填充并追加消息位长度
        {
            // Padding starts with a single 0x80 byte, a 1 bit followed by zero bits. Zero bytes
            // then fill the current word.
            dgst.update((byte) 128);
            while (dgst.bufferOffset != 0) {
                dgst.update((byte) 0);
            }
            // The last two of the 16 words hold the bit length. If more than 14 words are already
            // used, the block is zero-filled and processed, and the length goes into a new block.
            if (dgst.wordOffset > 14) {
                dgst.words[dgst.wordOffset] = 0;
                dgst.wordOffset++;
                dgst.processBlock();
            }
            while (dgst.wordOffset < (14)) {
                dgst.words[dgst.wordOffset] = 0;
                dgst.wordOffset++;
            }
            // The 64-bit length is split into its high and low 32-bit halves to fill words 14 and
            // 15 before the final block is processed.
            dgst.words[dgst.wordOffset++] = (int) (bitLength >>> 32);
            dgst.words[dgst.wordOffset++] = (int) bitLength;
            dgst.processBlock();
        }
        // The eight 32-bit state words are written one after another into the 32-byte output, four
        // bytes each.
        WordEncoder.writeInt(dgst.state[0], output, 0);
        WordEncoder.writeInt(dgst.state[1], output, 4);
        WordEncoder.writeInt(dgst.state[2], output, 8);
        WordEncoder.writeInt(dgst.state[3], output, 12);
        WordEncoder.writeInt(dgst.state[4], output, 16);
        WordEncoder.writeInt(dgst.state[5], output, 20);
        WordEncoder.writeInt(dgst.state[6], output, 24);
        WordEncoder.writeInt(dgst.state[7], output, 28);
        dgst.reset();
        return output;
    }


    /**
     * 获取本地IP地址
     */
    public static String getLocalIpAddress() {
        // Scans every network interface for non-loopback IPv4 addresses. Addresses on rmnet0 or
        // rmnet_data0 count as mobile and those on any other interface go into wifiIp, with the
        // last match of each kind kept. A mobile address is preferred. It returns null if none is
        // found or if enumerating the interfaces throws SocketException.
        try {
            String mobileIp = null;
            String wifiIp = null;
            for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                for (Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        if (networkInterface.getDisplayName().equals("rmnet0") || networkInterface.getDisplayName().equals("rmnet_data0")) {
                            mobileIp = inetAddress.getHostAddress();
                            LogUtil.verbose("WuVerification", "[" + networkInterface.getDisplayName() + "] -> " + mobileIp);
                        } else {
                            wifiIp = inetAddress.getHostAddress();
                            LogUtil.verbose("WuVerification", "[" + networkInterface.getDisplayName() + "] -> " + wifiIp);
                        }
                    }
                }

            }
            return mobileIp != null ? mobileIp : wifiIp;
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
}
